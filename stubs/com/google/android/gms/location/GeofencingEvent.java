/*
 * Stand-in for Play services' GeofencingEvent: reads what GeofencingClient filled into the
 * PendingIntent it sent (a transition with the triggering request ids, or an error code).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what GeofencingClient filled in; each triggering geofence has only its request id, with
 * zero centre and radius, unlike Play services' full circles.
 */
public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofence_transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.geofence_request_ids";
    static final String EXTRA_ERROR = "com.google.android.gms.location.geofence_error";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids)
                triggeringGeofences.add(new CircularGeofence(id, 0, 0, 0, Long.MAX_VALUE, transition));
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
