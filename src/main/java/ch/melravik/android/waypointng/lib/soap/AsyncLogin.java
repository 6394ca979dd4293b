/*
 * Logs a user in over SOAP with the mandate, user name and password held in wrd.wsp. runAsyncTask
 * sends a hashed password in place of the plain one. onPostExecute copies the session and identity
 * values from the reply into public fields. The callback's done takes no arguments, so the caller
 * reads nResult and those fields from this task.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.HmacSHA256Manager;

import org.ksoap2.serialization.SoapObject;

public class AsyncLogin extends AsyncBase
{
	private AsyncLoginCallback mCallback;
	
	public String sAppVersion;
	
	/**
	 * Reply result code. Only -1 fills the identity fields below.
	 */
	public int nResult;

	/**
	 * Kept as the reply's text even though the name suggests a number. Stays null unless login
	 * succeeded.
	 */
	public String nIDUser;
	public String sUsername;
	public String nIDMandate;
	public String sMandate;
	public String sIDSession;

	public AsyncLogin(Activity activity, AsyncLoginCallback callback, WaypointRuntimeData wrd, String sAppVersion) {
		super(activity, wrd, "Login");
		
		mCallback = callback;
		
		this.sAppVersion = sAppVersion;
	}

	@Override
	public AsyncLogin createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception{
		
		request.addProperty("mandate", wrd.wsp.getMandate());
		request.addProperty("user", wrd.wsp.getUser());
		// The salt joins mandate and user with a space and lowercases it, so "Demo" and "Admin"
		// give "demo admin". Case differences in either value never change the hash.
		String sSalt = wrd.wsp.getMandate() + " " + wrd.wsp.getUser();
		sSalt = sSalt.toLowerCase();
		// The HMAC output is lowercased too, so the server always receives one case of the encoded
		// text.
		String sSalted = HmacSHA256Manager.encode(sSalt, wrd.wsp.getPassword()).toLowerCase();
		request.addProperty("password", sSalted);
		request.addProperty("version", sAppVersion);
		request.addProperty("device", "1");

		return(callSoapService(request));
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// Parsed before the branch so the caller can see a failure code even when no
				// identity fields are set. A non-numeric result goes to onException.
				nResult = Integer.parseInt(obj.getProperty("result").toString());
				// -1 signals success
				if(nResult == -1) {
					nIDUser = obj.getProperty("iduser").toString();
					sUsername = obj.getProperty("username").toString();
					nIDMandate = obj.getProperty("idmandate").toString();
					sMandate = obj.getProperty("mandate").toString();
					sIDSession = obj.getProperty("idsession").toString();
				}

				mCallback.done();
			}catch(Exception ex) {
				mCallback.onException(ex);
			}
		}
		else
			mCallback.onException(exception);
	}
}
