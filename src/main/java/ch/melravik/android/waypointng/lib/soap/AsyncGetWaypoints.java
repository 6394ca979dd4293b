/*
 * Fetches the current user's waypoints over SOAP and hands them to a callback. runAsyncTask sends
 * the session and user IDs from wrd.wld through callSoapService. onPostExecute then reads the
 * inherited obj and exception fields, turns each child of the reply's data element into a
 * WaypointEntry, and reports through AsyncGetWaypointsCallback. A parse or cast error in that step
 * goes to onExceptionWaypoints instead of being thrown.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.Constants;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetWaypoints extends AsyncBase
{
	private AsyncGetWaypointsCallback mCallback;
	
	/**
	 * Filled only when the reply's result equals Constants.WP_OK. Otherwise it keeps its earlier
	 * value, which is null on a fresh task, and doneWaypoints receives that value.
	 */
	public ArrayList<WaypointEntry> vTse;

	public AsyncGetWaypoints(Activity activity, AsyncGetWaypointsCallback callback, WaypointRuntimeData wrd) {
		super(activity, wrd, "GetWaypointsForUser");
		
		mCallback = callback;
	}

	@Override
	public AsyncGetWaypoints createOfflineTask() {
		// Returns null, so this request has no offline copy.
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception{
		
		request.addProperty("idsession", wrd.wld.sessionID);
		// The user ID is sent as an Integer, while the session ID is passed as stored.
		request.addProperty("iduser", Integer.valueOf(wrd.wld.userID));

		return(callSoapService(request));
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// -1 signals success
				if(Integer.parseInt(obj.getProperty("result").toString()) == Constants.WP_OK) {
					SoapObject vData = (SoapObject)obj.getProperty("data");
					vTse = new ArrayList<WaypointEntry>(vData.getPropertyCount());
					for(int i = 0; i < vData.getPropertyCount(); i++) {
						SoapObject oTmp = (SoapObject)vData.getProperty(i);

						// Each child must carry idwaypoint, waypoint, lat, lng and radius. A
						// missing property or a non-numeric value throws, and the callback then
						// gets onExceptionWaypoints instead of the partly built list.
						WaypointEntry tse = new WaypointEntry(Integer.parseInt(oTmp.getProperty("idwaypoint").toString()), oTmp.getProperty("waypoint").toString(), Double.parseDouble(oTmp.getProperty("lat").toString()), Double.parseDouble(oTmp.getProperty("lng").toString()), Double.parseDouble(oTmp.getProperty("radius").toString()));
						vTse.add(tse);
					}
				}
				mCallback.doneWaypoints(vTse);
			}catch(Exception ex) {
				mCallback.onExceptionWaypoints(ex);
			}
		}
		else
			mCallback.onExceptionWaypoints(exception);
	}
}
