/*
 * Builds a tab host with two tabs, each running SelectPhoneActivity with a different mode extra: 0
 * for all contacts and 1 for favourites.
 */
package ru.dralania.pa;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Two tabs over SelectPhoneActivity: the whole phone book (mode 0) and the favourites (mode 1).
 */
@SuppressWarnings("deprecation")
public class PhoneBookActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_tabs_bg);
		TabHost tabHost = getTabHost();
		AddTab(tabHost, "all", "Все контакты", 0);
		AddTab(tabHost, "favorites", "Избранное", 1);
	}

	private void AddTab(TabHost tabHost, String tag, String title, int mode){
		// Each tab gets its own inflated indicator view, and its tag string is what a tab is later
		// looked up by.
		View indicator = getLayoutInflater().inflate(R.layout.phonebook_tabs, null);
		((TextView) indicator.findViewById(R.id.tabsText)).setText(title);
		Intent intent = new Intent(this, SelectPhoneActivity.class).putExtra("mode", mode);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}
}
