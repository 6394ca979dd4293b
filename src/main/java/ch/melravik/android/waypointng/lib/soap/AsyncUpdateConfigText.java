/*
 * Sends a configuration text change to the server's UpdateConfigText SOAP call. The constructor
 * stores the parent, config and text IDs plus the text, and runAsyncTask sends them with the
 * session ID. onPostExecute keeps the returned id in mResult on WP_OK and then signals the
 * callback, which reads mResult from this task.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateConfigText extends AsyncBase
{
	private AsyncUpdateConfigTextCallback mCallback;
	/**
	 * Null until a reply with result WP_OK arrives. Other result codes leave it unchanged and
	 * still call doneUpdateConfigText.
	 */
	public String mResult;
	
	String midparent;
	String midconfig;
	String midtext;
	String mtext;
	
	public AsyncUpdateConfigText(Activity activity, AsyncUpdateConfigTextCallback callback, WaypointRuntimeData wrd, String idparent, String idconfig, String idtext, String text) {
		super(activity, wrd, "UpdateConfigText");
		
		mCallback = callback;
		
		midparent = idparent;
		midconfig = idconfig;
		midtext = idtext;
		mtext = text;
	}
	
	@Override
	public AsyncUpdateConfigText createOfflineTask() {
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

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// A missing or non-numeric result goes to onExceptionUpdateConfigText, not
				// doneUpdateConfigText.
				int retval = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(retval == Constants.WP_OK) {
					mResult = obj.getProperty("id").toString();
				}

				mCallback.doneUpdateConfigText();
			}catch(Exception ex) {
				mCallback.onExceptionUpdateConfigText(ex);
			}
		}
		else
			mCallback.onExceptionUpdateConfigText(exception);
	}
}
