package ch.melravik.android.waypointng.activities.timesheet.view;

import java.util.Date;

/**
 * Receives the row id (its view type) and the newly picked time.
 */
public interface TimePickerSecondsCallback {
	public void newTimeSelected(int id, Date time);
}
