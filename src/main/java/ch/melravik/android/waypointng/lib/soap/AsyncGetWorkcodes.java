/*
 * Fetches the current user's work codes over SOAP. runAsyncTask sends the session and user IDs.
 * onPostExecute parses each child of the reply's data element into a WorkcodeEntry and delivers
 * the list through AsyncGetWorkcodesCallback. Any parse or cast failure goes to
 * onExceptionWorkcodes instead.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.Constants;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetWorkcodes extends AsyncBase
{
	private AsyncGetWorkcodesCallback mCallback;
	
	/**
	 * Set only on a WP_OK reply. On any other result code doneWorkcodes still runs and gets this
	 * field's current value, which is null for a new task.
	 */
	public ArrayList<WorkcodeEntry> vTse;

	public AsyncGetWorkcodes(Activity activity, AsyncGetWorkcodesCallback callback, WaypointRuntimeData wrd) {
		super(activity, wrd, "GetWorkcodesForUser");
		
		mCallback = callback;
	}

	@Override
	public AsyncGetWorkcodes createOfflineTask() {
		// Returns null, so this request has no offline copy.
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
				// -1 signals success
				if(Integer.parseInt(obj.getProperty("result").toString()) == Constants.WP_OK) {
					SoapObject vData = (SoapObject)obj.getProperty("data");
					vTse = new ArrayList<WorkcodeEntry>(vData.getPropertyCount());
					for(int i = 0; i < vData.getPropertyCount(); i++) {
						SoapObject soTmp = (SoapObject)vData.getProperty(i);

						// billable is true only when the property text is exactly "1"; "0", "true"
						// or anything else gives false. billingfactor must parse as a double, for
						// example "1.5".
						WorkcodeEntry tse = new WorkcodeEntry(Integer.parseInt(soTmp.getProperty("idworkcode").toString()), soTmp.getProperty("workcode").toString(), soTmp.getProperty("billable").toString().equals("1"), Double.parseDouble(soTmp.getProperty("billingfactor").toString()));
						vTse.add(tse);
					}
				}
				
				mCallback.doneWorkcodes(vTse);
			}catch(Exception ex) {
				mCallback.onExceptionWorkcodes(ex);
			}
		}
		else
			mCallback.onExceptionWorkcodes(exception);
	}
}
