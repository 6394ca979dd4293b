package ch.melravik.android.waypointng.lib.geofencing;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Asks the LocationManager for one location fix and hands it, with its address, to the callback.
 * Where no address can be found, the coordinates stand in for it.
 */
public class WaypointLocationListener implements LocationListener
{
	private WaypointLocationListenerCallback mCallback;
	private LocationManager mLocationManager;
	private Context mContext;

	public WaypointLocationListener(WaypointLocationListenerCallback callback)
	{
		mCallback = callback;
	}

	/**
	 * Requests a single update from the best enabled provider. Without an enabled provider or
	 * without the location permission nothing is reported.
	 */
	public void createLocationListener(Context context)
	{
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		String provider = mLocationManager.getBestProvider(new Criteria(), true);
		if (provider == null)
			return;

		try
		{
			mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		mLocationManager.removeUpdates(this);
		mCallback.onLocationChanged(location, getAddress(location));
	}

	private String getAddress(Location location)
	{
		if (Geocoder.isPresent())
		{
			try
			{
				List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0)
					return addresses.get(0).getAddressLine(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
