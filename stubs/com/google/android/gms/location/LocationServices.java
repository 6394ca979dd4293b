/*
 * Stand-in for Play services' LocationServices. The fused location provider is replaced by
 * Android's LocationManager: every enabled provider (passive aside) reports to the listener, so
 * positions can come from a device or be fed to the LocationManager in a test. Geofencing works on
 * the same positions (GeofencingClient).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProvider();

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The enabled providers, passive aside (it only repeats what the others report). */
    static List<String> providers(LocationManager lm) {
        List<String> providers = new ArrayList<String>(lm.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /** The newest last known position of those providers, or null. */
    static Location lastLocation(LocationManager lm) {
        Location best = null;
        for (String provider : providers(lm)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    private static final class FusedLocationProvider implements FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // The client only lends its Context here and is not checked for being connected,
            // whereas Play services requires it to be connected at this call.
            return lastLocation(locationManager(client));
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(listener, forward);
            LocationManager lm = locationManager(client);
            // Only the interval and smallest displacement are passed on; priority and fastest
            // interval are ignored, whereas the fused provider uses them to choose its sources and
            // limit how often it reports.
            for (String provider : providers(lm))
                lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward, Looper.myLooper());
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null)
                locationManager(client).removeUpdates(forward);
        }
    }
}
