/*
 * Completion or failure signal for a project configuration update.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncUpdateConfigProjectCallback {
	public void doneUpdateConfigProject();
	public void onExceptionUpdateConfigProject(Exception e);
}
