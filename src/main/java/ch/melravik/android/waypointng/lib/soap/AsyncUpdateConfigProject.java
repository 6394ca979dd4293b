/*
 * Sends one project configuration change to the server's UpdateConfigProject SOAP call. The
 * constructor captures all values as strings, and runAsyncTask passes them unchanged along with
 * the session ID. onPostExecute stores the returned id in mResult when the result code is WP_OK.
 * The callback takes no arguments, so the caller reads mResult from this task afterwards.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateConfigProject extends AsyncBase
{
	private AsyncUpdateConfigProjectCallback mCallback;
	/**
	 * ID returned by the server. It is set only on success, so on a new task it stays null for any
	 * other result code.
	 */
	public String mResult;
	
	/**
	 * Passed to the server as given; the client does no validation or conversion.
	 */
	String midparent;
	String midconfig;
	String midtext;
	String mtext;
	String enablegeofencing;
	String midwaypoint;
	String midworkcode;
	
	public AsyncUpdateConfigProject(Activity activity, AsyncUpdateConfigProjectCallback callback, WaypointRuntimeData wrd, String idparent, String idconfig, String idtext, String text, String enablegeofencing, String idwaypoint, String idworkcode) {
		super(activity, wrd, "UpdateConfigProject");
		
		mCallback = callback;
		
		midparent = idparent;
		midconfig = idconfig;
		midtext = idtext;
		mtext = text;
		this.enablegeofencing = enablegeofencing;
		midwaypoint = idwaypoint;
		midworkcode = idworkcode;
	}
	
	@Override
	public AsyncUpdateConfigProject createOfflineTask() {
		// Returns null, so this change has no offline copy.
		return null;
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception{
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("idparent", midparent);
		request.addProperty("idconfig", midconfig);
		request.addProperty("idtext", midtext);
		request.addProperty("text", mtext);
		request.addProperty("enablegeofencing", enablegeofencing);
		request.addProperty("idwaypoint", midwaypoint);
		request.addProperty("idworkcode", midworkcode);

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// The result code is kept only in this local, so callers see success only through
				// mResult. A non-numeric code goes to the exception callback.
				int retval = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(retval == Constants.WP_OK) {
					mResult = obj.getProperty("id").toString();
				}

				mCallback.doneUpdateConfigProject();
			}catch(Exception ex) {
				mCallback.onExceptionUpdateConfigProject(ex);
			}
		}
		else
			mCallback.onExceptionUpdateConfigProject(exception);
	}
}
