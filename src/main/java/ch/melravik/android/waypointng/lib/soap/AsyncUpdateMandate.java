/*
 * Updates a mandate's billing base value through the server's UpdateMandate SOAP call. Only the
 * session, id and billingBaseValue carry data; the other mandate properties go out as empty
 * strings. onPostExecute records the result code in nResult and, on WP_OK, the returned id in
 * mResult. It then calls the no-argument callback, which reads both values from this task.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateMandate extends AsyncBase
{
	private AsyncUpdateMandateCallback mCallback;
	
	/**
	 * Set for every parsed reply, whether or not it is a success.
	 */
	public int nResult;
	/**
	 * Returned id, filled only when nResult equals WP_OK.
	 */
	public String mResult;
	
	String id;
	String billingBaseValue;
	String mandatename;
	String maxUser;
	String billPrename;
	String billName;
	String billEmail;
	
	public AsyncUpdateMandate(Activity activity, AsyncUpdateMandateCallback callback, WaypointRuntimeData wrd, String id, String billingBaseValue) {
		super(activity, wrd, "UpdateMandate");
		
		mCallback = callback;
		
		this.id = id;
		this.billingBaseValue = billingBaseValue;
	}
	
	@Override
	public AsyncUpdateMandate createOfflineTask() {
		// Returns null, so no offline copy is made.
		return null;
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception{
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("id", id);

		request.addProperty("billingBaseValue", billingBaseValue);
		request.addProperty("mandate", "");
		
		request.addProperty("active", "");
		request.addProperty("maxUser", "");
		request.addProperty("billPrename", "");
		request.addProperty("billName", "");
		request.addProperty("billEmail", "");

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// A missing or non-numeric result goes to onExceptionUpdateMandate and leaves
				// nResult unchanged.
				nResult = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(nResult == Constants.WP_OK) {
					mResult = obj.getProperty("id").toString();
				}

				mCallback.doneUpdateMandate();
			}catch(Exception ex) {
				mCallback.onExceptionUpdateMandate(ex);
			}
		}
		else
			mCallback.onExceptionUpdateMandate(exception);
	}
}
