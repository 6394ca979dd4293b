/*
 * Deletes one configuration text on the server, identified by session, config id and text id, and
 * reports the outcome through AsyncDeleteConfigTextCallback on the UI thread.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncDeleteConfigText extends AsyncBase {
	
	/**
	 * Holds -1 after WP_OK, the WP_ERROR_DB_REFERENTIAL_INTEGRITY code as text when the server
	 * returns that code, and null for any other result.
	 */
	public String mResult;
	/**
	 * Id returned by the server on success; it stays -1 otherwise.
	 */
	public int nID = -1;
	public int result;

	private AsyncDeleteConfigTextCallback mCallback;
	int midconfig;
	int midtext;

	public AsyncDeleteConfigText(Activity activity, AsyncDeleteConfigTextCallback mCallback, WaypointRuntimeData wrd, int idconfig, int idtext)
	{
		super(activity, wrd, "DeleteConfigText");
		this.mCallback = mCallback;
		this.midconfig = idconfig;
		this.midtext = idtext;
	}
	
	@Override
	public AsyncDeleteConfigText createOfflineTask()
	{
		return null;
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception
	{
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("idconfig", this.midconfig);
		this.request.addProperty("idtext", this.midtext);
		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			 try {
				 // A missing or non-numeric result lands in the outer catch, so only the exception
				 // callback runs.
				 result = Integer.parseInt(this.obj.getProperty("result").toString());
				 if (result == Constants.WP_OK) {
					 this.mResult = "-1"; 
					 try
					 {
						 this.nID = Integer.parseInt(this.obj.getProperty("id").toString());
					 } catch (Exception ex) {
						 // A bad id is reported here, yet execution continues to
						 // doneDeleteConfigtext, so the caller can receive both callbacks.
						 this.mCallback.onExceptionDeleteConfigText(ex);
					 }
				 }
				 else if (result == Constants.WP_ERROR_DB_REFERENTIAL_INTEGRITY)
				 {
					 this.mResult = Integer.toString(Constants.WP_ERROR_DB_REFERENTIAL_INTEGRITY);
				 }

				 this.mCallback.doneDeleteConfigtext();
				 
			 } catch (Exception ex) { this.mCallback.onExceptionDeleteConfigText(ex); }
		} else {
			this.mCallback.onExceptionDeleteConfigText(this.exception);
		}
	}
}
