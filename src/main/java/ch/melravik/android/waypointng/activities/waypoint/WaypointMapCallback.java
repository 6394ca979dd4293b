/*
 * Events passed from the map side: a location for an entry, a new entry list, and a changed
 * radius.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;

import java.io.Serializable;

public interface WaypointMapCallback extends Serializable {
    void locationChanged(WaypointEntryExt wpe);

    void updateWpe(WaypointEntryExtList wpe);

    void updateRadius(WaypointEntryExt wpe);
}
