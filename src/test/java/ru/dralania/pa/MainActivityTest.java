/*
 * Robolectric tests of the main screen: its starting texts and defaults, how the operator label
 * follows the typed number, and the three menu items. Each test starts the app through App.start
 * and reads the views through GUI's static fields.
 */
package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsMainScreen() {
		MainActivity main = App.start().get();
		assertEquals("Номер телефона:", text(main, R.id.textView1));
		assertEquals("Оператор: Неизвестен", text(main, R.id.Operator));
		assertEquals("Символов: 0/??? ", text(main, R.id.UsedChars));
		assertEquals("Выбрать номер", text(main, R.id.button1));
		assertEquals("Отправить", text(main, R.id.SendMessage));
		assertEquals("Обновить", text(main, R.id.reloadButton));
		// Reload starts disabled; the other tests wait for it to turn on as the sign that a
		// captcha load has ended.
		assertFalse(((Button) main.findViewById(R.id.reloadButton)).isEnabled());
		// With no saved settings, needSign defaults to true and the favourites limit to 10.
		assertEquals(Boolean.TRUE, DATA.needSign);
		assertEquals(10, DATA.StatisticCount);
	}

	@Test
	public void operatorDetectedByCode() {
		App.start();
		// Only the code after the leading 7 differs between these numbers, yet each gives a
		// different operator.
		String[][] numbers = { { "79051234567", "Билайн" }, { "79161234567", "МТС" }, { "79261234567", "Мегафон" }, { "79021234567", "Теле2" } };
		for (String[] number : numbers) {
			GUI.InputPhoneNumber.setText(number[0]);
			assertEquals("Оператор: " + number[1], GUI.OperatorLabel.getText().toString());
		}
		// Waits for the last load, the Теле2 one, to end with one view in CapchaLayout, so that
		// the unknown number below is seen clearing it.
		App.waitFor(() -> !App.busy() && GUI.CapchaLayout.getChildCount() == 1);
		GUI.InputPhoneNumber.setText("79991234567");
		assertEquals("Оператор: Неизвестен", GUI.OperatorLabel.getText().toString());
		// An unknown operator clears both the captcha area and DATA.CurrentOperator.
		assertEquals(0, GUI.CapchaLayout.getChildCount());
		assertTrue(DATA.CurrentOperator == null);
		GUI.InputPhoneNumber.setText("79051234567");
		// A partial number typed after a known one also resets the operator.
		GUI.InputPhoneNumber.setText("7-905-123-4");
		assertEquals("Оператор: Неизвестен", GUI.OperatorLabel.getText().toString());
		assertTrue(DATA.CurrentOperator == null);
	}

	@Test
	public void menuOpensSettingsAboutAndExits() {
		MainActivity main = App.start().get();
		shadowOf(main).clickMenuItem(R.id.MenuMain_prefs);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.MenuMain_about);
		// The about box is the latest dialog, and its message ends with the version string that
		// MainActivity appends.
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("О программе", about.getTitle().toString());
		assertTrue(about.getMessage().toString().endsWith("Версия 1.0"));
		shadowOf(main).clickMenuItem(R.id.MenuMain_exit);
		assertTrue(main.isFinishing());
	}
}
