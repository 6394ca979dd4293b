/*
 * Timesheet scroll direction, with an undefined value for no direction.
 */
package ch.melravik.android.waypointng.base.types;

public enum TIMESHEET_SCROLL_DIRECTION {
    DIRECTION_UP,
    DIRECTION_DOWN,
    DIRECTION_UNDEFINED
}
