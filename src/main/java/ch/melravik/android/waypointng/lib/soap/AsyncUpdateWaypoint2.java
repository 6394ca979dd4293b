/*
 * Calls the same UpdateWaypoint SOAP method as AsyncUpdateWaypoint but sends only the session,
 * parent ID, text ID, text, and the latitude, longitude and radius strings, with no config ID or
 * name. onPostExecute stores the result code in nResult for every parsed reply and the returned id
 * in mResult on WP_OK. It then calls the shared AsyncUpdateWaypointCallback, whose methods cannot
 * tell which task type finished.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateWaypoint2 extends AsyncBase
{
	private AsyncUpdateWaypointCallback mCallback;
	
	public String mResult;
	/**
	 * Unlike AsyncUpdateWaypoint, this task keeps the result code, so a caller can read a failure
	 * code after doneUpdateWaypoint.
	 */
	public int nResult;
	
	private String midparent;
	private String midtext;
	private String text;
	
	private String lat;
	private String lng;
	private String rad;
	
	public AsyncUpdateWaypoint2(Activity activity, AsyncUpdateWaypointCallback callback, WaypointRuntimeData wrd, String idparent, String idtext, String text, String lat, String lng, String rad) {
		super(activity, wrd, "UpdateWaypoint");
		
		mCallback = callback;
		
		midparent = idparent;
		midtext = idtext;
		this.text = text;
		
		this.lat = lat;
		this.lng = lng;
		this.rad = rad;
	}
	
	@Override
	public AsyncUpdateWaypoint2 createOfflineTask() {
		// Returns null, so no offline copy is made.
		return null;
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception{
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("idparent", midparent);
		request.addProperty("idtext", midtext);
		request.addProperty("text", text);
		
		request.addProperty("lat", lat);
		request.addProperty("lng", lng);
		request.addProperty("rad", rad);

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// A non-numeric result throws and goes to onExceptionUpdateWaypoint, leaving
				// nResult at its previous value, which is 0 on a new task.
				nResult = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(nResult == Constants.WP_OK) {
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
