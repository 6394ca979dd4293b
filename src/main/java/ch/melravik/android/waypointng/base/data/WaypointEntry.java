/*
 * Holds one named waypoint with a database id, latitude, longitude and radius.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class WaypointEntry implements Serializable {
    /**
     * just a generic serial id
     */
    protected static final long serialVersionUID = 4016327320939224713L;

    /**
     * The database id of the waypoint
     */
    public int waypointId = -1;
    public String name = "";
    /**
     * With the empty constructor, the coordinates and radius stay at 0 and the id stays at -1. No
     * constructor checks ranges for latitude, longitude or radius.
     */
    public double lat = 0d;
    public double lng = 0d;
    public double rad = 0d;


    public WaypointEntry() {
    }

    public WaypointEntry(int waypointId, String name, double lat, double lng, double rad) {
        this.waypointId = waypointId;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.rad = rad;
    }
}
