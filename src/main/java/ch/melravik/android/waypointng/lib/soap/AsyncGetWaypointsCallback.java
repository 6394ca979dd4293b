/*
 * Receives waypoint fetch results: the parsed list, which may be null, or the exception that
 * stopped it.
 */
package ch.melravik.android.waypointng.lib.soap;

import ch.melravik.android.waypointng.base.data.WaypointEntry;

import java.util.ArrayList;

public interface AsyncGetWaypointsCallback {
	public void doneWaypoints(ArrayList<WaypointEntry> vEntries);
	public void onExceptionWaypoints(Exception e);
}
