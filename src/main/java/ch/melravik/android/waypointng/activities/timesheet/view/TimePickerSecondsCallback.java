package ch.melravik.android.waypointng.activities.timesheet.view;

import java.util.Date;

/**
 * Receives the value and date of a newly picked time.
 */
public interface TimePickerSecondsCallback {
	public void newTimeSelected(int val, Date date);
}
