package ch.melravik.android.waypointng.lib;

/**
 * Helper Klasse für Images.
 */
public class Img {
    /**
     * Holds a resource name as a string, not a generated R id.
     */
    public static final String gps_64 = "gps_64";
}
