/*
 * Stand-in for Play services' FusedLocationProviderApi (reached through
 * LocationServices.FusedLocationApi).
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /**
     * The newest position any enabled provider knows, or null.
     */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Positions reach the listener on the calling thread's looper.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
