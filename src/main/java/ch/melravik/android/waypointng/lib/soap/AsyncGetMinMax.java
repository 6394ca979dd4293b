/*
 * Asks the server for each work day's start, end and total time for the current user between two
 * dates. The rows are stored as MinMaxEntry objects in vTse. doneMinMax carries no data, so the
 * caller reads the public vTse from the task after the callback.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetMinMax extends AsyncBase {

	/**
	 * Stays null unless the reply is WP_OK.
	 */
	public ArrayList<MinMaxEntry> vTse;

	private AsyncGetMinMaxCallback mCallback;

	private Date from;
	private Date to;
	
	public AsyncGetMinMax(Activity activity, AsyncGetMinMaxCallback mCallback, WaypointRuntimeData wrd, Date from, Date to) {
		super(activity, wrd, "GetWorkStartEnd");
		this.mCallback = mCallback;
		this.from = from;
		this.to = to;
	}

	@Override
	public AsyncGetMinMax createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("iduser", this.wrd.wld.userID);
		// Both bounds are sent in the SQL date form from DateManager.formatDateSql: from as date
		// and to as date2.
		this.request.addProperty("date", DateManager.formatDateSql(this.from));
		this.request.addProperty("date2", DateManager.formatDateSql(this.to));

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			try {
				int nResult = Integer.parseInt(this.obj.getProperty("result").toString());

				if (nResult == Constants.WP_OK) {
					SoapObject soData = (SoapObject) this.obj.getProperty("data");

					this.vTse = new ArrayList<MinMaxEntry>(soData.getPropertyCount());
					MinMaxEntry tse;
					SoapObject objTse;

					for (int i = 0; i < soData.getPropertyCount(); i++) {
						objTse = (SoapObject) soData.getProperty(i);

						// Only iduser is parsed; work date, start, end and work time stay as the
						// server's text.
						tse = new MinMaxEntry(objTse.getProperty("workDate").toString(), objTse.getProperty("workStart").toString(),
								objTse.getProperty("workEnd").toString(), Integer.parseInt(objTse.getProperty("iduser").toString()),
								objTse.getProperty("workTime").toString());

						this.vTse.add(tse);
					}
				}

				this.mCallback.doneMinMax();
			} catch (Exception ex) {
				this.mCallback.onExceptionMinMax(ex);
			}
		} else {
			this.mCallback.onExceptionMinMax(this.exception);
		}
	}
}
