/*
 * Ends the user's server session over SOAP, sending the session and user IDs from wrd.wld. It
 * passes the reply's result code to AsyncLogoutCallback without checking it.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;

import org.ksoap2.serialization.SoapObject;

public class AsyncLogout extends AsyncBase
{
	private AsyncLogoutCallback mCallback;

	public AsyncLogout(Activity activity, AsyncLogoutCallback callback, WaypointRuntimeData wrd) {
		super(activity, wrd, "Logout");
		
		mCallback = callback;
	}

	@Override
	public AsyncLogout createOfflineTask() {
		// Returns null, so no offline copy of a logout is made.
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception{
		
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("iduser", Integer.valueOf(wrd.wld.userID));

		return(callSoapService(request));
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// Any code, success or not, goes to doneLogout. Only a missing or non-numeric
				// result reaches onExceptionLogout.
				int nResult = Integer.parseInt(obj.getProperty("result").toString());
				
				mCallback.doneLogout(nResult);
			}catch(Exception ex) {
				mCallback.onExceptionLogout(ex);
			}
		}
		else
			mCallback.onExceptionLogout(exception);
	}
}
