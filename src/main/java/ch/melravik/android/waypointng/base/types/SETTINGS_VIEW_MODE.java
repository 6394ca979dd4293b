/*
 * Settings screens, each with a fixed int. Negative values mark connection, extended and data
 * modes, while zero to five mark mandate and record lists.
 */
package ch.melravik.android.waypointng.base.types;

public enum SETTINGS_VIEW_MODE {
    VIEW_MODE_CONNECTION(-3),
    VIEW_MODE_EXT(-2),
    VIEW_MODE_DATA(-1),

    VIEW_MODE_MANDATE(0),
    VIEW_MODE_CLIENTS(1),
    VIEW_MODE_WORKCODES(2),
    VIEW_MODE_WAYPOINTS(3),
    VIEW_MODE_PROJECTS(4),
    VIEW_MODE_OFFERS(5);

    private int value;

    SETTINGS_VIEW_MODE(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
