/*
 * Builds the main screen from its layout, creates GUI and Logic with this activity, reads the
 * settings and starts a StatisticManager in READ mode. The options menu opens SettingsActivity,
 * shows an about box with the version, or finishes the activity.
 */
package ru.dralania.pa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows the main screen, joins it to Logic, reads the settings and starts loading
 * the statistic and the phone book.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The GUI and Logic objects are not kept here, so they matter only through what their
		// constructors do.
		new GUI(this);
		new Logic(this);
		//настройки читаются после Logic, чтобы счётчик символов сразу обновился
		SettingsActivity.SyncSettings();
		new StatisticManager(StatisticManager.READ);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MenuMain_prefs:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.MenuMain_about:
			new AlertDialog.Builder(this)
				.setTitle(R.string.AboutProgrammTitle)
				.setIcon(R.drawable.icon_mini)
				.setMessage(getString(R.string.AboutProgramm)+"\n\n"+getString(R.string.VersionN))
				.setPositiveButton(android.R.string.ok, null)
				.show();
			break;
		case R.id.MenuMain_exit:
			finish();
			break;
		}
		// True is returned for every item, including any not matched above.
		return true;
	}
}
