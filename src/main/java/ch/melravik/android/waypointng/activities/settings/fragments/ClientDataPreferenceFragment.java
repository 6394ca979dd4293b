package ch.melravik.android.waypointng.activities.settings.fragments;

import android.content.Intent;

import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;

/**
 * This fragment shows the clients preference screen.
 *
 * @see BaseDataPreferenceFragment
 */
public class ClientDataPreferenceFragment extends BaseDataPreferenceFragment {

    /**
     * Constructor, sets the view mode to clients
     */
    public ClientDataPreferenceFragment() {
        // The view mode is set in the constructor so it is already in place before any lifecycle
        // callback of the base class runs.
        nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS;
    }

    /**
     * Overrides the inherited handling with an empty body, so results delivered to this fragment
     * are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
