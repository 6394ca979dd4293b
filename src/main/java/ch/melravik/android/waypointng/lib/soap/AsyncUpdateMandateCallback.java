/*
 * Completion or failure signal for a mandate update.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncUpdateMandateCallback {
	public void doneUpdateMandate();
	public void onExceptionUpdateMandate(Exception e);
}
