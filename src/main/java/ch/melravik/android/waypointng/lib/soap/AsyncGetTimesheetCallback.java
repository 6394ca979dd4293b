/*
 * Callback contract for a timesheet fetch: done receives the task and its entries, and onException
 * receives the task and the error.
 */
package ch.melravik.android.waypointng.lib.soap;

import ch.melravik.android.waypointng.base.data.TimesheetEntry;

import java.util.ArrayList;

public interface AsyncGetTimesheetCallback {
	public void done(AsyncGetTimesheet asyncGetTimesheet, ArrayList<TimesheetEntry> vEntries);
	public void onException(AsyncBase asyncBase, Exception e);
}
