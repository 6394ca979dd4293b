/*
 * Stand-in for Play services' OnMapReadyCallback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
