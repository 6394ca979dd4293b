/*
 * Stand-in for Play services' GoogleMap. It draws no map: it keeps the markers, circles, camera
 * and listeners, shows the open info window (made by the InfoWindowAdapter, or title and snippet)
 * on the plain view of its SupportMapFragment, and turns touches on that view into the map's
 * events through a Web Mercator projection around the camera target: a tap on a marker (within
 * 24 dp) is a marker click, elsewhere a map click; a long press on a draggable marker starts a
 * drag that follows the finger, elsewhere it is a map long click; a long press on the info window
 * is an info window long click.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapSurface view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private int nextMarkerId = 0;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private Marker dragMarker;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapSurface view) {
        this.view = view;
    }

    /**
     * Only remembered: the stand-in draws no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, this);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this);
        circles.add(circle);
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The camera is at the new position at once.
     */
    public void animateCamera(CameraUpdate update) {
        // The zoom is also not clamped to a minimum or maximum, as the real map does.
        camera = update.position;
    }

    // ---- called by Marker and Circle ----

    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            // A contents view is shown as the whole window here, whereas the Maps SDK places it
            // inside its default info window frame and background.
            if (window == null)
                window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            LinearLayout frame = new LinearLayout(view.getContext());
            frame.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            TextView snippet = new TextView(view.getContext());
            snippet.setText(marker.getSnippet());
            snippet.setSingleLine(true);
            frame.addView(title);
            frame.addView(snippet);
            window = frame;
        }
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (infoWindowLongClickListener != null)
                    infoWindowLongClickListener.onInfoWindowLongClick(marker);
                return true;
            }
        });
        infoWindowMarker = marker;
        view.showInfoWindow(window);
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            view.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    public void removeCircle(Circle circle) {
        circles.remove(circle);
    }

    // ---- touches on the view ----

    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // The default for a click the listener does not consume: centre on the marker and
            // open its info window.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                camera = new CameraPosition(marker.getPosition(), camera.zoom);
                marker.showInfoWindow();
            }
        } else {
            if (infoWindowMarker != null)
                hideInfoWindow(infoWindowMarker);
            if (mapClickListener != null)
                mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void onLongPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            dragMarker = marker;
            if (markerDragListener != null)
                markerDragListener.onMarkerDragStart(marker);
        } else if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(fromScreen(x, y));
        }
    }

    boolean isDragging() {
        return dragMarker != null;
    }

    void onDrag(float x, float y, boolean end) {
        Marker marker = dragMarker;
        marker.setPosition(fromScreen(x, y));
        if (end)
            dragMarker = null;
        if (markerDragListener != null) {
            if (end)
                markerDragListener.onMarkerDragEnd(marker);
            else
                markerDragListener.onMarkerDrag(marker);
        }
    }

    private Marker markerAt(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        Marker nearest = null;
        double best = 24 * density;
        for (Marker marker : markers) {
            double[] p = toScreen(marker.getPosition());
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        return nearest;
    }

    /**
     * Pixels for the whole world at the camera's zoom.
     */
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private double[] toScreen(LatLng point) {
        double world = worldSize();
        // Longitudes are not wrapped, so the world does not repeat sideways as on the real map,
        // and a point across the antimeridian from the camera target lands off screen.
        double x = view.getWidth() / 2.0 + (point.longitude - camera.target.longitude) / 360.0 * world;
        double y = view.getHeight() / 2.0 + (mercatorY(camera.target.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * world;
        return new double[] {x, y};
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double lng = camera.target.longitude + (x - view.getWidth() / 2.0) / world * 360.0;
        double m = mercatorY(camera.target.latitude) - (y - view.getHeight() / 2.0) / world * 2 * Math.PI;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(m)) - Math.PI / 2), lng);
    }
}
