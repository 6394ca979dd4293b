package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

/**
 * Which call of GeofenceManagerNG a result belongs to.
 */
public enum GeofenceManagerResultType {
    ADDED,
    REMOVED
}
