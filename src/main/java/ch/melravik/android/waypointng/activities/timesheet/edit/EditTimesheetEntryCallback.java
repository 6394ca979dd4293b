/*
 * Reports a waypoint chosen while editing a timesheet entry, along with a type code.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

import ch.melravik.android.waypointng.base.data.WaypointEntry;

/**
 * Interface for callbacks
 */
public interface EditTimesheetEntryCallback {
    void waypointSelected(WaypointEntry wpe, int type);
}
