/*
 * Sends a waypoint change with its configuration context to the server's UpdateWaypoint SOAP call.
 * The constructor stores the IDs, text and name, plus the latitude, longitude and radius as
 * strings. runAsyncTask sends them with the session ID. onPostExecute keeps the returned id in
 * mResult on WP_OK and then calls the no-argument callback. AsyncUpdateWaypoint2 calls the same
 * SOAP method with fewer properties and reports through the same callback interface.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateWaypoint extends AsyncBase
{
	private AsyncUpdateWaypointCallback mCallback;
	/**
	 * Null until a WP_OK reply arrives. Any other result code leaves it as it is and still calls
	 * doneUpdateWaypoint.
	 */
	public String mResult;
	
	private String midparent;
	private String midconfig;
	private String midtext;
	private String mtext;
	
	private String name;
	/**
	 * Coordinates and radius travel as text, so they go out in whatever format the caller
	 * supplied, for example "47.37".
	 */
	private String lat;
	private String lng;
	private String rad;
	
	public AsyncUpdateWaypoint(Activity activity, AsyncUpdateWaypointCallback callback, WaypointRuntimeData wrd, String idparent, String idconfig, String idtext, String text, String name, String lat, String lng, String rad) {
		super(activity, wrd, "UpdateWaypoint");
		
		mCallback = callback;
		
		midparent = idparent;
		midconfig = idconfig;
		midtext = idtext;
		mtext = text;
		
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		this.rad = rad;
	}
	
	@Override
	public AsyncUpdateWaypoint createOfflineTask() {
		// Returns null, so no offline copy is made.
		return null;
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception{
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("idparent", midparent);
		request.addProperty("idconfig", midconfig);
		request.addProperty("idtext", midtext);
		request.addProperty("text", mtext);
		request.addProperty("name", name);
		request.addProperty("lat", lat);
		request.addProperty("lng", lng);
		request.addProperty("rad", rad);

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// The result code is kept only in this local, so a caller tells success by mResult
				// being set. A non-numeric code goes to onExceptionUpdateWaypoint.
				int retval = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(retval == Constants.WP_OK) {
					mResult = obj.getProperty("id").toString();
				}

				mCallback.doneUpdateWaypoint();
			}catch(Exception ex) {
				mCallback.onExceptionUpdateWaypoint(ex);
			}
		}
		else
			mCallback.onExceptionUpdateWaypoint(exception);
	}
}
