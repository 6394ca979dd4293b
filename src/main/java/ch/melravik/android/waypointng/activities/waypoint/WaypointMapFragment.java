/*
 * Shows a map with the user's current location and the stored start, start/end, end and selected
 * waypoints plus one custom waypoint, each as a colored marker with a radius circle, and lets the
 * user focus, move, resize and save them. onCreateView loads runtime data and the waypoint list
 * arlWpe from saved state or arguments and fills the type spinner. onActivityCreated requests the
 * map only when GPS use is on, onMapReady wires the map listeners and connects a GoogleApiClient,
 * and onConnected draws the markers and starts fused location updates that onLocationChanged turns
 * into a redrawn current marker. Long presses set contextMenuType, selMarker and markerContextMenu
 * before opening the context menu; the menu, dialogs and number picker start AsyncUpdateWaypoint2
 * saves whose result doneUpdateWaypoint handles according to contextMenuType. waypointType holds
 * the focused type and keeps the spinner, the camera and the callbacks in step.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofenceManagerNG;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.map.GeoMapHelper;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;
import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;
import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.NumberPickerDialog;
import ch.melravik.android.waypointng.lib.dialog.NumberPickerDialogCallback;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.permission.PermissionManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigProject;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigProjectCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypoint2;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypointCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

/**
 * Displays a Google map with the current-location marker.
 */
public class WaypointMapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
                                                             LocationListener,
                                                             View.OnClickListener,
                                                             AsyncUpdateWaypointCallback,
                                                             GoogleMap.OnMapClickListener, DialogInterface.OnClickListener,
                                                             GoogleMap.OnMarkerClickListener,
                                                             GoogleMap.OnMapLongClickListener,
                                                             GoogleMap.OnInfoWindowLongClickListener,
                                                             NumberPickerDialogCallback,
                                                             GoogleMap.OnMarkerDragListener,
                                                             AsyncUpdateConfigProjectCallback {

    /**
     * Set in onMapReady. animateCamera, addMarkerToMap and addCircle all dereference it, so
     * nothing can be drawn before the map is ready.
     */
    private GoogleMap mGoogleMap;
    /**
     * Position of the last known fix read in onConnected; used once to place the first
     * current-location marker.
     */
    private LatLng latLng;
    /**
     * Built in onConnected and reused by the context-menu items that restart location updates, so
     * those items depend on onConnected having run first.
     */
    private LocationRequest mLocationRequest;

    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mFragment;
    /**
     * Position of the current-location marker, refreshed on every fix; the header click animates
     * to it while the current type has focus.
     */
    private LatLng finalLatLng;
    /**
     * Set by a map tap or a long press on the empty map, then read by addCustomWaypoint to place
     * the custom waypoint.
     */
    private LatLng customLatLng;
    /**
     * Per-type positions that a header click animates to; they change when a waypoint is drawn and
     * when a drag ends while that type has focus.
     */
    private LatLng startLatLng;
    private LatLng startEndLatLng;
    private LatLng endLatLng;
    private LatLng selLatLng;

    private Spinner cmbWaypointType;
    private LinearLayout llHeader;
    private ImageView imgLoc;
    private Button cmdSetFence;
    private Button cmdRemoveFence;
    /**
     * Circle that follows a marker during a drag, taken from getSelCircle at drag start; it is
     * null for the custom and current markers, so those move without their circle.
     */
    Circle circleDrag;

    /**
     * Created in onConnected on the permission-granted path; the fence buttons use it only after
     * checking that the client is connected.
     */
    private GeofenceManagerNG geofenceManager;

    /**
     * Shared by every save path: each new save replaces it, and the completion and exception
     * callbacks cancel whichever dialog is stored at that moment.
     */
    private ProgressDialog progressDialog;

    private ProgressBar prgLocation;

    /**
     * Markers and circles per waypoint type, null until drawn. Each redraw removes the old map
     * object first, so at most one marker and one circle exist per field.
     */
    private Marker markerFinal      = null;
    private Marker markerStart      = null;
    private Marker markerStartEnd   = null;
    private Marker markerEnd        = null;
    private Marker markerWpe        = null;
    private Circle circleStart      = null;
    private Circle circleStartEnd   = null;
    private Circle circleEnd        = null;
    private Circle circleWpe        = null;
    private Circle circleCustom     = null;

    /**
     * Waypoint entries keyed by type through putWpe and getWpeByType. Spinner positions are taken
     * as indices into this list, so the spinner must be rebuilt whenever the list's order or size
     * changes.
     */
    private WaypointEntryExtList arlWpe;
    private Marker markerCustom;

    /**
     * Set only by newInstance and not written to the bundle. Every use checks it for null.
     */
    public WaypointMapCallback waypointMapCallback;

    /**
     * Runtime data: wsp holds user settings, wbd the projects, clients and stored waypoints, and
     * wld the user id sent with each save.
     */
    private WaypointRuntimeData wrd;
    /**
     * Read only by onLocationChanged: when no current marker exists yet, it decides whether the
     * first redrawn marker opens its info window.
     */
    boolean initial = true;

    /**
     * Selects which context menu onCreateContextMenu builds and how onContextItemSelected and
     * doneUpdateWaypoint read item ids. It is 0 after a long press on the empty map, 1 after a
     * long press on a non-current marker's info window, and 2 on the current-location marker's
     * info window. A dragged marker's save sets it to 0 again.
     */
    private int contextMenuType = 0;

    /**
     * Marker that the radius dialog and numberSelected act on, matched by marker id. A long press
     * on an info window sets it, as does drawing the selected waypoint in onConnected.
     */
    private Marker markerContextMenu;

    /**
     * Hues in degrees for BitmapDescriptorFactory.defaultMarker; the start and start/end markers
     * share hueStart.
     */
    private float hueStart      = 120;
    private float hueEnd        = 30;
    private float hueCustom     = 240;
    private float hueCurrent    = 0;
    private float hueSelected   = 60;

    /**
     * onClick(DialogInterface) tells these dialogs apart by identity, so each field must hold the
     * dialog that is currently showing.
     */
    private AlertDialog dlgCustomWaypoint;
    AlertDialog dlgSaveNewWp;

    private AsyncUpdateWaypoint2 auw;
    /**
     * Waypoint save in flight. doneUpdateWaypoint reads its nResult and mResult, and a new save
     * replaces it, so only the latest save's result is read.
     */
    private AsyncUpdateWaypoint2 auwp;
    /**
     * Project geofencing update started from the context menu; doneUpdateConfigProject only closes
     * the progress dialog.
     */
    private AsyncUpdateConfigProject aup;

    /**
     * Entry of the dragged marker. It takes the new position when the save dialog is confirmed and
     * enters the stored lists only once doneUpdateWaypoint sees a successful result.
     */
    WaypointEntryExt wpeSelExt = null;

    /**
     * Sets waypointType before the spinner is touched, so the spinner listener sees no change and
     * does not call back into this method. A custom entry, or a type with no marker drawn, only
     * changes the focus and does not move the camera.
     */
    public void wpeSelected(WaypointEntryExt wpe) {
        waypointType = wpe.waypointType;
        if(wpe.waypointType == WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT && markerWpe != null) {
            selectWpe(wpe, markerWpe);
        }
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT && markerFinal != null) {
            selectWpe(wpe, markerFinal);
        }
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_START_WAYPOINT && markerStart != null) {
            selectWpe(wpe, markerStart);
        }
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_START_END_WAYPOINT && markerStartEnd != null) {
            selectWpe(wpe, markerStartEnd);
        }
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_END_WAYPOINT && markerEnd != null) {
            selectWpe(wpe, markerEnd);
        }
    }

    /**
     * The spinner is set to the first list index of the entry's type, but only when the spinner
     * has that many items; then the marker's info window opens and the camera moves to the entry.
     */
    private void selectWpe(WaypointEntryExt wpe, Marker marker) {
        for(int i = 0; i < arlWpe.size(); i++) {
            if(arlWpe.get(i).waypointType == wpe.waypointType) {
                if(cmbWaypointType.getCount() > i)
                    cmbWaypointType.setSelection(i);
                break;
            }
        }

        marker.showInfoWindow();
        animateCamera(new LatLng(wpe.lat,wpe.lng));
    }

    /*
    * Put the waypoint list and the runtime data into the bundle
    */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
        // The keys "arlWpe" and "wrd" must match those read in onCreateView and written by
        // newInstance.
        bundle.putSerializable("arlWpe", arlWpe);
        bundle.putSerializable("wrd", wrd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the fragment instance, and with it every field, across a configuration change of
        // the host activity.
        setRetainInstance(true);

        // Saved state takes precedence; without it, both objects come from the arguments that
        // newInstance sets.
        if (savedInstanceState != null) {
            wrd = (WaypointRuntimeData)savedInstanceState.getSerializable("wrd");
            arlWpe = (WaypointEntryExtList) savedInstanceState.getSerializable("arlWpe");

        }
        else {

            wrd = (WaypointRuntimeData)getArguments().getSerializable("wrd");
            arlWpe = (WaypointEntryExtList)getArguments().getSerializable("arlWpe");
        }

        // The layout must contain prgLocation, llHeader, imgLoc, both fence buttons,
        // cmbWaypointType and the child map fragment with id map.
        View v = inflater.inflate(R.layout.activity_map, container, false);

        prgLocation = (ProgressBar) v.findViewById(R.id.prgLocation);
        llHeader = (LinearLayout) v.findViewById(R.id.llHeader);
        llHeader.setOnClickListener(this);
        imgLoc = (ImageView) v.findViewById(R.id.imgLoc);
        cmdSetFence = (Button)v.findViewById(R.id.cmdSetFence);
        cmdSetFence.setOnClickListener(this);
        cmdRemoveFence = (Button)v.findViewById(R.id.cmdRemoveFence);
        cmdRemoveFence.setOnClickListener(this);
        // The header icon is chosen by the theme helper from the runtime data.
        imgLoc.setImageDrawable(ThemeManager.getThemedImageAsDrawable(getContext(), wrd, "gps_64"));
        prgLocation.setVisibility(View.GONE);

        cmbWaypointType = (Spinner)v.findViewById(R.id.cmbWaypointType);
        // The spinner position picks the arlWpe entry at the same index. The listener acts only
        // when that entry's type differs from waypointType, so selections made by wpeSelected or
        // onMarkerClick, which set the type first, are ignored here.
        cmbWaypointType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                WaypointEntryExt wpe = arlWpe.get(position);
                if(waypointType != wpe.waypointType) {
                    wpeSelected(wpe);
                    if(waypointMapCallback != null)
                        waypointMapCallback.locationChanged(wpe);
                    if(getActivity() != null) {
                        // A WaypointPickerActivity host is notified directly, in addition to the
                        // callback.
                        if(getActivity() instanceof WaypointPickerActivity) {
                            WaypointPickerActivity wpa = (WaypointPickerActivity)getActivity();
                            wpa.locationChanged(wpe);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Builds the first spinner contents from the list as loaded; later changes to the list
        // rebuild it through setSpinnerAdapter.
        String[] aTypes = arlWpe.getWaypointTypesAsStringArray(getContext());
        setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);

        return v;
    }

    /**
     * Replaces the spinner's adapter with a new one built from list on every call, using the
     * platform's simple spinner layouts.
     */
    public void setSpinnerAdapter(Context context, String[] list, Spinner mSpinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    public WaypointRuntimeData getWrd() {
        return wrd;
    }

    /**
     * Focused waypoint type. It decides where a header click moves the camera, whether new fixes
     * move the camera, which position field a finished drag updates, and whether a spinner
     * selection counts as a change.
     */
    WAYPOINT_TYPE waypointType = WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT;


    /**
     * Shows st as a short toast only while the GPS debugging setting is on.
     */
    private void showDbgInfo(String st) {
        if(wrd.wsp.isUseGPSDebugging())
            Toast.makeText(getContext(), st, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When GPS use is off the map is never requested, so onMapReady and the location client
        // never run and mGoogleMap stays null.
        if(wrd.wsp.isUseGPS()) {
            mFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        // Without fine or coarse permission, only a permission request is made; listeners, the
        // context menu and the client are set up only on the granted path.
        mGoogleMap = gMap;

        // Turn on the My Location layer and the related control on the map.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.requestLocationPermissionIfNeeded(getActivity());
        }
        else {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnMapLongClickListener(this);
            mGoogleMap.setOnMarkerClickListener(this);
            mGoogleMap.setOnInfoWindowLongClickListener(this);
            mGoogleMap.setOnMarkerDragListener(this);
            // Registering the root view is what lets openContextMenu, called from the long-press
            // handlers, show the menu built in onCreateContextMenu.
            registerForContextMenu(getView());

            // The connection is asynchronous; onConnected or onConnectionFailed follows.
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    /**
     * The client and its location updates end with the view; onMapReady builds a new client for
     * the next view.
     */
    @Override
    public void onDestroyView() {
        // Updates are removed only from a connected client, and mGoogleApiClient is left set; the
        // next view's onMapReady replaces it.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    /**
     * Creates a {@link GoogleApiClient} with the location services.
     */

    protected synchronized void buildGoogleApiClient() {
        // Adds this fragment as both connection listener and failure listener and adds only the
        // location services API.
        showDbgInfo("buildGoogleApiClient");

        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    //=== Google Map Api ===========================================
    @Override
    public void onConnected(Bundle bundle) {
        // Checks permission again because it can change between onMapReady and the connection;
        // without it, no markers are drawn and no updates are requested.
        showDbgInfo("onConnected");

        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            PermissionManager.requestLocationPermissionIfNeeded(getActivity());
        }
        else {
            // All marker info windows are rendered by WaypointInfoWindowAdapter from here on.
            mGoogleMap.setInfoWindowAdapter(new WaypointInfoWindowAdapter(getContext()));
            geofenceManager = new GeofenceManagerNG(wrd, getActivity(), null);
            // getLastLocation can return null when no fix is known yet; the current marker then
            // first appears with the first onLocationChanged.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Date date = new Date();
                latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                finalLatLng = latLng;
                String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), mLastLocation);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hueCurrent));
                markerOptions.title(getString(R.string.lbl_current_waypoint));
                // The snippet has an address line, then "date - time" of this moment.
                markerOptions.snippet(locationAddress + "\n" + DateManager.formatDate(date) + " - " + DateManager.formatTime(date));
                markerFinal = mGoogleMap.addMarker(markerOptions);
                markerFinal.showInfoWindow();

                //(waypointType, waypointId, name, lat, lng, rad)
                arlWpe.putWpe(new WaypointEntryExt(WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT, -1, locationAddress, mLastLocation.getLatitude(), mLastLocation.getLongitude(), mLastLocation.getAccuracy()));
                String[] aTypes = arlWpe.getWaypointTypesAsStringArray(getContext());
                // putWpe can add a current entry, so the spinner is rebuilt to keep positions in
                // step with list indices.
                setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);
                if(waypointMapCallback != null)
                    waypointMapCallback.updateWpe(arlWpe);

                animateCamera(latLng);
            }

            // A start/end entry shows one time span starting and ending now.
            WaypointEntryExt wpeStartEnd = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_END_WAYPOINT);

            // Id -1 marks an entry with no stored waypoint, and such entries get no marker; the
            // same test guards every type below.
            if(wpeStartEnd != null && wpeStartEnd.waypointId != -1) {
                Date dateStart = new Date();
                Date dateEnd = new Date();

                markerStartEnd = addMarkerToMap(dateStart, dateEnd, wpeStartEnd, markerStartEnd, circleStartEnd, getString(R.string.lbl_start_end_waypoint), hueStart);
                circleStartEnd = addCircle(circleStartEnd, wpeStartEnd);
                startEndLatLng = new LatLng(wpeStartEnd.lat, wpeStartEnd.lng);
                // Each drawn type moves the camera in the order start/end, start, end, selected,
                // so the last one drawn decides where the camera ends up.
                animateCamera(startEndLatLng);

                if(waypointMapCallback != null)
                    waypointMapCallback.locationChanged(wpeStartEnd);
            }

            WaypointEntryExt wpeStart = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_WAYPOINT);
            WaypointEntryExt wpeEnd = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_END_WAYPOINT);

            // When an end entry shares the start's id, the start marker is titled start/end and
            // the end branch below skips it.
            if(wpeStart != null) {
                // Example: start id 7 and end id 7 give one start marker titled start/end; start
                // id 7 and end id 9 give a start marker and a separate end marker.
                if(wpeStart.waypointId != -1) {
                    Date dateStart = new Date();
                    markerStart = addMarkerToMap(dateStart, wpeStart, markerStart, circleStart, (wpeEnd != null && wpeStart.waypointId == wpeEnd.waypointId) ? getString(R.string.lbl_start_end_waypoint) : getString(R.string.lbl_start_waypoint), hueStart);
                    circleStart = addCircle(circleStart, wpeStart);
                    startLatLng = new LatLng(wpeStart.lat, wpeStart.lng);
                    animateCamera(startLatLng);

                    if(waypointMapCallback != null)
                        waypointMapCallback.locationChanged(wpeStart);
                }
            }

            if(wpeEnd != null) {
                // The end marker is drawn when the end entry is stored and either no start entry
                // exists or the start has a different id.
                if(wpeEnd.waypointId != -1 && ((wpeStart != null && wpeStart.waypointId != wpeEnd.waypointId) || wpeStart == null)) {

                    Date dateEnd = new Date();
                    markerEnd = addMarkerToMap(dateEnd, wpeEnd, markerEnd, circleEnd, getString(R.string.lbl_end_waypoint), hueEnd);
                    circleEnd = addCircle(circleEnd, wpeEnd);
                    endLatLng = new LatLng(wpeEnd.lat, wpeEnd.lng);
                    animateCamera(endLatLng);

                    if(waypointMapCallback != null)
                        waypointMapCallback.locationChanged(wpeEnd);
                }
            }

            WaypointEntryExt wpeSelected = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT);

            if(wpeSelected != null) {
                if(wpeSelected.waypointId != -1) {
                    // A stored selected waypoint takes the focus and becomes the default target of
                    // the radius dialog.
                    waypointType = WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT;
                    markerWpe = addMarkerToMap(new Date(), wpeSelected, markerWpe, circleWpe, getString(R.string.lbl_selected_waypoint), hueSelected);
                    markerContextMenu = markerWpe;
                    circleWpe = addCircle(circleWpe, wpeSelected);
                    animateCamera(new LatLng(wpeSelected.lat, wpeSelected.lng));
                    selLatLng = new LatLng(wpeSelected.lat, wpeSelected.lng);

                    if (waypointMapCallback != null)
                        waypointMapCallback.locationChanged(wpeSelected);
                }
            }

            // Asks for a fix every 5 seconds, at most every 3 seconds, with balanced power and
            // accuracy and a minimum move of 0.1 m; each fix reaches onLocationChanged.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setSmallestDisplacement(0.1F);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Centers the camera on latLng and never zooms out below the default. Example: with a default
     * zoom of 15, a map at zoom 17 stays at 17 and a map at zoom 10 goes to 15.
     */
    private void animateCamera(LatLng latLng) {
        // A type without a position (no fix yet, no marker) leaves the camera where it is.
        if(latLng == null)
            return;

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(mGoogleMap.getCameraPosition().zoom > wrd.wsp.getMapDefaultZoomFactor() ? mGoogleMap.getCameraPosition().zoom : wrd.wsp.getMapDefaultZoomFactor()).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Passes no end date, so the snippet shows a single time with no " to" part.
     */
    public Marker addMarkerToMap(Date date, WaypointEntry wpe, Marker marker, Circle circle, String title, float hue) {
        return addMarkerToMap(date, null, wpe, marker, circle, title, hue);
    }

    /**
     * Draws a non-draggable marker and returns it; callers must store the result, because removing
     * the old marker here does not clear their field. The snippet is built as "address", then
     * "date - start[ to end]", then, when the waypoint belongs to a project, "project (client)"
     * and a geofence active or not active line.
     */
    public Marker addMarkerToMap(Date dateStart, Date dateEnd, WaypointEntry wpe, Marker marker, Circle circle, String title, float hue) {
        Location location = new Location("");
        location.setLatitude(wpe.lat);
        location.setLongitude(wpe.lng);
        // The address is looked up from the coordinates through GeoMapHelper, using a Location
        // with an empty provider name that only carries the coordinates.
        String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), location);

        if(marker != null)
            marker.remove();

        String clientProject = "";
        boolean bGeofence = false;
        // The project is looked up by waypoint id; an entry with no project gets only the address
        // and time lines.
        ProjectEntry projectEntry = wrd.wbd.getProjectByWaypointId(wpe.waypointId);
        if (projectEntry != null) {
            bGeofence = projectEntry.enableGeofencing;
            ClientEntry clientEntry = wrd.wbd.getClientByProjectId(projectEntry.projectId);
            if (clientEntry != null)
                clientProject = projectEntry.project + " (" + clientEntry.client + ")";
            else
                clientProject = projectEntry.project;
        }

        LatLng latLng = new LatLng(wpe.lat, wpe.lng);
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(hue)).position(latLng).title(title).draggable(false)
                .snippet(locationAddress + "\n" + DateManager.formatDate(dateStart) + " - " + DateManager.formatTime(dateStart) + (dateEnd != null ? " to " + DateManager.formatTime(dateEnd) : "") + (clientProject.equals("") ? "" : "\n" + clientProject + "\n" + (bGeofence ? getString(R.string.lblGeofenceActive) : getString(R.string.lblGeofenceNotActive))));

        marker = mGoogleMap.addMarker(markerOptions);
        marker.showInfoWindow();

        return marker;
    }

    /**
     * The project is looked up from the arlWpe entry of selMarker, not from the marker, so the
     * marker passed must be selMarker. Nothing changes when arlWpe holds no entry for it.
     */
    public void updateSnippet(Marker marker, LatLng latLng, Date date) {
        String clientProject = "";
        boolean bGeofence = false;
        // getSelWpeExt compares selMarker's id against each drawn marker, so selMarker must be set
        // whenever any such marker exists.
        WaypointEntry wpeSel = getSelWpeExt();

        if(wpeSel != null) {
            ProjectEntry projectEntry = wrd.wbd.getProjectByWaypointId(wpeSel.waypointId);
            if (projectEntry != null) {
                bGeofence = projectEntry.enableGeofencing;
                ClientEntry clientEntry = wrd.wbd.getClientByProjectId(projectEntry.projectId);
                if (clientEntry != null)
                    clientProject = projectEntry.project + " (" + clientEntry.client + ")";
                else
                    clientProject = projectEntry.project;
            }

            String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), latLng.latitude, latLng.longitude);

            // The info window is hidden and reopened so that the new snippet shows at once.
            marker.hideInfoWindow();
            marker.setSnippet(locationAddress + "\n" + DateManager.formatDate(date) + " - " + DateManager.formatTime(date) + (clientProject.equals("") ? "" : "\n" + clientProject + "\n" + (bGeofence ? getString(R.string.lblGeofenceActive) : getString(R.string.lblGeofenceNotActive))));
            marker.showInfoWindow();
        }
    }

    /**
     * Replaces the old circle with one centered on the entry; a radius that is zero or negative
     * becomes 0, so a radius of -1 gives an empty circle. The fill is a translucent blue with a 2
     * px blue outline.
     */
    private Circle addCircle(Circle circle, WaypointEntryExt wpe) {
        if(circle != null)
            circle.remove();

        CircleOptions circleOptions = new CircleOptions().center(new LatLng(wpe.lat, wpe.lng)).radius((wpe.rad > 0) ? wpe.rad : 0).fillColor(0x250000ff).strokeColor(Color.BLUE).strokeWidth(2f);

        return mGoogleMap.addCircle(circleOptions);
    }

    /*
    * Implementation of {@link GoogleApiClient.ConnectionCallbacks}.
    *
    * Called by Location Services if the connection to the location client
    * is suspended.
    */
    @Override
    public void onConnectionSuspended(int i) {
        showDbgInfo("onConnectionSuspended");
    }

    /*
    * Implementation of {@link GoogleApiClient.OnConnectionFailedListener}.
    *
    * Called by Location Services if the attempt to Location Services fails.
    */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showDbgInfo("onConnectionFailed");
    }

    /*
    * Implementation of {@link com.google.android.gms.location.LocationListener}.
    */
    @Override
    public void onLocationChanged(Location location) {
        // Stop further updates unless auto refresh is enabled
        if(!wrd.wsp.isMapAutoRefreshCurrentLocation())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        // A fix that arrives after the fragment has left its activity only stops further updates.
        if (getActivity() != null) {

            String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), location);

            // The new marker keeps the old marker's info-window state; if there was no old marker,
            // initial decides.
            boolean bShowInfo = initial;

            if(markerFinal != null) {
                bShowInfo = markerFinal.isInfoWindowShown();
                markerFinal.remove();
            }

            finalLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            Date date = new Date();
            // This redraw sets no icon, so after the first fix the current marker uses the map's
            // default marker icon rather than hueCurrent.
            MarkerOptions markerOptions = new MarkerOptions().position(finalLatLng).title(getString(R.string.lbl_current_waypoint)).snippet(locationAddress + "\n" + DateManager.formatDate(date) + " - " + DateManager.formatTime(date));
            markerFinal = mGoogleMap.addMarker(markerOptions);

            if(bShowInfo)
                markerFinal.showInfoWindow();

            showDbgInfo(getString(R.string.lbl_location_changed));

            // The spinner is rebuilt only when putWpe made the list grow, that is, on the first
            // current entry; later fixes change the list size neither way and keep the spinner as
            // it is.
            int nRef = arlWpe.size();
            arlWpe.putWpe(new WaypointEntryExt(WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT, -1, locationAddress, location.getLatitude(), location.getLongitude(), location.getAccuracy()));
            if (nRef != arlWpe.size()) {
                String[] aTypes = arlWpe.getWaypointTypesAsStringArray(getContext());
                setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);
            }

            // The camera follows new fixes only while the current location has focus.
            if(waypointType == WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT) {
                WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT);
                if(wpe != null)
                    animateCamera(new LatLng(wpe.lat, wpe.lng));
            }

            // The host receives the whole list after each fix, including the new current entry.
            if(waypointMapCallback != null)
                waypointMapCallback.updateWpe(arlWpe);
        }
        else {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * The two data objects travel in the argument bundle, while the callback is set directly on
     * the new instance.
     */
    public static WaypointMapFragment newInstance(WaypointRuntimeData wrd, WaypointEntryExtList arlWpe, WaypointMapCallback waypointMapCallback) {
        WaypointMapFragment f = new WaypointMapFragment();

        // Supply runtime data and waypoint list as arguments.
        Bundle b = new Bundle();
        b.putSerializable("wrd", wrd);
        b.putSerializable("arlWpe", arlWpe);
        f.setArguments(b);

        f.waypointMapCallback = waypointMapCallback;

        return f;
    }

    /**
     * Stores wpe and rebuilds the spinner, then redraws the marker and circle for the editor's
     * row type 1 (start) or 3 (end) using the time from tse. Any other type only updates the list.
     * If wpe or tse is null, the old marker and circle are removed and nothing replaces them.
     */
    public void waypointSelected(WaypointEntryExt wpe, int type, TimesheetEntry tse)  {
        // The spinner is rebuilt on every call because putWpe may add a new type.
        arlWpe.putWpe(wpe);

        String[] aTypes = arlWpe.getWaypointTypesAsStringArray(getContext());
        setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);


        // The type constants come from the timesheet editor's row types, where TYPE_TIME_FROM is a
        // start row and TYPE_TIME_TO an end row.
        if(type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
            if(markerStart != null)
                markerStart.remove();
            if(circleStart != null)
                circleStart.remove();

            if(wpe != null && tse != null) {
                // The marker shows the timesheet entry's start time instead of the current time.
                markerStart = addMarkerToMap(tse.startTime, wpe, markerStart, circleStart, getString(R.string.lbl_start_waypoint), hueStart);
                circleStart = addCircle(circleStart, wpe);
                startLatLng = new LatLng(wpe.lat, wpe.lng);
                animateCamera(startLatLng);
            }
        }
        else if(type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
            if(markerEnd != null)
                markerEnd.remove();
            if(circleEnd != null)
                circleEnd.remove();

            if(wpe != null && tse != null) {
                // The end marker shows the timesheet entry's end time.
                markerEnd = addMarkerToMap(tse.endTime, wpe, markerEnd, circleEnd, getString(R.string.lbl_end_waypoint), hueEnd);
                circleEnd = addCircle(circleEnd, wpe);
                endLatLng = new LatLng(wpe.lat, wpe.lng);
                animateCamera(endLatLng);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each type keeps its own LatLng field, updated by onConnected, waypointSelected and by
        // marker drags.
        if(view == llHeader) {
            if (waypointType == WAYPOINT_TYPE.TYPE_START_WAYPOINT)
                animateCamera(startLatLng);
            else if (waypointType == WAYPOINT_TYPE.TYPE_START_END_WAYPOINT)
                animateCamera(startEndLatLng);
            else if (waypointType == WAYPOINT_TYPE.TYPE_END_WAYPOINT)
                animateCamera(endLatLng);
            else if (waypointType == WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT)
                animateCamera(finalLatLng);
            else if (waypointType == WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT)
                animateCamera(customLatLng);
            else if (waypointType == WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT)
                animateCamera(selLatLng);
        }
        else if(view == cmdSetFence) {
            // Fence changes need a connected client; without one, only a debug toast is shown.
            if (!mGoogleApiClient.isConnected()) {
                showDbgInfo(getString(R.string.not_connected));
                return;
            }
            // Fences come from GeofenceManagerNG, created in onConnected with the runtime data.
            geofenceManager.addFences();

        }
        else if(view == cmdRemoveFence) {
            if (!mGoogleApiClient.isConnected()) {
                showDbgInfo(getString(R.string.not_connected));
                return;
            }

            geofenceManager.removeFences();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids are the array indices, and onContextItemSelected reads them as positions in the
        // same array. Type 0 uses the base array, type 1 the info-window array with labels 1 to 3
        // swapped to reflect the current state, and type 2 the array for the current-location
        // marker.
        String menuItems[] = getResources().getStringArray(R.array.contextmenu_waypoint_map);

        if(contextMenuType == 1) {
            menuItems = getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window);
            // onInfoWindowLongClick set selMarker to the long-pressed marker; this maps it to the
            // matching marker field, or null for the current marker.
            selMarker = getSelMarker();

            // Label 1 toggles move mode, so it says "turn off" while the marker is draggable.
            if(selMarker != null && selMarker.isDraggable())
                menuItems[1] = getString(R.string.lbl_turn_off_move_mode);

            WaypointEntryExt wpeSel = getSelWpeExt();

            if(wpeSel != null) {
                ProjectEntry pe = wrd.wbd.getProjectByWaypointId(wpeSel.waypointId);

                if(pe != null) {
                    // Label 2 says "turn off" while the marker's project has geofencing on; a
                    // waypoint without a project keeps the default label.
                    if(pe.enableGeofencing)
                        menuItems[2] = getString(R.string.lbl_turn_off_geo_fence);
                }
            }

            // Label 3 reflects the auto-refresh setting for the current location.
            if(wrd.wsp.isMapAutoRefreshCurrentLocation())
                menuItems[3] = getString(R.string.lbl_turn_off_auto_refresh);
        }
        else if(contextMenuType == 2)
            menuItems = getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window_current);


        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }

        menu.setHeaderTitle(R.string.lbl_title_contextmenu_waypoint);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are read per contextMenuType. Type 0: 0 adds a custom waypoint, 1 restarts
        // location updates. Type 1: 0 radius, 1 move mode, 2 geofence, 3 auto refresh. Type 2: 0
        // saves the current location. The method always returns true, so every item counts as
        // handled.
        if(contextMenuType == 0) {
            if(item.getItemId() == 0) {
                // Add custom waypoint; customLatLng was set by onMapLongClick just before the menu opened.
                addCustomWaypoint();
            }
            else if(item.getItemId() == 1) {
                // Restarting updates needs either location permission and the mLocationRequest
                // built in onConnected.
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            }
        }
        else if(contextMenuType == 1) {
            if(item.getItemId() == 0) {
                NumberPickerDialog npd = new NumberPickerDialog(getContext(), this);
                npd.setTitle(getString(R.string.lbl_select_waypoint_radius));

                // The dialog opens at 10 when the marker matches no field or its type has no
                // entry; otherwise the radius is cut to an int, so 42.7 becomes 42.
                int value = 10;

                if(markerStart != null && markerContextMenu.getId().equals(markerStart.getId())) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_WAYPOINT);

                    if(wpe != null)
                        value = (int)wpe.rad;
                }
                else if(markerStartEnd != null && markerContextMenu.getId().equals(markerStartEnd.getId())) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_END_WAYPOINT);

                    if(wpe != null)
                        value = (int)wpe.rad;
                }
                else if(markerEnd != null && markerContextMenu.getId().equals(markerEnd.getId())) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_END_WAYPOINT);

                    if(wpe != null)
                        value = (int)wpe.rad;
                }
                else if(markerCustom != null && markerContextMenu.getId().equals(markerCustom.getId())) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT);

                    if(wpe != null)
                        value = (int)wpe.rad;
                }
                else if(markerWpe != null && markerContextMenu.getId().equals(markerWpe.getId())) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT);

                    if(wpe != null)
                        value = (int)wpe.rad;
                }
                npd.setValue(value);
                // The chosen number comes back through numberSelected, which finds the target
                // through markerContextMenu.
                npd.show();
            }
            else if(item.getItemId() == 1) {
                selMarker = getSelMarker();
                if(selMarker != null) {
                    // Flips move mode; when a drag ends, onMarkerDragEnd asks whether to save the
                    // new position.
                    selMarker.setDraggable(!selMarker.isDraggable());
                }
            }
            else if(item.getItemId() == 2) {
                WaypointEntryExt wpeSel = getSelWpeExt();

                if(wpeSel != null) {
                    ProjectEntry pe = wrd.wbd.getProjectByWaypointId(wpeSel.waypointId);

                    if(pe != null) {
                        // The flag is flipped and saved on the device first, and the snippet is
                        // rebuilt from it; the server update follows only when the project has a
                        // client.
                        pe.enableGeofencing = !pe.enableGeofencing;
                        WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
                        selMarker = getSelMarker();
                        if(selMarker != null)
                            updateSnippet(selMarker, selMarker.getPosition(), new Date());

                        ClientEntry ce = wrd.wbd.getClientByProjectId(pe.projectId);

                        if(ce != null) {
                            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_wait_saving));
                            // Sends the client id, the project config id, the project's id and
                            // name, the geofence flag as "1" or "0", and its waypoint and workcode
                            // ids; doneUpdateConfigProject or onExceptionUpdateConfigProject
                            // closes the dialog.
                            aup = new AsyncUpdateConfigProject(getActivity(), this, wrd, Integer.toString(ce.clientId), Constants.WP_CONFIGID_PROJECT, Integer.toString(pe.projectId), pe.project, (pe.enableGeofencing ? "1" : "0"), Integer.toString(pe.waypointId), Integer.toString(pe.workcodeId));
                            aup.execute();
                        }
                    }
                }
            }
            else if(item.getItemId() == 3) {
                // Turning auto refresh on requests updates again and turning it off removes them;
                // with it off, onLocationChanged also stops updates after one fix.
                wrd.wsp.setMapAutoRefreshCurrentLocation(!wrd.wsp.isMapAutoRefreshCurrentLocation());
                if(wrd.wsp.isMapAutoRefreshCurrentLocation())
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                else
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
        else if(contextMenuType == 2) {
            if(item.getItemId() == 0) {
                // Saves the current-location marker as a new waypoint: id "-1", its address as the
                // name, and radius 100. contextMenuType stays 2, so doneUpdateWaypoint stores the
                // result in its type 2 branch.
                progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
                String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), markerFinal.getPosition().latitude, markerFinal.getPosition().longitude);
                auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), "-1", locationAddress, Double.toString(markerFinal.getPosition().latitude), Double.toString(markerFinal.getPosition().longitude), Double.toString(100));
                auwp.execute();
            }
        }

        return true;
    }

    /**
     * Marker that the context menu, save dialog and drag handlers act on; it is set by an
     * info-window long press, a drag start and a confirmed save.
     */
    Marker selMarker = null;

    /**
     * Maps selMarker to its arlWpe entry by marker id, checking start, end, start/end, selected
     * and then custom; the current marker or no match gives null.
     */
    private WaypointEntryExt getSelWpeExt() {
        if(markerStart != null && selMarker.getId().equals(markerStart.getId()))
            return arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_WAYPOINT);
        else if(markerEnd != null && selMarker.getId().equals(markerEnd.getId()))
            return arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_END_WAYPOINT);
        else if(markerStartEnd != null && selMarker.getId().equals(markerStartEnd.getId()))
            return arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_END_WAYPOINT);
        else if(markerWpe != null && selMarker.getId().equals(markerWpe.getId()))
            return arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT);
        else if(markerCustom != null && selMarker.getId().equals(markerCustom.getId()))
            return arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT);

        return null;
    }

    /**
     * Returns the marker field whose id matches selMarker, or null for the current marker or no
     * match.
     */
    private Marker getSelMarker() {
        if(markerStart != null && selMarker.getId().equals(markerStart.getId()))
            return markerStart;
        else if(markerStartEnd != null && selMarker.getId().equals(markerStartEnd.getId()))
            return markerStartEnd;
        else if(markerEnd != null && selMarker.getId().equals(markerEnd.getId()))
            return markerEnd;
        else if(markerWpe != null && selMarker.getId().equals(markerWpe.getId()))
            return markerWpe;
        else if(markerCustom != null && selMarker.getId().equals(markerCustom.getId()))
            return markerCustom;

        return null;
    }

    /**
     * Returns the circle stored with the marker; the custom and current markers have no branch, so
     * they get null.
     */
    private Circle getSelCircle(Marker marker) {
        if(markerStart != null && marker.getId().equals(markerStart.getId()))
            return circleStart;
        else if(markerStartEnd != null && marker.getId().equals(markerStartEnd.getId()))
            return circleStartEnd;
        else if(markerEnd != null && marker.getId().equals(markerEnd.getId()))
            return circleEnd;
        else if(markerWpe != null && marker.getId().equals(markerWpe.getId()))
            return circleWpe;

        return null;
    }

    @Override
    public void doneUpdateWaypoint() {
        // The branch is chosen by contextMenuType when the result arrives, not when the save
        // started. In every branch mResult is parsed as the server's waypoint id.
        if(contextMenuType == 2 && auwp != null) {
            if(auwp.nResult == Constants.WP_OK) {
                String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), markerFinal.getPosition().latitude, markerFinal.getPosition().longitude);
                // The new stored waypoint takes the current marker's position, its address as the
                // name and radius 100, and is saved on the device.
                WaypointEntry wpeNew = new WaypointEntry(Integer.parseInt(auwp.mResult), locationAddress, markerFinal.getPosition().latitude, markerFinal.getPosition().longitude, 100);
                wrd.wbd.waypoints.add(wpeNew);
                WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            }
        }
        else if(contextMenuType == 1 && auwp != null) {
            // Type 1 results come from radius saves in numberSelected, which follow a long press
            // that set selMarker to the edited marker.
            if (auwp.nResult == Constants.WP_OK) {
                selMarker = getSelMarker();
                WaypointEntryExt wpeSel = getSelWpeExt();
                String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), selMarker.getPosition().latitude, selMarker.getPosition().longitude);
                // A new (custom) waypoint is named by its address, a stored one keeps its name.
                WaypointEntry wpeNew = new WaypointEntry(Integer.parseInt(auwp.mResult), wpeSel.waypointId == -1 ? locationAddress : wpeSel.name, selMarker.getPosition().latitude, selMarker.getPosition().longitude, wpeSel.rad);

                // Replaces the stored waypoint with the entry's id and keeps its list position; a
                // new one is added, and its entry takes the server's id.
                int i = wrd.wbd.waypoints.indexOf(wrd.wbd.getWaypointById(wpeSel.waypointId));
                if(i == -1)
                    wrd.wbd.waypoints.add(wpeNew);
                else
                    wrd.wbd.waypoints.set(i, wpeNew);
                wpeSel.waypointId = wpeNew.waypointId;

                WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            }
        }
        else if(contextMenuType == 0 && auwp != null) {
            // A dragged marker's save; only the custom marker's circle did not follow the drag.
            if (auwp.nResult == Constants.WP_OK) {
                // The custom entry, which had id -1, is added to the stored list here and so also
                // lands in the stored waypoints.
                arlWpe.putWpe(wpeSelExt);
                // A new custom waypoint is added and takes the server's id; a stored one is replaced.
                int i = wrd.wbd.waypoints.indexOf(wrd.wbd.getWaypointById(wpeSelExt.waypointId));
                if(i == -1)
                    wrd.wbd.waypoints.add(wpeSelExt);
                else
                    wrd.wbd.waypoints.set(i, wpeSelExt);
                // The id is set after the entry enters the stored list; since that list holds the
                // same object, the stored waypoint also carries the server's id.
                wpeSelExt.waypointId = Integer.parseInt(auwp.mResult);

                WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
                // getSelCircle gave no circle for the custom marker, so its circle is redrawn at
                // the saved position.
                if(selMarker == markerCustom)
                    circleCustom = addCircle(circleCustom, arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT));
            }
        }

        // Runs for every branch, even when no branch matched; the toast reports ok or error from
        // auwp's result.
        progressDialog.cancel();
        ToastManager.showToast(getContext(), getString(auwp.nResult == Constants.WP_OK ? R.string.msg_saving_ok : R.string.msg_saving_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onExceptionUpdateWaypoint(Exception e) {
        // A failed save only closes the dialog; neither list changes.
        progressDialog.cancel();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A short tap stores the position first, so a yes in the dialog places the custom waypoint
        // there; the icon follows the theme.
        customLatLng = latLng;

        int nIcon = R.drawable.gps_64_w;

        if(!wrd.wsp.isDarkTheme())
            nIcon = R.drawable.gps_64;

        dlgCustomWaypoint = DialogManager.showYesNoDialog(getContext(), getString(R.string.lbl_custom_waypoint), getString(R.string.lbl_want_to_define_custom_waypoint), nIcon, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int result) {
        // Only a positive answer acts; any other answer from the save dialog changes no entry,
        // while the dragged marker stays where it was dropped.
        if(dialog == dlgSaveNewWp && result == DialogInterface.BUTTON_POSITIVE) {
            wpeSelExt = getSelWpeExt();
            selMarker = getSelMarker();

            if(wpeSelExt != null && selMarker != null) {
                progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_wait_saving));
                // A custom waypoint takes the address of its new position as its name, while a
                // stored one keeps its name.
                String loc = GeoMapHelper.getLocationFrom(getContext(), selMarker.getPosition().latitude, selMarker.getPosition().longitude);
                // wpeSelExt takes the new position before the upload but enters the lists only
                // when the upload succeeds. The custom waypoint is named by its address, a stored
                // one keeps its name.
                wpeSelExt.lat = selMarker.getPosition().latitude;
                wpeSelExt.lng = selMarker.getPosition().longitude;
                if(selMarker == markerCustom)
                    wpeSelExt.name = loc;
                // doneUpdateWaypoint reads a drag save's result in its branch for type 0.
                contextMenuType = 0;
                // Sends the user id, the entry's waypoint id (-1 for a new custom waypoint), name,
                // new coordinates and radius.
                auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpeSelExt.waypointId), wpeSelExt.name, Double.toString(selMarker.getPosition().latitude), Double.toString(selMarker.getPosition().longitude), Double.toString(wpeSelExt.rad));
                auwp.execute();
            }
        }
        else if(dialog == dlgCustomWaypoint && result == DialogInterface.BUTTON_POSITIVE) {
            addCustomWaypoint();
        }
    }

    /** Places the custom waypoint at customLatLng: its entry, marker and circle. */
    private void addCustomWaypoint() {
        if(markerCustom != null)
            markerCustom.remove();

        String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), customLatLng.latitude, customLatLng.longitude);
        // The custom entry starts with id -1, its address as name and radius 100, and putWpe
        // stores it under the custom type.
        WaypointEntryExt wpeCustom = new WaypointEntryExt(WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT, -1, locationAddress, customLatLng.latitude, customLatLng.longitude, 100);
        arlWpe.putWpe(wpeCustom);
        Date date = new Date();
        // Unlike the markers drawn by addMarkerToMap, the custom marker can be dragged at once.
        MarkerOptions markerOptions = new MarkerOptions().position(customLatLng).title(getString(R.string.lbl_custom_waypoint)).snippet(locationAddress + "\n" + DateManager.formatDate(date) + " - " + DateManager.formatTime(date)).icon(BitmapDescriptorFactory.defaultMarker(hueCustom)).draggable(true);
        markerCustom = mGoogleMap.addMarker(markerOptions);
        markerCustom.showInfoWindow();

        circleCustom = addCircle(circleCustom, wpeCustom);
        circleCustom.setRadius(100);
        animateCamera(customLatLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The focus type is chosen by marker id; any marker that matches no field, such as the
        // current marker, counts as the current location.
        LatLng loc = marker.getPosition();

        animateCamera(loc);

        if(markerCustom != null && marker.getId().equals(markerCustom.getId()))
            waypointType = WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT;
        else if(markerWpe != null && marker.getId().equals(markerWpe.getId()))
            waypointType = WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT;
        else if(markerStart != null && marker.getId().equals(markerStart.getId()))
            waypointType = WAYPOINT_TYPE.TYPE_START_WAYPOINT;
        else if(markerStartEnd != null && marker.getId().equals(markerStartEnd.getId()))
            waypointType = WAYPOINT_TYPE.TYPE_START_END_WAYPOINT;
        else if(markerEnd != null && marker.getId().equals(markerEnd.getId()))
            waypointType = WAYPOINT_TYPE.TYPE_END_WAYPOINT;
        else
            waypointType = WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT;

        // The first list entry of that type selects the spinner and is reported to the host, but
        // only when the spinner has that many items.
        for(int i = 0; i < arlWpe.size(); i++) {
            if(arlWpe.get(i).waypointType == waypointType) {
                if(cmbWaypointType.getCount() > i) {
                    cmbWaypointType.setSelection(i);
                    if(waypointMapCallback != null)
                        waypointMapCallback.locationChanged(arlWpe.get(i));
                }
                break;
            }
        }

        // Toggles the info window, then returns false so the map's default marker-click handling
        // also runs.
        if (marker.isInfoWindowShown())
            marker.hideInfoWindow();
        else
            marker.showInfoWindow();
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press within 0.001 degrees of the current marker in both latitude and longitude,
        // about 111 m north to south, only shows a toast. Example: a marker at 47.0000 and a press
        // at 47.0008 are within range.
        if(markerFinal != null && Math.abs(markerFinal.getPosition().latitude - latLng.latitude) < 0.001 && Math.abs(markerFinal.getPosition().longitude - latLng.longitude) < 0.001) {
            ToastManager.showToast(getContext(), "got clicked");
        }
        else {
            // The menu type is set before the menu opens, because onCreateContextMenu reads it to
            // choose the items.
            customLatLng = latLng;
            contextMenuType = 0;

            getActivity().openContextMenu(getView());
        }
    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {
        // A long press on the current marker's info window selects menu type 2 and any other
        // marker type 1. Both selMarker and markerContextMenu point to the pressed marker.
        if(markerFinal != null && marker.getId().equals(markerFinal.getId()))
            contextMenuType = 2;
        else
            contextMenuType = 1;
        markerContextMenu = marker;
        selMarker = marker;
        getActivity().openContextMenu(getView());
    }

    /**
     * Replaces every arlWpe entry of the given type, then resizes the circle of that type; custom
     * and current entries only update the list. The circle of that type must already exist.
     */
    public void updateRadius(WaypointEntryExt wpe) {
        for(int i = 0; i < arlWpe.size(); i++)
            if(arlWpe.get(i).waypointType == wpe.waypointType)
                arlWpe.set(i, wpe);

        if(wpe.waypointType == WAYPOINT_TYPE.TYPE_START_END_WAYPOINT)
            circleStartEnd.setRadius(wpe.rad);
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_START_WAYPOINT)
           circleStart.setRadius(wpe.rad);
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_END_WAYPOINT)
            circleEnd.setRadius(wpe.rad);
        else if(wpe.waypointType == WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT)
            circleWpe.setRadius(wpe.rad);
    }

    @Override
    public void numberSelected(int number) {
        // Finds the target through markerContextMenu; each branch resizes the circle, stores the
        // radius in the entry, notifies the host and starts a save. contextMenuType is still 1, so
        // doneUpdateWaypoint handles the result in its type 1 branch.
        if(markerStart != null && markerContextMenu.getId().equals(markerStart.getId())) {
            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
            circleStart.setRadius(number);
            WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_WAYPOINT);
            wpe.rad = number;
            if(waypointMapCallback != null)
                waypointMapCallback.updateRadius(wpe);

            // The basic data is saved on the device before the upload; only the custom branch also
            // copies the radius into the stored waypoint with the same id.
            WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpe.waypointId), wpe.name, Double.toString(wpe.lat), Double.toString(wpe.lng), Double.toString(wpe.rad));
            auwp.execute();
        }
        else if(markerStartEnd != null && markerContextMenu.getId().equals(markerStartEnd.getId())) {
            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
            circleStartEnd.setRadius(number);
            WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_START_END_WAYPOINT);
            wpe.rad = number;
            if(waypointMapCallback != null)
                waypointMapCallback.updateRadius(wpe);

            WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpe.waypointId), wpe.name, Double.toString(wpe.lat), Double.toString(wpe.lng), Double.toString(wpe.rad));
            auwp.execute();
        }
        else if(markerEnd != null && markerContextMenu.getId().equals(markerEnd.getId())) {
            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
            circleEnd.setRadius(number);
            WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_END_WAYPOINT);
            wpe.rad = number;
            if(waypointMapCallback != null)
                waypointMapCallback.updateRadius(wpe);

            WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpe.waypointId), wpe.name, Double.toString(wpe.lat), Double.toString(wpe.lng), Double.toString(wpe.rad));
            auwp.execute();
        }
        else if(markerCustom != null && markerContextMenu.getId().equals(markerCustom.getId())) {
            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
            circleCustom.setRadius(number);
            WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_CUSTOM_WAYPOINT);
            wpe.rad = number;
            if(waypointMapCallback != null)
                waypointMapCallback.updateRadius(wpe);

            // The first stored waypoint with the same id takes the new radius; a new custom
            // waypoint with id -1 matches only a stored entry that also has id -1.
            for(int i = 0; i < wrd.wbd.waypoints.size(); i++) {
                if(wrd.wbd.waypoints.get(i).waypointId == wpe.waypointId) {
                    wrd.wbd.waypoints.get(i).rad = number;
                    break;
                }
            }

            WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpe.waypointId), wpe.name, Double.toString(wpe.lat), Double.toString(wpe.lng), Double.toString(wpe.rad));
            auwp.execute();
        }
        else if(markerWpe != null && markerContextMenu.getId().equals(markerWpe.getId())) {
            progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_saving_waypoint));
            circleWpe.setRadius(number);
            WaypointEntryExt wpe = arlWpe.getWpeByType(WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT);
            wpe.rad = number;
            if(waypointMapCallback != null)
                waypointMapCallback.updateRadius(wpe);

            // This branch uploads without saving the basic data on the device first.
            auwp = new AsyncUpdateWaypoint2(getActivity(), this, wrd, Integer.toString(wrd.wld.userID), Integer.toString(wpe.waypointId), wpe.name, Double.toString(wpe.lat), Double.toString(wpe.lng), Double.toString(wpe.rad));
            auwp.execute();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Remembers the dragged marker for the save dialog and doneUpdateWaypoint, and picks the
        // circle to move along with it.
        selMarker = marker;
        circleDrag = getSelCircle(marker);

        if(circleDrag != null)
            circleDrag.setCenter(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if(circleDrag != null) {
            circleDrag.setCenter(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The final position re-centers the dragged circle and goes into the snippet and the
        // camera.
        LatLng position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        if(circleDrag != null)
            circleDrag.setCenter(position);

        Date date = new Date();

        String clientProject = "";
        boolean bGeofence = false;
        ProjectEntry projectEntry = null;

        if (projectEntry != null) {
            bGeofence = projectEntry.enableGeofencing;
            ClientEntry clientEntry = wrd.wbd.getClientByProjectId(projectEntry.projectId);
            if (clientEntry != null)
                clientProject = projectEntry.project + " (" + clientEntry.client + ")";
            else
                clientProject = projectEntry.project;
        }

        // The rebuilt snippet shows the address of the drop point and the current date and time.
        String locationAddress = GeoMapHelper.getLocationFrom(getActivity().getApplicationContext(), position.latitude, position.longitude);

        marker.hideInfoWindow();
        marker.setSnippet(locationAddress + "\n" + DateManager.formatDate(date) + " - " + DateManager.formatTime(date) + (clientProject.equals("") ? "" : "\n" + clientProject + "\n" + (bGeofence ? getString(R.string.lblGeofenceActive) : getString(R.string.lblGeofenceNotActive))));
        marker.showInfoWindow();

        // The position field updated belongs to the focused waypointType, which a tap on the
        // marker sets, not necessarily to the dragged marker.
        if(waypointType == WAYPOINT_TYPE.TYPE_START_WAYPOINT)
            startLatLng = position;
        else if(waypointType == WAYPOINT_TYPE.TYPE_START_END_WAYPOINT)
            startEndLatLng = position;
        else if(waypointType == WAYPOINT_TYPE.TYPE_END_WAYPOINT)
            endLatLng = position;
        else if(waypointType == WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT)
            selLatLng = position;

        animateCamera(position);

        int nIcon = R.drawable.save_w;

        if(!wrd.wsp.isDarkTheme())
            nIcon = R.drawable.save;

        // The yes/no/cancel answer comes back in onClick(DialogInterface), which saves on yes.
        dlgSaveNewWp = DialogManager.showYesNoCancelDialog(getContext(), getString(R.string.lbl_save), getString(R.string.lbl_do_you_want_save_new_waypoint_position), nIcon, this);
    }

    @Override
    public void doneUpdateConfigProject() {
        // Closes the dialog shown when the geofence change started; the project flag was already
        // saved on the device.
        progressDialog.cancel();
    }

    @Override
    public void onExceptionUpdateConfigProject(Exception e) {
        // A failed project update only closes the dialog; the project flag stays as already saved
        // on the device.
        progressDialog.cancel();
    }
}
