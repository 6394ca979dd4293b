package ch.melravik.android.waypointng.activities.waypoint.google.geo.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class GeoMapHelper {
    public static String getLocationFrom(Context context, Location loc)
    {
        return getLocationFrom(context, loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Reverse-geocodes a point to "street [number], postal locality, country code". Returns an
     * empty string when there is no address or the lookup throws IOException. Missing parts other
     * than the street number appear as "null".
     */
    public static String getLocationFrom(Context context, double latitude, double longitude)
    {
        String locationAddress = "";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context);

        try {
            // Up to 10 matches are asked for, but only the first is used.
            addresses = geocoder.getFromLocation(latitude, longitude, 10);
            // Without a match or a geocoder service the answer may be null.
            if (addresses != null && addresses.size()>0) {
                Address adr = addresses.get(0);
                locationAddress = adr.getThoroughfare() + (adr.getSubThoroughfare()!=null?" " + adr.getSubThoroughfare():"") + ", " + adr.getPostalCode() + " " + adr.getLocality() + ", " + adr.getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return locationAddress;
    }
}
