/*
 * Listener for quickview state changes and save requests.
 */
package ch.melravik.android.waypointng.activities.quickview;

public interface QuickviewActionButtonCallback {
    void quickviewStateChange(QUICKVIEW_STATE qs);
    void onSave();
}
