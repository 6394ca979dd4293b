/*
 * Completion or failure signal for a configuration text update.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncUpdateConfigTextCallback {
	public void doneUpdateConfigText();
	public void onExceptionUpdateConfigText(Exception e);
}
