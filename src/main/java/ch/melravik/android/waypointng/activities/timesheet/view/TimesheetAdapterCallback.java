/*
 * Receives header taps and item edit requests from timesheet list views.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

public interface TimesheetAdapterCallback {
	public void headerSelected();
	public void itemEdit(int id);
}
