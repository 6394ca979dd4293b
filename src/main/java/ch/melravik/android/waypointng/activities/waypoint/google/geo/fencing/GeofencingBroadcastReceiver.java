package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the local broadcast sent after a geofence entry is saved and forwards it to the
 * callback. The intent's extras are not read.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver {
    public static final String SERVICE_OUTPUT = "ch.melravik.android.waypointng.geofencing.SERVICE_OUTPUT";
    private GeofencingBroadcastReceiverCallback callback;

    public GeofencingBroadcastReceiver(GeofencingBroadcastReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WP broadcast", "onReceive called");
        // The receiver may be built without a callback; the broadcast is then only logged.
        if (callback != null) {
            callback.onSaved();
        }
    }
}
