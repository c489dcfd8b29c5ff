/*
 * Robolectric tests that send a message through the Билайн, Мегафон and Теле2 text-code captchas
 * on the operator sites, plus a wrong code and a site that is down. setUp saves a signature first,
 * so that App.start reads it into the settings. sendThrough checks each step: the operator label,
 * the question, the captcha picture, the send, the site's log, the statistic and the copy kept in
 * the sent SMS box.
 */
package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import ru.dralania.stubs.OperatorSites;

@RunWith(RobolectricTestRunner.class)
public class OperatorsTest {
	@Before
	public void setUp() throws Exception {
		OperatorSites.start();
		// The leading space is part of the signature: the site receives "Привет" followed by "
		// Вася".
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
		// A cleared message field is how a successful send shows.
		App.waitFor(() -> GUI.InputMessage.getText().length() == 0);
		assertEquals("Сообщение отправлено!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.lastLog(operator + ": принято на номер ").endsWith(": Привет Вася"));
		// Statistic keys get a + in front of the typed number.
		assertEquals(Integer.valueOf(1), DATA.Statistic.get("+" + number));
		ShadowContentResolver.InsertStatement saved = shadowOf(GUI.Act.getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://sms/sent", saved.getUri().toString());
		assertEquals("+" + number, saved.getContentValues().getAsString("address"));
		// The saved copy has the fixed "[Quick Message]" suffix but not the signature.
		assertEquals("Привет[Quick Message]", saved.getContentValues().getAsString("body"));
	}

	@Test
	public void beelineSends() {
		sendThrough("79051234567", "Билайн", "Введите код картинки");
	}

	@Test
	public void megafonSends() {
		sendThrough("79261234567", "Мегафон", "Введите слова с картинки");
	}

	@Test
	public void tele2Sends() {
		sendThrough("79021234567", "Теле2", "Введите код картинки");
	}

	@Test
	public void wrongCodeFailsAndLoadsNewCaptcha() {
		GUI.InputPhoneNumber.setText("79051234567");
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
		String code = App.lastLog("Билайн: код с картинки ");
		((EditText) GUI.AnswerLayout.getChildAt(0)).setText("0" + code);
		GUI.InputMessage.setText("Привет");
		GUI.SendMessageButton.performClick();
		// A newly logged code shows that a fresh captcha was fetched after the failure.
		App.waitFor(() -> !code.equals(App.lastLog("Билайн: код с картинки ")) && GUI.ReloadCaptchaButton.isEnabled());
		assertEquals("Ошибка при отправке, попробуйте еще раз", ShadowToast.getTextOfLatestToast());
		// On failure the message is kept and nothing is counted.
		assertEquals("Привет", GUI.InputMessage.getText().toString());
		assertTrue(DATA.Statistic.isEmpty());
	}

	@Test
	public void siteDownShowsErrorAndReloadFetchesAgain() throws Exception {
		// The sites are stopped before the number is typed, so the captcha load itself fails.
		OperatorSites.stop();
		GUI.InputPhoneNumber.setText("79021234567");
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
		assertEquals("Ошибка при загрузке. Проверьте подключение.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.error_loading, shadowOf(((ImageView) GUI.CapchaLayout.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(0, GUI.questionLayout.getChildCount());
		OperatorSites.start();
		// Once the sites are back, Reload alone fetches the captcha again, without retyping the
		// number.
		GUI.ReloadCaptchaButton.performClick();
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
		assertEquals("Введите код картинки", ((TextView) GUI.questionLayout.getChildAt(0)).getText().toString());
	}
}
