/*
 * Shows the preference screen from R.xml.preferences and keeps it consistent while the user edits
 * it: all four tracked preferences report to onPreferenceChange, which enables each text field
 * only while its checkbox is on and refreshes the summaries. On Back, the static SyncSettings
 * copies the stored values into the shared DATA fields, re-applies the message input text and
 * rebuilds the favourites list through Statistic.RenderFavorites. SyncSettings reads through
 * GUI.Act and GUI.InputMessage, so those must exist before it runs.
 */
package ru.dralania.pa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference needSign;
	private EditTextPreference sign;
	private CheckBoxPreference needStatistic;
	private EditTextPreference statisticCount;
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        addPreferencesFromResource(R.xml.preferences);
        
        needSign = (CheckBoxPreference)findPreference(getString(R.string.PREF_ID_needSign));
        sign = (EditTextPreference)findPreference(getString(R.string.PREF_ID_Sign));
        needStatistic = (CheckBoxPreference)findPreference(getString(R.string.PREF_ID_needStatistic));
        statisticCount = (EditTextPreference)findPreference(getString(R.string.PREF_ID_StatisticCount));
        
        needSign.setOnPreferenceChangeListener(this);
        // Enabled state and summary are set once here from the stored values, because the listener
        // only fires on later changes.
        sign.setEnabled(needSign.isChecked());
        setSignSummary(sign.getText());
        sign.setOnPreferenceChangeListener(this);
       
        needStatistic.setOnPreferenceChangeListener(this);
        // The digits-only keyboard and at most 9 digits keep the stored text parseable by
        // Integer.parseInt here and in SyncSettings.
        statisticCount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        statisticCount.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        statisticCount.setEnabled(needStatistic.isChecked());
        setStatisticCountSummary(statisticCount.getText());
        statisticCount.setOnPreferenceChangeListener(this);
    }
    
    @Override
    public void onBackPressed() {
		// Syncing comes before super.onBackPressed so DATA holds the new values by the time the
		// previous screen resumes.
		SyncSettings();
		super.onBackPressed();
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Each branch uses newValue because the preference still holds its old value during this
		// callback; returning true lets the new value be stored.
		if(pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_needSign))) sign.setEnabled((Boolean)newValue);
		if(pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_Sign))) setSignSummary((String)newValue);
		if(pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_needStatistic))) statisticCount.setEnabled((Boolean)newValue);
		if(pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_StatisticCount))) setStatisticCountSummary((String)newValue);
		return true;
	}
	
	private void setSignSummary(String value)
	{
		// A missing or empty signature shows the descriptive text instead of a blank summary.
		if(value==null||value.length()==0)
			sign.setSummary(getString(R.string.PREF_DESCR_Sign));
		else
			sign.setSummary(value);
	}
	
	private void setStatisticCountSummary(String value)
	{
		// A count of zero is shown like an unset one, with the description; Integer.parseInt
		// throws on text that is not a number.
		if(value==null||value.length()==0||Integer.parseInt(value)==0)
			statisticCount.setSummary(getString(R.string.PREF_DESCR_StatisticCount));
		else
			statisticCount.setSummary(value);
	}
	
	public static void SyncSettings()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GUI.Act);
	    DATA.needSign = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_needSign), true);
	    DATA.Sign = settings.getString(GUI.Act.getString(R.string.PREF_ID_Sign), "");
	    DATA.needSave = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_needSave), true);
	    DATA.needStatistic = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_needStatistic), true);
	    String statCount = settings.getString(GUI.Act.getString(R.string.PREF_ID_StatisticCount), "10");
	    // An empty count becomes 0, and with 0 the counter in RenderFavorites is already 1 at its
	    // first check, so it never matches and every number is listed.
	    DATA.StatisticCount = statCount.length()>0 ? Integer.parseInt(statCount) : 0;
	    // Setting the text to itself fires any TextWatcher attached to the field, so views that
	    // depend on the message are recalculated with the new settings.
	    GUI.InputMessage.setText(GUI.InputMessage.getText().toString());
	    Statistic.RenderFavorites();
	}
}
