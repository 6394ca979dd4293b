package ch.melravik.android.waypointng.lib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for the runtime permissions the app needs.
 */
public class PermissionManager {

    private static final int REQUEST_LOCATION = 1;

    /**
     * Asks for fine and coarse location unless one of them is granted already. The answer comes
     * to the activity's onRequestPermissionsResult.
     */
    public static void requestLocationPermissionIfNeeded(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
