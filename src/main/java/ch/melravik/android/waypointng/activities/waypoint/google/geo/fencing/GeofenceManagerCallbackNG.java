package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

/**
 * Told by GeofenceManagerNG whether adding or removing the fences worked.
 */
public interface GeofenceManagerCallbackNG {
    void onResult(boolean bSuccess, GeofenceManagerResultType type);
}
