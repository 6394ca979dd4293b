package ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Registers one geofence for the waypoint of each project with geofencing enabled, and removes
 * them again. Entering or leaving a fence starts GeofenceTransitionsIntentService, which reads
 * wrd from the "extra" bundle and finds the waypoint and its project by the fence's request id,
 * the decimal waypoint id.
 */
public class GeofenceManagerNG {

    protected static final String TAG = "GeofenceManagerNG";

    /**
     * Whether the fences are registered. It starts from the stored geofencing setting, which also
     * picks the drawer menu that offers to turn them on or off.
     */
    public boolean fencesActive;

    private WaypointRuntimeData wrd;
    private Activity activity;
    private GeofenceManagerCallbackNG callback;
    private GeofencingClient mGeofencingClient;

    /**
     * The callback may be null; results are then only kept in fencesActive.
     */
    public GeofenceManagerNG(WaypointRuntimeData wrd, Activity activity, GeofenceManagerCallbackNG callback) {
        this.wrd = wrd;
        this.activity = activity;
        this.callback = callback;
        this.fencesActive = wrd.wsp.isUseGeoFencing();
        this.mGeofencingClient = LocationServices.getGeofencingClient(activity);
    }

    /**
     * A circle of the waypoint's radius around its position, watched for enter and exit until
     * removed. Reports ADDED; with no fenced project nothing is registered and the result is a
     * failure.
     */
    public void addFences() {
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        for (ClientEntry ce : wrd.wbd.clients) {
            for (ProjectEntry pe : ce.projects) {
                WaypointEntry wpe = wrd.wbd.getWaypointById(pe.waypointId);
                if (pe.enableGeofencing && wpe != null) {
                    geofences.add(new Geofence.Builder()
                            .setRequestId(Integer.toString(wpe.waypointId))
                            .setCircularRegion(wpe.lat, wpe.lng, (float) wpe.rad)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }
            }
        }

        if (geofences.isEmpty()) {
            Log.w(TAG, "No project with geofencing and a waypoint");
            onResult(false, GeofenceManagerResultType.ADDED);
            return;
        }

        // Being inside a fence already when it is added counts as entering it.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();

        report(mGeofencingClient.addGeofences(request, getGeofencePendingIntent()), true, GeofenceManagerResultType.ADDED);
    }

    /**
     * Removes every fence registered with this app's PendingIntent. Reports REMOVED.
     */
    public void removeFences() {
        report(mGeofencingClient.removeGeofences(getGeofencePendingIntent()), false, GeofenceManagerResultType.REMOVED);
    }

    /**
     * On success fencesActive takes the given value; either way the callback hears of the result.
     */
    private void report(Task<Void> task, final boolean active, final GeofenceManagerResultType type) {
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                fencesActive = active;
                onResult(true, type);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, GeofenceErrorMessages.getErrorString(activity, e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1));
                onResult(false, type);
            }
        });
    }

    /**
     * The same PendingIntent for adding and removing. FLAG_UPDATE_CURRENT puts the current wrd
     * (session, waypoints, projects) into it.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(activity, GeofenceTransitionsIntentService.class);
        Bundle extra = new Bundle();
        extra.putSerializable("wrd", wrd);
        intent.putExtra("extra", extra);
        return PendingIntent.getService(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onResult(boolean bSuccess, GeofenceManagerResultType type) {
        if (callback != null)
            callback.onResult(bSuccess, type);
    }
}
