/*
 * Stand-in for Play services' BitmapDescriptor: a marker's icon, here only the colour the
 * stand-in map draws the marker in.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
