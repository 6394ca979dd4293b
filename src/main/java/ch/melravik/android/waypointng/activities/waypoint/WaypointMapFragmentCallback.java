/*
 * A single event that passes a selected waypoint entry to its listener.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import ch.melravik.android.waypointng.base.data.WaypointEntryExt;

public interface WaypointMapFragmentCallback {
    void wpeSelected(WaypointEntryExt wpe);
}
