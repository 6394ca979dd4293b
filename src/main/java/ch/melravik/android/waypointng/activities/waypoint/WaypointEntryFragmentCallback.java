/*
 * Lets the entry fragment tell its host which entry was chosen and which radius changed.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import ch.melravik.android.waypointng.base.data.WaypointEntryExt;

import java.io.Serializable;

public interface WaypointEntryFragmentCallback extends Serializable {
    void wpeSelected(WaypointEntryExt wpe);

    void updateWpe(WaypointEntryExt wpe);
}
