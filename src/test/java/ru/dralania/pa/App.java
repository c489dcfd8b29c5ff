/*
 * Resets the app's static DATA, registers a contacts provider holding the given contacts, launches
 * MainActivity and polls until its background threads are gone. waitFor drives the main looper
 * between polls, so work that threads post back still runs.
 */
package ru.dralania.pa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.dralania.pa.operators.CapchaLoader2;
import ru.dralania.pa.operators.MessageSender;
import ru.dralania.stubs.ContactsProvider;
import ru.dralania.stubs.OperatorSites;

/** Starts the app as the launcher does and waits for its background work. */
class App {
	/** Each contact is its name and then its numbers; the contacts stand-in is registered first. */
	static ActivityController<MainActivity> start(String[]... contacts) {
		// The provider is registered under the contacts authority before any contact is added or
		// the app reads the phone book.
		Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
		for (String[] contact : contacts) {
			ContactsProvider.add(RuntimeEnvironment.getApplication().getContentResolver(), contact[0], Arrays.copyOfRange(contact, 1, contact.length));
		}
		// Static DATA would otherwise keep what an earlier test left, such as a loaded phone book
		// or the chosen operator.
		DATA.listPeoples = null;
		DATA.CurrentOperator = null;
		DATA.Statistic = new HashMap<String, Integer>();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !busy());
		return main;
	}

	/** Whether a statistic job, a captcha load or a send is still running. */
	static boolean busy() {
		// Threads are recognised only by their class, so work run on a plain thread is not waited
		// for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof StatisticManager || t instanceof CapchaLoader2 || t instanceof MessageSender) return true;
		}
		return false;
	}

	/** Runs the main looper until the condition holds, as the UI thread would. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass runs what a thread posted just before the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text after the marker in the stand-in's latest log line that holds it. */
	static String lastLog(String marker) {
		synchronized (OperatorSites.LOG) {
			// Searched from the end, so the newest matching line wins; for the marker "МТС: код "
			// and the line "МТС: код 42" the result is "42".
			for (int i = OperatorSites.LOG.size() - 1; i >= 0; i--) {
				String line = OperatorSites.LOG.get(i);
				if (line.contains(marker)) return line.substring(line.indexOf(marker) + marker.length());
			}
		}
		return null;
	}
}
