/*
 * Stand-in for Play services' GeofencingClient. The fences are kept for the process, as Play
 * services keeps them for the app, each with the PendingIntent it was added with. Positions come
 * from Android's LocationManager (every enabled provider but the passive one). Each position is
 * checked against every fence; going from outside to inside (or back) sends the fence's
 * PendingIntent with the transition and the fence's request id filled in, which
 * GeofencingEvent.fromIntent reads. The first position after adding reports only the initial
 * trigger. When the last provider is switched off the fences are dropped and their PendingIntents
 * get GEOFENCE_NOT_AVAILABLE, as with Play services when location is turned off.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GeofencingClient {

    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    /**
     * A registered fence: null = no position seen yet, else whether the last one was inside.
     */
    private static final class Fence {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        Fence(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    private static final List<Fence> fences = new ArrayList<Fence>();
    private static Context appContext;
    private static android.location.LocationListener listener;

    GeofencingClient(Context context) {
        // One set of fences per application (each test of a run has its own).
        if (appContext != context.getApplicationContext()) {
            fences.clear();
            listener = null;
        }
        appContext = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (LocationServices.providers(lm).isEmpty())
            return Task.forException(new ApiException(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));

        Set<PendingIntent> intents = new HashSet<PendingIntent>();
        for (Fence f : fences)
            intents.add(f.pendingIntent);
        intents.add(pendingIntent);
        if (intents.size() > MAX_PENDING_INTENTS)
            return Task.forException(new ApiException(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));

        // A fence with the request id of a registered one replaces it.
        for (Geofence g : request.geofences)
            removeWhere(null, g.getRequestId());
        if (fences.size() + request.geofences.size() > MAX_GEOFENCES)
            return Task.forException(new ApiException(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
        for (Geofence g : request.geofences)
            fences.add(new Fence((CircularGeofence) g, pendingIntent, request.initialTrigger));

        if (listener == null)
            startListening(lm);

        Location last = LocationServices.lastLocation(lm);
        if (last != null)
            check(last);
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        removeWhere(pendingIntent, null);
        return Task.forResult(null);
    }

    private static void removeWhere(PendingIntent pendingIntent, String requestId) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence f = it.next();
            if (f.pendingIntent.equals(pendingIntent) || f.geofence.requestId.equals(requestId))
                it.remove();
        }
        stopIfEmpty();
    }

    private static void stopIfEmpty() {
        if (fences.isEmpty() && listener != null) {
            ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            listener = null;
        }
    }

    private static void startListening(LocationManager lm) {
        listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                check(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
                if (LocationServices.providers(lm).isEmpty())
                    dropAll();
            }
        };
        for (String provider : LocationServices.providers(lm))
            lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
    }

    private static void check(Location location) {
        long now = System.currentTimeMillis();
        for (Fence f : new ArrayList<Fence>(fences)) {
            if (f.geofence.expiresAt < now) {
                fences.remove(f);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), f.geofence.latitude, f.geofence.longitude, distance);
            boolean inside = distance[0] <= f.geofence.radius;

            int transition = 0;
            if (f.inside == null)
                transition = inside && (f.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0 ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
            else if (inside != f.inside)
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            f.inside = inside;

            if ((transition & f.geofence.transitionTypes) != 0) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
                fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {f.geofence.requestId});
                send(f.pendingIntent, fillIn);
            }
        }
    }

    private static void dropAll() {
        Set<PendingIntent> intents = new HashSet<PendingIntent>();
        for (Fence f : fences)
            intents.add(f.pendingIntent);
        fences.clear();
        stopIfEmpty();
        for (PendingIntent pi : intents) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
            send(pi, fillIn);
        }
    }

    private static void send(PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(appContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            removeWhere(pendingIntent, null);
        }
    }
}
