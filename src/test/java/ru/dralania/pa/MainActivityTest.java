package ru.dralania.pa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsMainScreen() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Оператор: Неизвестен", GUI.OperatorLabel.getText().toString());
		assertEquals("Символов: 0/??? ", GUI.UsedChars.getText().toString());
	}
}
