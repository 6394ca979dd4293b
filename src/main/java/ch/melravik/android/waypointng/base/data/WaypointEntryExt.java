/*
 * Extends a waypoint with a type and two dates. It is built either from raw values or by copying
 * the id, name, coordinates and radius of an existing WaypointEntry, which must not be null.
 */
package ch.melravik.android.waypointng.base.data;

import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;

import java.util.Date;

public class WaypointEntryExt extends WaypointEntry {
    public WaypointEntryExt(WAYPOINT_TYPE _waypointType, int _waypointId, String _name, double _lat, double _lng, double _rad) {
        super(_waypointId, _name, _lat, _lng, _rad);
        waypointType = _waypointType;
        date = new Date();
    }

    public WaypointEntryExt(WAYPOINT_TYPE _waypointType, int _waypointId, String _name, double _lat, double _lng, double _rad, Date _date) {
        super(_waypointId, _name, _lat, _lng, _rad);
        waypointType = _waypointType;
        date = _date;
    }

    /**
     * Field initializers run after super() and before this body. Here, therefore, date and date2
     * both hold the time of construction.
     */
    public WaypointEntryExt(WAYPOINT_TYPE _waypointType, WaypointEntry wpe) {
        super(wpe.waypointId, wpe.name, wpe.lat, wpe.lng, wpe.rad);
        waypointType = _waypointType;
    }

    public WaypointEntryExt(WAYPOINT_TYPE _waypointType, WaypointEntry wpe, Date _date) {
        super(wpe.waypointId, wpe.name, wpe.lat, wpe.lng, wpe.rad);
        waypointType = _waypointType;
        date = _date;
    }

    public WaypointEntryExt(WAYPOINT_TYPE _waypointType, WaypointEntry wpe, Date _date, Date _date2) {
        super(wpe.waypointId, wpe.name, wpe.lat, wpe.lng, wpe.rad);
        waypointType = _waypointType;
        date = _date;
        date2 = _date2;
    }

    /**
     * Every constructor overwrites this default type. date2 changes from the construction time
     * only in the constructor that takes two dates.
     */
    public WAYPOINT_TYPE waypointType = WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT;
    public Date date = new Date();
    public Date date2 = new Date();
}
