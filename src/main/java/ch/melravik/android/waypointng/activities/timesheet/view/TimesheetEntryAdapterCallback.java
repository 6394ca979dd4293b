/*
 * Receives edit and delete requests for the entry at a given list position.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

public interface TimesheetEntryAdapterCallback {
	public void onEditClicked(int position);

	public void onDeleteClicked(int position);

}
