package ch.melravik.android.waypointng.base.types;

/**
 * Enumeration which defines the possible types of a waypoint
 */
public enum WAYPOINT_TYPE {
    TYPE_CURRENT_WAYPOINT,
    TYPE_SELECTED_WAYPOINT,
    TYPE_START_WAYPOINT,
    TYPE_END_WAYPOINT,
    /**
     * A single waypoint that serves as both start and end.
     */
    TYPE_START_END_WAYPOINT,
    TYPE_CUSTOM_WAYPOINT
}
