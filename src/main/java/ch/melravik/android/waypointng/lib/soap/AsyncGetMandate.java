/*
 * Fetches the current mandate's details and its user list, builds a MandateEntry from them and
 * passes it to AsyncGetMandateCallback. The users are parsed first because the MandateEntry
 * constructor takes the finished list.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MandateEntry;
import ch.melravik.android.waypointng.base.data.UserEntry;
import ch.melravik.android.waypointng.lib.Constants;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetMandate extends AsyncBase {
	/**
	 * Null unless the reply was WP_OK; doneMandate receives null for any other result code.
	 */
	public MandateEntry mandateEntry;
	private AsyncGetMandateCallback mCallback;

	// Ctor
	public AsyncGetMandate(Activity activity, AsyncGetMandateCallback mCallback, WaypointRuntimeData wrd) {
		super(activity, wrd, "GetMandateInfo");
		this.mCallback = mCallback;
	}

	@Override
	public AsyncGetMandate createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("idmandate", this.wrd.wld.mandateID);

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			try {
				int nResult = Integer.parseInt(this.obj.getProperty("result").toString());
				if (nResult == Constants.WP_OK) {
					// Users sit under users, not under data as in the list replies of the other
					// tasks.
					SoapObject vData = (SoapObject) this.obj.getProperty("users");

					ArrayList<UserEntry> vTse2 = new ArrayList<UserEntry>(vData.getPropertyCount());
					UserEntry tse;
					SoapObject soTmp;

					for (int i = 0; i < vData.getPropertyCount(); i++) {
						soTmp = (SoapObject) vData.getProperty(i);
						// idusers and idusergroups must be numeric; a bad value aborts the whole
						// mandate and goes to onExceptionMandate.
						tse = new UserEntry(Integer.parseInt(soTmp.getProperty("idusers").toString()), soTmp.getProperty("username").toString(),
								soTmp.getProperty("email").toString(), Integer.parseInt(soTmp.getProperty("idusergroups").toString()),
								soTmp.getProperty("usergroup").toString());
						vTse2.add(tse);
					}
					
					// Boolean.parseBoolean yields true only for the text true in any letter case,
					// so a reply of 1 reads as inactive. maxUser must be an integer and
					// billingBaseValue a decimal.
					this.mandateEntry = new MandateEntry(Integer.parseInt(this.obj.getProperty("id").toString()), this.obj.getProperty("mandate").toString(),
							Boolean.parseBoolean(this.obj.getProperty("active").toString()), Integer.parseInt(this.obj.getProperty("maxUser").toString()), this.obj.getProperty("billPrename").toString(), 
							this.obj.getProperty("billName").toString(), this.obj.getProperty("billEmail").toString(), vTse2, 
							Double.parseDouble(this.obj.getProperty("billingBaseValue").toString()));
				}

				this.mCallback.doneMandate(this.mandateEntry);
			} catch (Exception ex) {
				this.mCallback.onExceptionMandate(ex);
			}
		} else {
			this.mCallback.onExceptionMandate(this.exception);
		}
	}
}
