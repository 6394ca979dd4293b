/*
 * Callback through which a settings data list reports a clicked sub-item, with its view mode,
 * client id and text.
 */
package ch.melravik.android.waypointng.activities.settings;

import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;

public interface SettingsData2AdapterCallback {

    public void onSubItemClicked( SETTINGS_VIEW_MODE nViewMode, int nClientID, String subitemText);
    
}
