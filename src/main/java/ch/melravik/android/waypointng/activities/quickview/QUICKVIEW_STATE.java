/*
 * Lifecycle states of a quickview entry; the activity stores only non-INITIAL ones.
 */
package ch.melravik.android.waypointng.activities.quickview;

public enum QUICKVIEW_STATE {
    INITIAL, PAUSE, RESUMED, STARTED, STOPPED, SAVED
}
