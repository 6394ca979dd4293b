/*
 * Requests the time the current user booked per client for one month, limited to the configured
 * number of top clients. The rows are kept in vTse as TimePerClientEntry objects.
 * doneTimePerClient passes nothing, so callers read vTse from the task.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimePerClientEntry;
import ch.melravik.android.waypointng.lib.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetTimePerClient extends AsyncBase {

	public ArrayList<TimePerClientEntry> vTse;

	private AsyncGetTimePerClientCallback mCallback;

	private Date from;

	public AsyncGetTimePerClient(Activity activity, AsyncGetTimePerClientCallback mCallback, WaypointRuntimeData wrd, Date from) {
		super(activity, wrd, "GetTimePerClient");
		this.mCallback = mCallback;
		this.from = from;
	}

	@Override
	public AsyncGetTimePerClient createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {
		// Locale.US keeps the digits ASCII whatever the device locale. Only year and month are
		// sent, so the day and time of from are ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);

		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("iduser", this.wrd.wld.userID);
		this.request.addProperty("date", sdf.format(from)); // 2012-02
		this.request.addProperty("date2", "");
		// The top-client limit comes from the settings and is sent as text, not as an integer
		// property.
		this.request.addProperty("topcount", Integer.toString(wrd.wsp.getReportTopClientCount()));

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			 try {
				 if (Integer.parseInt(this.obj.getProperty("result").toString()) == Constants.WP_OK) {
					 SoapObject soData = (SoapObject) this.obj.getProperty("data");

					 this.vTse = new ArrayList<TimePerClientEntry>(soData.getPropertyCount());
					 TimePerClientEntry tse;
					 SoapObject objTse;

					 for (int i = 0; i < soData.getPropertyCount(); i++) {
						 objTse = (SoapObject) soData.getProperty(i);

						 // timesum must parse as a double, otherwise the row throws and the list
						 // goes to onExceptionTimePerClient; timesum2 is kept unparsed as text.
						 tse = new TimePerClientEntry(Integer.parseInt(objTse.getProperty("idclient").toString()), objTse.getProperty("client")
								 .toString(), Double.parseDouble(objTse.getProperty("timesum").toString()), objTse.getProperty("timesum2")
								 .toString());

						 this.vTse.add(tse);
					 }
				 }

				 this.mCallback.doneTimePerClient();
			 } catch (Exception ex) {
				 this.mCallback.onExceptionTimePerClient(ex);
			 }
		} else {
			this.mCallback.onExceptionTimePerClient(this.exception);
		}
	}
}
