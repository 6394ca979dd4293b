package ch.melravik.android.waypointng.activities.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;

/**
 * This fragment shows the data overview preference fragment.
 *
 */
public class DataOverviewPreferenceFragment extends BasePreferenceFragment {

	/**
	 * This method is called when the fragment is created.
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the screen matching the current theme
		if (((WaypointSettingsActivityNG) getActivity()).getWrd().wsp.isDarkTheme()) {
			this.addPreferencesFromResource(R.xml.pref_general_w);
		} else {
			this.addPreferencesFromResource(R.xml.pref_general);
		}
		
		// enable back button in action bar
		this.setHasOptionsMenu(true);		

	}

	/**
	 * This method is called once the user has selected a menu item.
	 * 
	 * @see android.preference.PreferenceFragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet;
		int id = item.getItemId();
		// Up/home opens ReportActivityNG rather than returning to the previous screen.
		if (id == android.R.id.home) {
			
			Intent reportIntent = new Intent(getActivity(), ReportActivityNG.class).putExtra("wrd", ((WaypointSettingsActivityNG) getActivity()).getWrd());
			startActivity(reportIntent);
			bRet = true;
			
		} else {
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

}
