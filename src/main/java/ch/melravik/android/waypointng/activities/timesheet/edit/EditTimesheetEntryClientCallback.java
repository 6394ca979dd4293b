/*
 * Reports a client chosen by spinner position and whether to show the spinner.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

public interface EditTimesheetEntryClientCallback {
    void clientSelected(int position, boolean showSpinner);
}
