package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

/**
 * Called after a timesheet entry closed by a geofence exit has been saved.
 */
public interface GeofencingBroadcastReceiverCallback {
    void onSaved();
}
