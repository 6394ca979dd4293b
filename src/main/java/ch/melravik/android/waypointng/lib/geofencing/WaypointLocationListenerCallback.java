package ch.melravik.android.waypointng.lib.geofencing;

import android.location.Location;

/**
 * Receives each new location together with its address.
 */
public interface WaypointLocationListenerCallback {
	public void onLocationChanged(Location location, String locationAddress);
}
