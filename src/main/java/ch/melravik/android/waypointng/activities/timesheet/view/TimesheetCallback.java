/*
 * Lets a timesheet fragment ask its host for the current date, as a Date or as a string.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import java.util.Date;

public interface TimesheetCallback {
	
	public Date getCurrentDate(TimesheetFragment fragment);
	
	public String getCurrentDateAsString(TimesheetFragment fragment);
	
}
