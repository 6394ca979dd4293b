/*
 * Results of a timesheet save. Both methods receive the task, so the entry, mResult and nID stay
 * reachable.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncUpdateTimesheetEntryCallback {
	public void doneUpdateTimesheetEntry(AsyncUpdateTimesheetEntry asyncUpdateTimesheetEntry);
	public void onExceptionUpdateTimesheetEntry(AsyncUpdateTimesheetEntry asyncUpdateTimesheetEntry, Exception e);
}
