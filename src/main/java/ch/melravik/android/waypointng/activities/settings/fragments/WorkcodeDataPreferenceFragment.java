/*
 * Data preference screen that reuses the shared base fragment, set to the workcodes view mode.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;

public class WorkcodeDataPreferenceFragment extends BaseDataPreferenceFragment {
    public WorkcodeDataPreferenceFragment() {
        super();
        nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES;
    }
}
