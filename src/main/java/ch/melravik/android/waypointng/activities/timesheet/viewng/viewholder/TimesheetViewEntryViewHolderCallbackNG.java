/*
 * Callback contract asking to edit the timesheet entry at a position.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder;

public interface TimesheetViewEntryViewHolderCallbackNG {
    void itemEdit(int pos);
}
