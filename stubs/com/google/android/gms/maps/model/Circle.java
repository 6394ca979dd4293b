/*
 * Stand-in for Play services' Circle: a circle of a radius in metres kept by a stand-in
 * GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private LatLng center;
    private double radius;

    /**
     * Made by GoogleMap.addCircle only.
     */
    public Circle(CircleOptions options, GoogleMap map) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.removeCircle(this);
    }
}
