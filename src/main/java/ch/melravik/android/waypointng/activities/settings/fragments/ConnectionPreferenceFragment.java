/*
 * Loads the connection settings from the pref_connection resource, binds the summaries of the
 * server, service, port, timeout, invite URL, signup server and email entries, and copies each
 * changed value into the web-service settings held by the application's runtime data. When the
 * hosting settings activity was opened from the timesheet or reports screen, server, service and
 * port are disabled and a toast tells the user to log out first. The action bar home item opens
 * ReportActivityNG and hands the runtime data over as the "wrd" extra.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.lib.ToastManager;

/**
 * This fragment shows the connection related preferences.
 * 
 * @see BasePreferenceFragment
 */
public class ConnectionPreferenceFragment extends BasePreferenceFragment {

	/**
	 * This method is called when the fragment is first created.
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource must be added before any findPreference call below, since findPreference
		// returns null for a key that is not yet on the screen.
		this.addPreferencesFromResource(R.xml.pref_connection);
        // Bind the summaries of EditText/List/Dialog/Ringtone preferences
        // to their values.

        Preference prefServer = findPreference(getString(R.string.wsServer));
        bindPreferenceSummaryToValue( prefServer );
        Preference prefService = findPreference(getString(R.string.wsService));
        bindPreferenceSummaryToValue( prefService );
        Preference prefPort = findPreference(getString(R.string.wsPort));
        bindPreferenceSummaryToValue( prefPort );
        Preference prefInternetCheckTimeout = findPreference(getString(R.string.internetCheckTimeout));
        bindPreferenceSummaryToValue( prefInternetCheckTimeout );


		
		bindPreferenceSummaryToValue(findPreference( getString(R.string.wsInviteUserUrl) ));
		bindPreferenceSummaryToValue(findPreference( getString(R.string.wsSignupServer) ));
		bindPreferenceSummaryToValue(findPreference( getString(R.string.wsEmail) ));		

        // Both casts require the host to be WaypointSettingsActivityNG; only server, service and
        // port are locked, while invite URL, signup server and email stay editable.
        if (((WaypointSettingsActivityNG) getActivity()).settingsStartedFrom == SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET ||
                ((WaypointSettingsActivityNG) getActivity()).settingsStartedFrom == SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_REPORTS) {
            prefServer.setEnabled(false);
            prefService.setEnabled(false);
            prefPort.setEnabled(false);
            ToastManager.showToast(getActivity(), getString(R.string.msg_logout_to_change_settings));
        }

	}

    /**
     * Picks the setter by comparing the key with the string resources, so each key here must equal
     * the one used in the XML. Port and timeout arrive as text and go through Integer.parseInt, so
     * "8080" becomes 8080. A key that matches no branch is ignored.
     */
    @Override
    protected void ownPreferenceChange(Preference preference, Object value) {
        // WebService
        if (preference.getKey().equals(getString(R.string.wsServer))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setServer((String) value);
        } else
        if (preference.getKey().equals(getString(R.string.wsService))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setService((String) value);
        } else
        if (preference.getKey().equals(getString(R.string.wsSignupServer))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setSignupServer((String) value);
        } else
		if (preference.getKey().equals(getString(R.string.wsInviteUserUrl))) {
			((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setInviteUserUrl((String) value);
		} else
		if (preference.getKey().equals(getString(R.string.wsEmail))) {
			((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setEmailAddress((String) value);
        } else
        if (preference.getKey().equals(getString(R.string.wsPort))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setPort(Integer.parseInt((String) value));
        } else
        if (preference.getKey().equals(getString(R.string.internetCheckTimeout))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setInternetCheckTimeout(Integer.parseInt((String) value));
        }
		

	}

	/**
	 * This methods handles options items selections.
	 * 
	 * @see android.preference.PreferenceFragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			
			// The runtime data travels as the "wrd" extra so ReportActivityNG gets the current
			// settings; returning true marks the home item as handled.
			Intent reportIntent = new Intent(getActivity(), ReportActivityNG.class).putExtra("wrd", ((WaypointApplication) getActivity().getApplication()).getWrd());
			startActivity(reportIntent);
			bRet = true;
			
		} else {
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

}
