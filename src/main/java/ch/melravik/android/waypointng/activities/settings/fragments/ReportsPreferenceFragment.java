/*
 * Loads the report settings from pref_reports and binds the summaries of six entries by literal
 * key. Each changed value is converted to its type and copied into the web-service settings of the
 * application's runtime data. The home item returns to ReportActivityNG with that runtime data.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;

/**
 * This fragment class shows all the reports related preferences.
 *
 */
public class ReportsPreferenceFragment extends BasePreferenceFragment {

	/**
	 * This method is called when the fragment is created.
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.pref_reports);

		// The keys are literal strings here and in ownPreferenceChange. Each must match a key in
		// pref_reports, since findPreference returns null for an unknown key.
		bindPreferenceSummaryToValue(findPreference("bShowWeekTotal"));
		bindPreferenceSummaryToValue(findPreference("durationChartAnimation"));
		
		bindPreferenceSummaryToValue(findPreference("reportStipulatedStart"));
		bindPreferenceSummaryToValue(findPreference("reportStipulatedEnd"));
		bindPreferenceSummaryToValue(findPreference("reportStipulatedWorktime"));
		bindPreferenceSummaryToValue(findPreference("reportTimePerClientTopCount"));
		
	}

    @Override
    protected void ownPreferenceChange(Preference preference, Object value) {
        // The week-total entry delivers a Boolean, and the others arrive as text. Animation and
        // top count are parsed to int, and the stipulated start, end and worktime are parsed to
        // float, so "8.5" becomes 8.5f.
        if (preference.getKey().equals("bShowWeekTotal")) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowWeekTotal((Boolean) value);
        } else
        if (preference.getKey().equals("durationChartAnimation")) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setDurationChartAnimation(Integer.parseInt((String) value));
        } else
		if (preference.getKey().equals("reportStipulatedStart")) {
			((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setReportStipulatedStart(Float.parseFloat((String) value));
		} else
		if (preference.getKey().equals("reportStipulatedEnd")) {
			((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setReportStipulatedEnd(Float.parseFloat((String) value));
		} else
		if (preference.getKey().equals("reportStipulatedWorktime")) {
			((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setReportStipulatedWorktime(Float.parseFloat((String) value));
		} else
            if (preference.getKey().equals("reportTimePerClientTopCount")) {
                ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setReportTopClientCount(Integer.parseInt((String) value));
            }

    }


    /**
	 * This method is called when the user has selected a menu item.
	 * 
	 * @see android.preference.PreferenceFragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet;
		int id = item.getItemId();
		if (id == android.R.id.home) {

			// Passes the runtime data as the "wrd" extra. Returning true marks home as handled,
			// while other items go to the superclass.
			Intent reportIntent = new Intent(getActivity(),
					ReportActivityNG.class).putExtra("wrd", ((WaypointApplication) getActivity().getApplication()).getWrd());
			startActivity(reportIntent);
			bRet = true;

		} else {
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
}
