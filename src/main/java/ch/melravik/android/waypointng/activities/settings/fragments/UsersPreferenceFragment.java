/*
 * Read-only list of the mandate's users, built in code: one category header with one entry per
 * user. Each entry shows the user name as its title, and the email and user group on two summary
 * lines. onCreate caches the application's runtime data, then builds the screen from it.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;

public class UsersPreferenceFragment extends BasePreferenceFragment {
    WaypointRuntimeData wrd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // This must be assigned before initOrReloadData runs, because the loop there reads the
        // user list through this field.
        wrd = ((WaypointApplication) getActivity().getApplication()).getWrd();
        initOrReloadData();
    }
    // ----------------------------------------------------------------------------------------------------
    //    protected void initOrReloadData() - init or reload list structure
    // ----------------------------------------------------------------------------------------------------
    protected void initOrReloadData() {
        //initialize prefScreen and root Category
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        // The category must be added to the screen before user entries are added to it, because a
        // category only accepts children once it is attached to a hierarchy.
        PreferenceCategory prefCat = new PreferenceCategory(getActivity());
        prefCat.setTitle(R.string.lbl_user);
        prefScreen.addPreference(prefCat);

        // add user items to structure
        for (int i = 0; i < wrd.wbd.mandate.users.size(); i++) {
            // If the user list is empty, the screen shows only the category header.
            PreferenceScreen prefUser = getPreferenceManager().createPreferenceScreen(getActivity());
            prefUser.setTitle(wrd.wbd.mandate.users.get(i).user);
            prefUser.setSummary(wrd.wbd.mandate.users.get(i).email + "\n" + wrd.wbd.mandate.users.get(i).usergroup);
            prefCat.addPreference(prefUser);
        }
        // Replaces the whole screen each time, so calling this method again rebuilds the list
        // rather than appending duplicates.
        setPreferenceScreen(prefScreen);
    }
}
