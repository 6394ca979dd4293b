/*
 * Listener for a save request; the entry fragment answers by running save().
 */
package ch.melravik.android.waypointng.activities.quickview;

public interface QuickviewAdapterCallback {
    void onSave();
}
