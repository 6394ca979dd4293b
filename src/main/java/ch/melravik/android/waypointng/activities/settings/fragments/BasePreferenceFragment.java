package ch.melravik.android.waypointng.activities.settings.fragments;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

/**
 * Base of all settings pages. bindPreferenceSummaryToValue gives a preference its one change
 * listener: it hands the value to ownPreferenceChange, shows the new value as summary, and lets
 * the framework store it (unless the value is no number where the page needs one).
 */
public class BasePreferenceFragment extends android.preference.PreferenceFragment {

    /**
     * Sets the summary of EditText and List preferences to their value and keeps it current.
     * The value handed on keeps the framework's type: Boolean for switches, String otherwise.
     */
    private final Preference.OnPreferenceChangeListener mBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // A number field left empty or holding no number is refused: nothing is stored or shown.
            try {
                ownPreferenceChange(preference, value);
            } catch (NumberFormatException e) {
                return false;
            }
            setSummary(preference, value);
            return true;
        }
    };

    /**
     * Binds the preference's summary to its value and installs the change listener. The initial
     * summary is taken from the stored value; ownPreferenceChange is not called for it.
     *
     * @param preference the preference to bind
     */
    protected void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(mBindPreferenceSummaryToValueListener);

        // Two-state preferences store booleans, every other bound preference a string
        if (!(preference instanceof TwoStatePreference)) {
            setSummary(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                    .getString(preference.getKey(), ""));
        }
    }

    /**
     * Shows the value as summary: a list preference its entry label, any other text preference
     * the text. Switches keep their own summary.
     */
    private static void setSummary(Preference preference, Object value) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value.toString());
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (!(preference instanceof TwoStatePreference)) {
            preference.setSummary(value.toString());
        }
    }

    /**
     * Called with every changed value of a bound preference before it is stored. The pages
     * override it to mirror the value into the runtime settings.
     *
     * @param preference the changed preference
     * @param value the new value (Boolean or String)
     */
    protected void ownPreferenceChange(Preference preference, Object value) {
    }
}
