/*
 * Saves one TimesheetEntry to the server through the UpdateTimesheetEntry SOAP call. runAsyncTask
 * turns the entry's IDs into strings and its start and end times into SQL-style date-time text via
 * DateManager. onPostExecute stores the raw result in mResult and, on WP_OK, the server's
 * timesheet ID in nID. Unlike the other tasks here, it can produce an offline copy, and it passes
 * itself to both callback methods so the caller can match a reply to its entry.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class AsyncUpdateTimesheetEntry extends AsyncBase implements Serializable
{
	private AsyncUpdateTimesheetEntryCallback mCallback;
	/**
	 * The entry being saved. It is shared, not copied, with any offline copy made from this task.
	 */
	public TimesheetEntry tse;
	
	public String mResult;
	/**
	 * Stays -1 unless a success reply supplies idtimesheet.
	 */
	public int nID = -1;
	
	public AsyncUpdateTimesheetEntry(Activity activity, AsyncUpdateTimesheetEntryCallback callback, WaypointRuntimeData wrd, TimesheetEntry tse) {
		super(activity, wrd, "UpdateTimesheetEntry");
		
		mCallback = callback;
		
		this.tse = tse;
	}
	
	@Override
	public AsyncUpdateTimesheetEntry createOfflineTask() {
		// Builds a fresh task with the same activity, callback, runtime data and entry, then sets
		// offlineTask on the new task only.
		AsyncUpdateTimesheetEntry aret = new AsyncUpdateTimesheetEntry(activity, mCallback, wrd, tse);
		aret.offlineTask = true;

		return(aret);
	}
	
	@Override
	public SoapObject runAsyncTask() throws Exception{
		// completes the request data from the timesheet entry including session information
		request.addProperty("idsession", wrd.wld.sessionID);
		request.addProperty("idtimesheet", Integer.toString(tse.entryId));
		// The user ID goes as an Integer, while the other IDs are sent as decimal strings; for
		// example, projectId 42 becomes "42".
		request.addProperty("iduser", Integer.valueOf(wrd.wld.userID));
		request.addProperty("idclient", Integer.toString(tse.clientId));
		request.addProperty("idproject", Integer.toString(tse.projectId));
		request.addProperty("idworkcode", Integer.toString(tse.workcodeId));
		request.addProperty("idwpstart", Integer.toString(tse.startWaypointId));
		request.addProperty("idwpend", Integer.toString(tse.endWaypointId));
		request.addProperty("timeFrom", DateManager.formatDateTimeSql(tse.startTime));
		request.addProperty("timeTo", DateManager.formatDateTimeSql(tse.endTime));
		request.addProperty("description", tse.description);

		return(callSoapService(request));
	}

	@Override
	protected void onPostExecute(Void result) {
		if(exception == null) {
			try {
				// Stored as raw text before parsing, so the callback still sees the server's code
				// when it is non-numeric and the parse below throws.
				mResult = obj.getProperty("result").toString();
				// -1 signals success
				if(Integer.parseInt(mResult) == Constants.WP_OK) {
					nID = Integer.parseInt(obj.getProperty("idtimesheet").toString());
				}

				// Passes this task so the callback can read tse, mResult and nID.
				mCallback.doneUpdateTimesheetEntry(this);
			}catch(Exception ex) {
				mCallback.onExceptionUpdateTimesheetEntry(this, ex);
			}
		}
		else
			mCallback.onExceptionUpdateTimesheetEntry(this, exception);
	}
}
