/*
 * Settings screen that loads the preference layout, keeps the three theme preferences (dark
 * switch, color list, intensity list) wired to the hosting settings activity, and copies other
 * changed values into the application's shared runtime settings object. onCreate registers the
 * listeners. ownPreferenceChange applies one changed value by matching its key. The home arrow
 * opens the report screen and hands it that same runtime data.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;

public class SettingsPreferenceFragment extends BasePreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the lookups below, since findPreference can only
        // return entries that already exist on this screen.
        addPreferencesFromResource(R.xml.pref_settings);

        // Without this, onOptionsItemSelected is not called for this fragment, so the home arrow
        // would not be handled here.
        setHasOptionsMenu(true);

        bindPreferenceSummaryToValue(findPreference(getString(R.string.dark_theme)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.color_theme)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.color_intensity)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.color_labels)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bAskBeforeExit)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bUseGPS)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bUseGeoFencing)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.mapDefaultZoomFactor)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bUseGPSDebugging)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bShowSeconds)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bShowQuickView)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bShowDebugInfo)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bShowDescriptions)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bShowWeekTotal)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bLogDataTransferToFile)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.bLoadSignupInExternalBrowser)));
        bindPreferenceSummaryToValue(findPreference(getString(R.string.stayLoggedIn)));

        //This adds on the theme preferences a custom listener
        //so, when they change, the activity is notified and theme reset is called
        final SwitchPreference swtPref = (SwitchPreference) findPreference(getString(R.string.dark_theme));
        final ListPreference listPreferenceColorTheme = (ListPreference) findPreference(getString(R.string.color_theme));
        final ListPreference listPreferenceIntensity = (ListPreference) findPreference(getString(R.string.color_intensity));

        swtPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            // The switch's new state is combined with the current values of both lists, so the
            // activity always receives the full theme triple.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((WaypointSettingsActivityNG) getActivity()).setColorTheme((Boolean) newValue,listPreferenceColorTheme.getValue(), listPreferenceIntensity.getValue());

                //return true if you want this preference value to be saved
                //return false if you don't want this preference value to be saved
                return false;
            }
        });
        // A ListPreference reports its new value as a String; getValue() on the list still returns
        // the old value at this point, so newValue is passed instead.
        listPreferenceColorTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String listValue = (String) newValue;
                ((WaypointSettingsActivityNG) getActivity()).setColorTheme(swtPref.isChecked(),listValue, listPreferenceIntensity.getValue());
                return true;
            }
        });
        // Same pattern as the color list: the new intensity comes from newValue, and the other two
        // parts are read from their current preferences.
        listPreferenceIntensity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String listValue = (String) newValue;
                ((WaypointSettingsActivityNG) getActivity()).setColorTheme(swtPref.isChecked(),listPreferenceColorTheme.getValue(), listValue);
                return true;
            }
        });
    }

    // ----------------------------------------------------------------------
    //stores the changed preference value in the runtime settings
    // ----------------------------------------------------------------------
    @Override
    protected void ownPreferenceChange(Preference preference, Object value) {

        // Keys are compared with the string resources one after another, and only the first match
        // is applied. Keys not listed, such as dark_theme, color_theme and color_intensity, change
        // nothing here. The zoom factor arrives as text and is parsed, so "15" becomes 15, and
        // non-numeric text throws NumberFormatException. Every other branch casts to Boolean, so
        // it expects values from switch or checkbox preferences.
        if (preference.getKey().equals(getString(R.string.mapDefaultZoomFactor))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setMapDefaultZoomFactor(Integer.parseInt(value.toString()));
        } else if (preference.getKey().equals(getString(R.string.bAskBeforeExit))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setAskBeforeExit((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bUseGPS))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setUseGPS((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bUseGeoFencing))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setUseGeoFencing((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bUseGPSDebugging))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setUseGPSDebugging((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bShowSeconds))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowSeconds((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bShowQuickView))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowQuickView((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bShowDebugInfo))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowDebugInfo((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bShowDescriptions))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowDescriptions((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bShowWeekTotal))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setShowWeekTotal((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bLogDataTransferToFile))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setLogDataTransferToFile((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.bLoadSignupInExternalBrowser))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setExternalBrowser((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.stayLoggedIn))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setStayLoggedIn((Boolean) value);
        } else if (preference.getKey().equals(getString(R.string.color_labels))) {
            ((WaypointApplication) getActivity().getApplication()).getWrd().wsp.setColorLabels((Boolean) value);
        }
    }

    /**
     * Handles the toolbar's up/home arrow by starting the report activity directly, not by popping
     * this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {                                              //  if got back arrow indicator
            // The runtime data object is passed under the extra key "wrd", so the receiving
            // activity must read that same key.
            Intent intent = new Intent(getActivity(), ReportActivityNG.class).putExtra("wrd", ((WaypointApplication) getActivity().getApplication()).getWrd());
            startActivity(intent);
            // Returning true marks the item as consumed; other ids fall through to the default
            // handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
