package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.dralania.stubs.OperatorSites;

@RunWith(RobolectricTestRunner.class)
public class OperatorsTest {
	@Before
	public void setUp() throws Exception {
		OperatorSites.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Sign", " Вася").commit();
		App.start();
	}

	@AfterClass
	public static void tearDown() {
		OperatorSites.stop();
	}

	private void sendThrough(String number, String operator, String question) {
		GUI.InputPhoneNumber.setText(number);
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
		assertEquals("Оператор: " + operator, GUI.OperatorLabel.getText().toString());
		assertEquals(question, ((TextView) GUI.questionLayout.getChildAt(0)).getText().toString());
		assertTrue(GUI.CapchaLayout.getChildAt(0) instanceof ImageView);
		((EditText) GUI.AnswerLayout.getChildAt(0)).setText(App.lastLog(operator + ": код с картинки "));
		GUI.InputMessage.setText("Привет");
		GUI.SendMessageButton.performClick();
		App.waitFor(() -> GUI.InputMessage.getText().length() == 0);
		assertEquals("Сообщение отправлено!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.lastLog(operator + ": принято на номер ").endsWith(": Привет Вася"));
		assertEquals(Integer.valueOf(1), DATA.Statistic.get("+" + number));
	}

	@Test
	public void beelineSends() {
		sendThrough("79051234567", "Билайн", "Введите код картинки");
	}
}
