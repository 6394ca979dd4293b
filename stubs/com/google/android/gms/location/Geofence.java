/*
 * Stand-in for Play services' Geofence: a circle around a point, named by a request id, whose
 * enter and exit transitions GeofencingClient reports.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        /**
         * Never expiring is the default in this stub, whereas Play services' build throws when no
         * expiration duration was set.
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null)
                throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0)
                throw new IllegalArgumentException("Transitions types not set.");
            if (radius <= 0)
                throw new IllegalArgumentException("Geofence region not set.");
            return new CircularGeofence(requestId, latitude, longitude, radius,
                    expirationDuration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expirationDuration, transitionTypes);
        }
    }
}

/**
 * The fence a Builder makes; the triggering fences of a GeofencingEvent carry only the request id.
 */
final class CircularGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiresAt;
    final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, long expiresAt, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
