/*
 * Robolectric tests of picking a number from the phone book. setUp adds four contacts, clicks the
 * select-number button and builds the PhoneBookActivity it started. Each test starts a tab's
 * SelectPhoneActivity from the tab's intent, lists or searches its rows and picks one. It then
 * checks that the number reached the main screen as digits only, with its operator.
 */
package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	private ShadowTabHost tabs;

	@Before
	public void setUp() {
		// "Без номера" has no numbers and never appears in the list.
		App.start(new String[] { "Виктор", "+79261234567" }, new String[] { "Анна", "+7 916 111-22-33", "8 902 765-43-21" },
				new String[] { "Без номера" }, new String[] { "Борис", "8 (905) 123-45-67" });
		GUI.SelectNumberButton.performClick();
		Intent book = shadowOf(GUI.Act).getNextStartedActivity();
		TabHost host = Robolectric.buildActivity(PhoneBookActivity.class, book).setup().get().getTabHost();
		tabs = shadowOf(host);
	}

	/** Does the tab host's part: starts the tab's activity with the intent that the tab holds. */
	private SelectPhoneActivity openTab(String tag) {
		return Robolectric.buildActivity(SelectPhoneActivity.class, shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent()).setup().get();
	}

	private static List<String> rows(SelectPhoneActivity act) {
		ListAdapter adapter = ((ListView) act.findViewById(R.id.listView1)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
		return rows;
	}

	/**
	 * Clicks a row with no view; the row index serves as both position and id.
	 */
	private static void pick(SelectPhoneActivity act, int row) {
		((ListView) act.findViewById(R.id.listView1)).performItemClick(null, row, row);
	}

	private static void assertPicked(SelectPhoneActivity act, String number, String operator) {
		assertTrue(act.isFinishing());
		assertEquals(number, GUI.InputPhoneNumber.getText().toString());
		assertEquals("Оператор: " + operator, GUI.OperatorLabel.getText().toString());
		// Waiting for the captcha load keeps its thread from outliving the test.
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
	}

	@Test
	public void allContactsPickOneNumber() {
		assertEquals("Все контакты", shadowOf(tabs.getSpecByTag("all")).getIndicatorAsView().<android.widget.TextView>findViewById(R.id.tabsText).getText().toString());
		SelectPhoneActivity act = openTab("all");
		// The rows are names in alphabetical order, not in the order they were added.
		assertEquals(List.of("Анна", "Борис", "Виктор"), rows(act));
		pick(act, 1);
		// "8 (905) 123-45-67" becomes 79051234567: punctuation is dropped and the leading 8 turns
		// into 7.
		assertPicked(act, "79051234567", "Билайн");
	}

	@Test
	public void contactWithTwoNumbersOpensChooserThatSurvivesRotation() {
		ActivityController<SelectPhoneActivity> screen = Robolectric.buildActivity(SelectPhoneActivity.class, shadowOf(tabs.getSpecByTag("all")).getContentAsIntent()).setup();
		// Анна has two numbers, so a chooser opens instead of a pick.
		pick(screen.get(), 0);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Выберите номер", chooser.getTitle().toString());
		screen.recreate();
		// Android builds the open chooser anew for the new screen; Robolectric leaves that out
		screen.get().showDialog(0);
		chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of("+7 916 111-22-33", "8 902 765-43-21"), List.of(chooser.getItems()));
		chooser.clickOnItem(1);
		// The second number, "8 902 765-43-21", becomes 79027654321.
		assertPicked(screen.get(), "79027654321", "Теле2");
	}

	@Test
	public void searchFiltersByNameAndBackRestores() {
		SelectPhoneActivity act = openTab("all");
		LinearLayout searchLayout = act.findViewById(R.id.searchLayout);
		shadowOf(act).clickMenuItem(R.id.MenuSelectPhone_search);
		EditText search = (EditText) searchLayout.getChildAt(0);
		// The search ignores case: "БОР" finds Борис, and later "вик" finds Виктор.
		search.setText("БОР");
		assertEquals(List.of("Борис"), rows(act));
		act.onBackPressed();
		assertEquals(0, searchLayout.getChildCount());
		// Back first closes the search field and brings all three rows back.
		assertEquals(3, rows(act).size());
		act.onSearchRequested(); // what the system calls for the search key
		// Searching again reuses the same field.
		assertEquals(search, searchLayout.getChildAt(0));
		search.setText("вик");
		pick(act, 0);
		assertPicked(act, "79261234567", "Мегафон");
	}

	@Test
	public void favouritesByCountByNameOrNumber() {
		// The counts end as +79169998877 3, +79021112233 2, +79261234567 2 and +79051234567 1.
		String[] sent = { "+79169998877", "+79169998877", "+79021112233", "+79261234567", "+79051234567", "+79261234567", "+79021112233", "+79169998877" };
		for (String number : sent) {
			Statistic.incForNumber(number);
			// Each increment is allowed to finish before the next one.
			App.waitFor(() -> !App.busy());
		}
		DATA.StatisticCount = 3;
		Statistic.RenderFavorites();
		SelectPhoneActivity act = openTab("favorites");
		// These are the top three by count. The tie at 2 is ordered by the number string, so
		// +7902… comes before +7926…, and +79261234567 shows as Виктор because it is in the phone
		// book.
		assertEquals(List.of("+79169998877", "+79021112233", "Виктор"), rows(act));
		pick(act, 2);
		assertPicked(act, "79261234567", "Мегафон");
		// Picking does not change the counts, so row 0 is still +79169998877.
		act = openTab("favorites");
		pick(act, 0);
		assertPicked(act, "79169998877", "МТС");
	}
}
