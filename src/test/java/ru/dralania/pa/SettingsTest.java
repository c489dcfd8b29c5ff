/*
 * Robolectric tests of the settings screen, the character counter and the statistic file. One test
 * toggles and edits preferences by their row in the list, leaves with back and checks that DATA
 * and the counter took the new values. Another follows the limit as the operator and length
 * change, and the last checks that counts written to Statistic.pa are read back on a fresh start.
 */
package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

	private static void click(SettingsActivity settings, int row) {
		((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, row, row);
	}

	/**
	 * Clicking the row opens the edit dialog; OK stores the text, and the idle pass lets the
	 * change reach the summaries.
	 */
	private static void type(SettingsActivity settings, int row, String text) {
		click(settings, row);
		EditTextPreference field = (EditTextPreference) settings.getPreferenceScreen().getPreference(row);
		field.getEditText().setText(text);
		((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowValuesFollowSwitchesAndBackStoresThem() {
		MainActivity main = App.start().get();
		GUI.InputPhoneNumber.setText("79051234567");
		GUI.InputMessage.setText("abc");
		// Билайн with needSign on but no signature yet gives the full limit of 140.
		assertEquals("Символов: 3/140 ", GUI.UsedChars.getText().toString());
		shadowOf(main).clickMenuItem(R.id.MenuMain_prefs);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		CheckBoxPreference needSign = (CheckBoxPreference) settings.findPreference("needSign");
		EditTextPreference sign = (EditTextPreference) settings.findPreference("Sign");
		EditTextPreference count = (EditTextPreference) settings.findPreference("StatisticCount");
		assertTrue(needSign.isChecked());
		assertEquals("Подпись не задана", sign.getSummary().toString());
		assertEquals("10", count.getSummary().toString());
		assertTrue(sign.isEnabled() && count.isEnabled());

		// Row 0 is needSign; turning it off disables the signature row.
		click(settings, 0);
		assertFalse(needSign.isChecked() || sign.isEnabled());
		click(settings, 0);
		assertTrue(sign.isEnabled());
		type(settings, 1, "Вася");
		assertEquals("Вася", sign.getSummary().toString());
		// Row 3 switches the statistic count row off and on.
		click(settings, 3);
		assertFalse(count.isEnabled());
		click(settings, 3);
		type(settings, 4, "0");
		// A count of 0 means every number in the statistic.
		assertEquals("Все номера из статистики", count.getSummary().toString());

		settings.onBackPressed();
		assertEquals("Вася", DATA.Sign);
		assertEquals(0, DATA.StatisticCount);
		assertTrue(DATA.needSign && DATA.needStatistic && DATA.needSave);
		// The four-letter signature takes 4 characters off the 140, giving 136.
		assertEquals("Символов: 3/136 ", GUI.UsedChars.getText().toString());
		// Waits for the Билайн captcha load that the typed number started.
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
	}

	@Test
	public void counterFollowsOperatorSignatureAndLimit() {
		// " Sig" is four characters counting its space, so Билайн's limit becomes 140 − 4 = 136.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Sign", " Sig").commit();
		App.start();
		GUI.InputMessage.setText("hello");
		// Without an operator the limit shows as ???.
		assertEquals("Символов: 5/??? ", GUI.UsedChars.getText().toString());
		GUI.InputPhoneNumber.setText("79051234567");
		assertEquals("Символов: 5/136 ", GUI.UsedChars.getText().toString());
		GUI.InputMessage.setText("x".repeat(136));
		// At exactly the limit the counter stays gray, and one character over turns it red.
		assertEquals(Color.GRAY, GUI.UsedChars.getCurrentTextColor());
		GUI.InputMessage.setText("x".repeat(137));
		assertEquals(Color.RED, GUI.UsedChars.getCurrentTextColor());
		GUI.InputPhoneNumber.setText("7905");
		assertEquals("Символов: 137/??? ", GUI.UsedChars.getText().toString());
		assertEquals("Оператор: Неизвестен", GUI.OperatorLabel.getText().toString());
		// The shorter number drops the operator, and the test waits for reload to turn off.
		App.waitFor(() -> !GUI.ReloadCaptchaButton.isEnabled());
	}

	@Test
	public void statisticFileSurvivesRestart() throws Exception {
		App.start();
		for (String number : new String[] { "+79051234567", "+79261234567", "+79261234567", "+79051234567" }) {
			Statistic.incForNumber(number);
			App.waitFor(() -> !App.busy());
		}
		FileInputStream file = RuntimeEnvironment.getApplication().openFileInput("Statistic.pa");
		// The file holds a JSON object whose "statistic" member maps each number to its count.
		JSONObject statistic = new JSONObject(new String(file.readAllBytes())).getJSONObject("statistic");
		assertEquals(2, statistic.length());
		assertEquals(2, statistic.getInt("+79051234567"));
		assertEquals(2, statistic.getInt("+79261234567"));
		// The second start empties DATA.Statistic, so the counts below come from the file; the tie
		// at 2 lists +7905… before +7926….
		App.start();
		assertEquals(Integer.valueOf(2), DATA.Statistic.get("+79051234567"));
		assertEquals(List.of("+79051234567", "+79261234567"), DATA.listFavorites);
	}
}
