/*
 * Receives either the completion or the failure of an AsyncDeleteTimesheet call.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncDeleteTimesheetCallback {
	public void doneDeleteTimesheet();
	public void onExceptionDeleteTimesheet(final Exception ex);
}
