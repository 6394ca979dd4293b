/*
 * Keeps extended waypoints in a list. Filled through putWpe, the list holds at most one entry per
 * waypoint type. It also turns those types into display labels read from Android string resources.
 * Lookup and replacement both scan from the start of the list and compare types by identity.
 */
package ch.melravik.android.waypointng.base.data;

import android.content.Context;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;

import java.io.Serializable;
import java.util.ArrayList;

public class WaypointEntryExtList extends ArrayList<WaypointEntryExt> implements Serializable {

    /**
     * Returns the first entry of that type, or null if there is none. Entries added through the
     * inherited add can create duplicates, and then only the first one is found.
     */
    public WaypointEntryExt getWpeByType(WAYPOINT_TYPE type) {
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i).waypointType == type) {
                return this.get(i);
            }
        }
        return null;
    }

    public void putWpe(WaypointEntryExt wpe) {
        // Replace an existing entry of the same type, otherwise append
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i).waypointType == wpe.waypointType) {
                this.set(i, wpe);
                return;
            }
        }

        // A type not yet present is appended at the end. A replaced entry keeps its index, so list
        // order is preserved.
        this.add(wpe);
    }

    /**
     * Produces one label per entry, in list order. With a null context every label is "ERROR".
     */
    public String[] getWaypointTypesAsStringArray(Context context) {
        String[] aRet = new String[this.size()];
        for (int i = 0; i < this.size(); i++) {
            aRet[i] = getWaypointTypeAsString(context, this.get(i).waypointType);
        }

        return aRet;
    }

    public String getWaypointTypeAsString(Context context, WAYPOINT_TYPE type) {

        String sRet = "ERROR";

        // Without a context no resource can be read, so "ERROR" stays. Otherwise the
        // current-waypoint label is the starting value, so any type not matched below,
        // TYPE_CURRENT_WAYPOINT included, ends up with it.
        if (context != null) {
            sRet = context.getString(R.string.lbl_current_waypoint);

            if (type == WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT) {
                sRet = context.getString(R.string.lbl_selected_waypoint);
            } else if (type == WAYPOINT_TYPE.TYPE_START_WAYPOINT) {
                sRet = context.getString(R.string.lbl_start_waypoint);
            } else if (type == WAYPOINT_TYPE.TYPE_END_WAYPOINT) {
                sRet = context.getString(R.string.lbl_end_waypoint);
            } else if (type == WAYPOINT_TYPE.TYPE_START_END_WAYPOINT) {
                sRet = context.getString(R.string.lbl_start_end_waypoint);
            } else if (type == WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT) {
                sRet = context.getString(R.string.lbl_custom_waypoint);
            }
        }

        return sRet;
    }

}
