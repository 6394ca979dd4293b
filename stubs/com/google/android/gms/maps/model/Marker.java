/*
 * Stand-in for Play services' Marker: a point with a title and snippet on a stand-in GoogleMap,
 * which shows the info window and reports taps, long presses and drags on it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final String id;
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;

    /**
     * Made by GoogleMap.addMarker only.
     */
    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * An open info window shows the new snippet once it is opened again.
     */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
