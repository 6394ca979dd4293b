/*
 * Loads the user's timesheet entries between two dates and converts each row into a
 * TimesheetEntry. It then hands both the task itself and the list to AsyncGetTimesheetCallback.
 * createOfflineTask copies the request parameters into a new task flagged offlineTask; this is the
 * only task here that offers one. A parse error in any row discards the whole list and goes to
 * onException.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetTimesheet extends AsyncBase {

	public ArrayList<TimesheetEntry> vTse;

	/**
	 * Server result code, readable by the callback through the task passed to done or onException;
	 * stays 0 if the call failed before a reply was parsed.
	 */
	public int nResult = 0;

	private AsyncGetTimesheetCallback mCallback;

	private Date dFrom;
	private Date dTo;

	public AsyncGetTimesheet(Activity activity, AsyncGetTimesheetCallback mCallback, WaypointRuntimeData wrd, Date dFrom, Date dTo) {
		super(activity, wrd, "GetTimesheet");
		this.mCallback = mCallback;
		this.dFrom = dFrom;
		this.dTo = dTo;
	}

	@Override
	public AsyncGetTimesheet createOfflineTask() {
		// A new instance is needed because an AsyncTask can execute only once. It shares activity,
		// callback, runtime data and dates, but starts with an empty request.
		AsyncGetTimesheet aret = new AsyncGetTimesheet(this.activity, this.mCallback, this.wrd, this.dFrom, this.dTo);
		aret.offlineTask = true;

		return aret;
	}

	// Main function
	@Override
	public SoapObject runAsyncTask() throws Exception {
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("iduser", this.wrd.wld.userID);

		// Dates are sent in the form from DateManager.formatDateNG, not the SQL form
		// AsyncGetMinMax uses.
		String sDateFrom = DateManager.formatDateNG(dFrom);
		String sDateTo = DateManager.formatDateNG(dTo);

		this.request.addProperty("date", sDateFrom);
		this.request.addProperty("date2", sDateTo);

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {

		if (this.exception == null) {
			try {
				this.nResult = Integer.parseInt(this.obj.getProperty("result").toString());

				if (this.nResult == Constants.WP_OK) {
					SoapObject vData = (SoapObject) this.obj.getProperty("data");

					this.vTse = new ArrayList<TimesheetEntry>(vData.getPropertyCount());
					TimesheetEntry tse;
					SoapObject objTse;

					for (int i = 0; i < vData.getPropertyCount(); i++) {
						objTse = (SoapObject) vData.getProperty(i);

						// timeFrom and timeTo are full SQL date-times. The duration is rebuilt by
						// appending timeDif to workdate, e.g. workdate W and timeDif 01:30:00
						// become W 01:30:00 and are parsed as a date-time. Empty description and
						// workcode read as anyType{} and are stored as empty strings. Every
						// numeric id must parse, or the row throws.
						tse = new TimesheetEntry(Integer.parseInt(objTse.getProperty("idtimesheet").toString()),
								DateManager.parseDateTimeSql(objTse.getProperty("timeFrom").toString()),
								DateManager.parseDateTimeSql(objTse.getProperty("timeTo").toString()),
								DateManager.parseDateTimeSql(objTse.getProperty("workdate").toString() + " "
										+ objTse.getProperty("timeDif").toString()),
								objTse.getProperty("description").toString().equals("anyType{}") ? "" : objTse.getProperty("description").toString(),
								Integer.parseInt(objTse.getProperty("idclient").toString()), objTse.getProperty("client").toString(), Integer
										.parseInt(objTse.getProperty("idproject").toString()), objTse.getProperty("project").toString(), Integer
										.parseInt(objTse.getProperty("idworkcode").toString()),
								objTse.getProperty("workcode").toString().equals("anyType{}") ? "" : objTse.getProperty("workcode").toString(),
								Integer.parseInt(objTse.getProperty("idwpstart").toString()), Integer.parseInt(objTse.getProperty("idwpend")
										.toString()), objTse.getProperty("workdate").toString());

						this.vTse.add(tse);
					}
				}

				// vTse is null here when the result isn't WP_OK; the callback can check nResult on
				// the task.
				this.mCallback.done(this, this.vTse);
			} catch (Exception ex) {
				this.mCallback.onException(this, ex);
			}
		} else {
			this.mCallback.onException(this, this.exception);
		}
	}
}
