package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

import android.content.Context;

import ch.melravik.android.waypointng.R;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Readable texts for the geofencing error codes, for the log.
 */
public class GeofenceErrorMessages {

    /**
     * Any code other than the geofencing ones gets a general text.
     */
    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                return context.getString(R.string.geofence_unknown_error);
        }
    }
}
