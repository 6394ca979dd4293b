/*
 * Completion or failure signal shared by both waypoint update tasks.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncUpdateWaypointCallback {
	public void doneUpdateWaypoint();
	public void onExceptionUpdateWaypoint(Exception e);
}
