/*
 * Each command line is split at its first space into a command and its argument, and run(cmd, arg)
 * drives the views held in GUI's static fields or the activity in top. After each command, show()
 * prints the screen. The field top is the activity whose screen is printed and is switched by
 * book, fav and settings. It falls back to main once that activity finishes, while the menu
 * commands always go to main. The loop stops on quit, at the end of input or once main is
 * finishing, and only then stops the operator sites.
 */
package ru.dralania.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dralania.pa.GUI;
import ru.dralania.pa.PhoneBookActivity;
import ru.dralania.pa.R;
import ru.dralania.pa.SelectPhoneActivity;
import ru.dralania.pa.SettingsActivity;
import ru.dralania.pa.StatisticManager;
import ru.dralania.pa.operators.CapchaLoader2;
import ru.dralania.pa.operators.MessageSender;

/**
 * The app's start here, run by stubs/start: the launcher activity that the manifest names,
 * started in Robolectric as Android would, with the operators' sites and a few contacts from
 * stubs/. It prints each screen as text, then takes a person's commands from standard input
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private Activity main;
	private Activity top;

	@Test
	public void run() throws Exception {
		OperatorSites.start();
		Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContactsProvider.add(resolver, "Анна", "+7 916 111-22-33", "8 902 765-43-21");
		ContactsProvider.add(resolver, "Борис", "8 (905) 123-45-67");
		ContactsProvider.add(resolver, "Виктор", "+79261234567");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.dralania.pa");
		main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		top = main;
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; !main.isFinishing() && (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] cmd = line.trim().split(" ", 2);
			String arg = cmd.length > 1 ? cmd[1] : "";
			try {
				run(cmd[0], arg);
			} catch (RuntimeException e) {
				System.out.println("не вышло: " + e);
			}
			show();
		}
		OperatorSites.stop();
	}

	private void run(String cmd, String arg) throws Exception {
		switch (cmd) {
		case "phone": GUI.InputPhoneNumber.setText(arg); break;
		case "text": GUI.InputMessage.setText(arg); break;
		case "code": ((EditText) GUI.AnswerLayout.getChildAt(0)).setText(arg); break;
		case "tick":
			List<String> ticked = Arrays.asList(arg.split("[, ]+"));
			for (int i = 0; i < GUI.AnswerLayout.getChildCount(); i++) {
				((CheckBox) ((LinearLayout) GUI.AnswerLayout.getChildAt(i)).getChildAt(0)).setChecked(ticked.contains(String.valueOf(i + 1)));
			}
			break;
		case "send": GUI.SendMessageButton.performClick(); break;
		case "reload": GUI.ReloadCaptchaButton.performClick(); break;
		case "book":
		case "fav":
			GUI.SelectNumberButton.performClick();
			PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			// the tab host's part, which Robolectric leaves out: start the tab's own intent
			Intent tab = shadowOf(shadowOf(book.getTabHost()).getSpecByTag(cmd.equals("book") ? "all" : "favorites")).getContentAsIntent();
			top = Robolectric.buildActivity(SelectPhoneActivity.class, tab).setup().get();
			break;
		case "find":
			LinearLayout searchLayout = top.findViewById(R.id.searchLayout);
			if (searchLayout.getChildCount() == 0) top.onSearchRequested();
			((EditText) searchLayout.getChildAt(0)).setText(arg);
			break;
		case "pick":
			int row = Integer.parseInt(arg) - 1;
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) shadowOf((AlertDialog) dialog).clickOnItem(row);
			else ((ListView) top.findViewById(top instanceof SettingsActivity ? android.R.id.list : R.id.listView1)).performItemClick(null, row, row);
			break;
		case "set":
			String[] set = arg.split(" ", 2);
			run("pick", set[0]);
			Dialog edit = ShadowDialog.getLatestDialog();
			if (edit != null && edit.isShowing() && set.length > 1) {
				((EditText) edit.findViewById(android.R.id.edit)).setText(set[1]);
				((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			break;
		case "back": top.onBackPressed(); break;
		case "settings":
			shadowOf(main).clickMenuItem(R.id.MenuMain_prefs);
			top = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			break;
		case "about": shadowOf(main).clickMenuItem(R.id.MenuMain_about); break;
		case "exit": shadowOf(main).clickMenuItem(R.id.MenuMain_exit); break;
		default: System.out.println("команды: phone, text, code, tick, send, reload, book, fav, find, pick, set, back, settings, about, exit, quit");
		}
		if (top != main && top.isFinishing()) top = main;
	}

	/** Lets the app's threads finish and the main looper run what they posted, then prints the screen. */
	private void show() throws InterruptedException {
		// The loop waits at most 30 seconds. It ends early only once no CapchaLoader2,
		// MessageSender or StatisticManager thread is alive and the main looper has nothing left
		// to run. Past the limit, the screen is printed in whatever state it has reached.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CapchaLoader2 || t instanceof MessageSender || t instanceof StatisticManager)
					&& shadowOf(Looper.getMainLooper()).isIdle()) break;
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("==== " + top.getTitle() + (main.isFinishing() ? " (приложение закрыто)" : ""));
		print(top.findViewById(android.R.id.content), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("  окно: " + shadowOf(alert).getTitle() + (shadowOf(alert).getMessage() != null ? "\n  " + shadowOf(alert).getMessage() : "")
					+ (alert.getListView() != null ? " " + Arrays.toString(shadowOf(alert).getItems()) : ""));
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  сообщение: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String off = view.isEnabled() ? "" : " (выключено)";
		if (view instanceof CheckBox) {
			System.out.println(indent + (((CheckBox) view).isChecked() ? "[x]" : "[ ]") + off);
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println(indent + "поле: «" + field.getText() + "»" + (field.length() == 0 && field.getHint() != null ? " (" + field.getHint() + ")" : "") + off);
		} else if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]" + off);
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			System.out.println(indent + (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
					? "картинка " + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + "x" + ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight()
					: "картинка") + (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.error_loading ? ": ошибка загрузки" : ""));
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof Preference) {
					Preference pref = (Preference) item;
					System.out.println(indent + (i + 1) + ". " + pref.getTitle() + (pref instanceof CheckBoxPreference ? (((CheckBoxPreference) pref).isChecked() ? " [x]" : " [ ]") : "")
							+ (pref instanceof EditTextPreference ? " «" + ((EditTextPreference) pref).getText() + "»" : "") + " — " + pref.getSummary() + (pref.isEnabled() ? "" : " (выключено)"));
				} else {
					System.out.println(indent + (i + 1) + ". " + item);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
