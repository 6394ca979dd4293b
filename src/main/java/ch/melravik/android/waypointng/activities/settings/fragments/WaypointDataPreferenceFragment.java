/*
 * Data preference screen that reuses the shared base fragment, set to the waypoints view mode.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;

public class WaypointDataPreferenceFragment extends BaseDataPreferenceFragment {
    public WaypointDataPreferenceFragment() {
        super();
        nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS;
    }
}
