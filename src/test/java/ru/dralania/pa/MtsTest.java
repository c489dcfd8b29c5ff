/*
 * Robolectric tests of the МТС picture captcha against the operator sites. setUp types an МТС
 * number, waits for the captcha and reads from the site's log which pictures are right.
 * tickAndSend ticks exactly those boxes or exactly the others, then sends.
 */
package ru.dralania.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.dralania.stubs.OperatorSites;

@RunWith(RobolectricTestRunner.class)
public class MtsTest {
	private List<String> right;

	@Before
	public void setUp() throws Exception {
		OperatorSites.start();
		App.start();
		GUI.InputPhoneNumber.setText("79161234567");
		App.waitFor(() -> GUI.ReloadCaptchaButton.isEnabled());
		// The log line lists the right pictures, counted from 1, as in "2, 5".
		right = Arrays.asList(App.lastLog("МТС: отметить картинки ").split(", "));
	}

	@AfterClass
	public static void tearDown() {
		OperatorSites.stop();
	}

	private void tickAndSend(boolean rightOnes) {
		for (int i = 0; i < GUI.AnswerLayout.getChildCount(); i++) {
			// Answer row i is a LinearLayout whose first child is the checkbox for picture i+1.
			CheckBox box = (CheckBox) ((LinearLayout) GUI.AnswerLayout.getChildAt(i)).getChildAt(0);
			// With rightOnes false only the wrong pictures are ticked, e.g. right 2 and 5 gives
			// ticks on 1, 3, 4 and 6.
			box.setChecked(right.contains(String.valueOf(i + 1)) == rightOnes);
		}
		GUI.InputMessage.setText("Привет");
		GUI.SendMessageButton.performClick();
		// Both buttons must be on again, because the failing path also loads a new captcha.
		App.waitFor(() -> GUI.SendMessageButton.isEnabled() && GUI.ReloadCaptchaButton.isEnabled());
	}

	@Test
	public void captchaShowsPicturesWithBoxesAndRightOnesSend() {
		assertEquals("Оператор: МТС", GUI.OperatorLabel.getText().toString());
		assertEquals("Отметьте картинки, где число больше 50", ((TextView) GUI.questionLayout.getChildAt(0)).getText().toString());
		assertEquals(6, GUI.CapchaLayout.getChildCount());
		assertTrue(GUI.CapchaLayout.getChildAt(5) instanceof ImageView);
		assertEquals(6, GUI.AnswerLayout.getChildCount());
		tickAndSend(true);
		assertEquals("Сообщение отправлено!", ShadowToast.getTextOfLatestToast());
		// The site logs the number without its leading 7.
		assertEquals("9161234567: Привет", App.lastLog("МТС: принято на номер "));
		assertEquals("", GUI.InputMessage.getText().toString());
	}

	@Test
	public void wrongPicturesFailAndLoadNewCaptcha() {
		int logged = OperatorSites.LOG.size();
		tickAndSend(false);
		assertEquals("Ошибка при отправке, попробуйте еще раз", ShadowToast.getTextOfLatestToast());
		List<String> since = OperatorSites.LOG.subList(logged, OperatorSites.LOG.size());
		// Exactly one new line: a fresh captcha and no accepted message.
		assertEquals(1, since.size());
		assertTrue(since.get(0).startsWith("МТС: отметить картинки "));
	}
}
