/*
 * Holds the app's permission name strings as constants, so other code can reference them without
 * repeating the literals.
 */
package ch.melravik.android.waypointng;

public final class Manifest {

    /**
     * Wrapper class for permission constants.
     */
    public static final class permission {

        public static final String MAPS_RECEIVE = "ch.melravik.android.waypointng.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "ch.melravik.android.waypointng.permission.C2D_MESSAGE";
    }
}
