/*
 * Sends an "UpdateWorkcode" SOAP request carrying the session ID, the given parent, config and
 * text IDs, the text, and the billing values, then reports back through the callback. The
 * constructor stores the arguments, runAsyncTask copies them into the request, and onPostExecute
 * reads the reply. The returned id is kept in mResult only when the result code equals WP_OK.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateWorkcode extends AsyncBase {

	private AsyncUpdateConfigTextCallback mCallback;
	// Parameters
	String midparent;
	String midconfig;
	String midtext;
	String mtext;
	String mbillingfactor;
	String mbillable;

	// results
	public String mResult;

	public AsyncUpdateWorkcode(Activity activity, AsyncUpdateConfigTextCallback callback, WaypointRuntimeData wrd, String idparent, String idconfig, String idtext, String text, String billingFactor, String billable) {
		super(activity, wrd, "UpdateWorkcode");
		mCallback = callback;

		midparent = idparent;
		midconfig = idconfig;
		midtext = idtext;
		mtext = text;
		mbillingfactor = billingFactor;
		mbillable = billable;
	}

	@Override
	public AsyncUpdateWorkcode createOfflineTask() {
		// Returns null, so this update has no offline task.
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {

		// The session ID is read when the request is built, not when the task is constructed.
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("idparent", midparent);
		request.addProperty("idconfig", midconfig);
		request.addProperty("idtext", midtext);
		request.addProperty("text", mtext);
		request.addProperty("billable", mbillable);
		request.addProperty("billingfactor", mbillingfactor);
		return callSoapService(request);
	}

	@Override
	protected void onPostExecute(final Void unused) {
		if (exception == null) {
			try {
				// A missing or non-numeric result throws here and goes to the exception callback.
				// Any other code still calls doneUpdateConfigText, with mResult left unset.
				if (Integer.parseInt(obj.getProperty("result").toString()) == Constants.WP_OK) {
					mResult = obj.getProperty("id").toString();
				}
				mCallback.doneUpdateConfigText();
			} catch (Exception ex) {
				mCallback.onExceptionUpdateConfigText(ex);
			}
		} else {
			// A failure while running the request reaches the same callback as a parse failure.
			mCallback.onExceptionUpdateConfigText(exception);
		}
	}
}
