/*
 * Stand-in for Play services' location LocationListener (fused location updates).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
