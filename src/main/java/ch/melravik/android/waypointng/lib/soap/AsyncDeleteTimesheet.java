/*
 * Deletes one timesheet entry by id within the current session and reports the outcome through
 * AsyncDeleteTimesheetCallback.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.Constants;

import org.ksoap2.serialization.SoapObject;

public class AsyncDeleteTimesheet extends AsyncBase {

	/**
	 * Server result code, which the callback can read after doneDeleteTimesheet.
	 */
	public int nResult;
	/**
	 * Id text echoed by the server on WP_OK; null for any other result code.
	 */
	public String mResult;

	private AsyncDeleteTimesheetCallback mCallback;
	private int idtimesheet;

	public AsyncDeleteTimesheet(Activity activity, AsyncDeleteTimesheetCallback mCallback, WaypointRuntimeData wrd, int idtimesheet) {
		super(activity, wrd, "DeleteTimesheetEntry");
		this.mCallback = mCallback;
		this.idtimesheet = idtimesheet;
	}

	@Override
	public AsyncDeleteTimesheet createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("idtimesheet", this.idtimesheet);

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			try {
				// A missing or non-numeric result throws here and goes to
				// onExceptionDeleteTimesheet.
				this.nResult = Integer.parseInt(this.obj.getProperty("result").toString());

				if (this.nResult == Constants.WP_OK)
					this.mResult = this.obj.getProperty("id").toString();

				this.mCallback.doneDeleteTimesheet();
			} catch (Exception ex) {
				this.mCallback.onExceptionDeleteTimesheet(ex);
			}
		} else {
			this.mCallback.onExceptionDeleteTimesheet(this.exception);
		}
	}
}
