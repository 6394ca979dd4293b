package ch.melravik.android.waypointng.activities.waypoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the waypoint markers: the title above the whole snippet, whose lines (address,
 * date and time, project and geofence state) the map fragment separates with "\n". The map's
 * default window would show the snippet on one line.
 */
public class WaypointInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public WaypointInfoWindowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null keeps the map's own window frame around getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_waypoint_info_window, null);
        ((TextView) v.findViewById(R.id.txtInfoTitle)).setText(marker.getTitle());
        ((TextView) v.findViewById(R.id.txtInfoSnippet)).setText(marker.getSnippet());
        return v;
    }
}
