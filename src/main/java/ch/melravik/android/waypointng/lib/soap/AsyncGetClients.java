/*
 * Loads the current user's clients, with their projects and offers, in one SOAP call and turns the
 * nested reply into ClientEntry objects. onPostExecute walks data, then each client's projects and
 * offers lists, and hands the finished list to doneClients. Any parse error discards the whole
 * list and goes to onExceptionClients instead.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.OfferEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.lib.Constants;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AsyncGetClients extends AsyncBase {

	/**
	 * Null until a WP_OK reply is parsed; doneClients receives null when the result code is
	 * anything else.
	 */
	public ArrayList<ClientEntry> vTse;

	private AsyncGetClientsCallback mCallback;

	public AsyncGetClients(Activity activity, AsyncGetClientsCallback mCallback, WaypointRuntimeData wrd) {
		super(activity, wrd, "GetClientsForUser");
		this.mCallback = mCallback;
	}

	@Override
	public AsyncGetClients createOfflineTask() {
		return null;
	}

	@Override
	public SoapObject runAsyncTask() throws Exception {
		this.request.addProperty("idsession", this.wrd.wld.sessionID);
		this.request.addProperty("iduser", this.wrd.wld.userID);

		return this.callSoapService(this.request);
	}

	@Override
	protected void onPostExecute(final Void nothing) {
		if (this.exception == null) {
			try {
				int nResult = Integer.parseInt(this.obj.getProperty("result").toString());

				if (nResult == Constants.WP_OK) {
					SoapObject vData = (SoapObject) this.obj.getProperty("data");

					this.vTse = new ArrayList<ClientEntry>(vData.getPropertyCount());
					ClientEntry tse;
					SoapObject soTmp;

					for (int i = 0; i < vData.getPropertyCount(); i++) {
						soTmp = (SoapObject) vData.getProperty(i);

						// idclient must be numeric; a missing or non-numeric value throws and
						// discards every client parsed so far.
						tse = new ClientEntry(Integer.parseInt(soTmp.getProperty("idclient").toString()), soTmp.getProperty("client")
								.toString());

						// Projekte
						SoapObject soPro = (SoapObject) soTmp.getProperty("projects");
						ArrayList<ProjectEntry> vTse2 = new ArrayList<ProjectEntry>(soPro.getPropertyCount());
						ProjectEntry tse2;
						SoapObject oTmp;

						for (int j = 0; j < soPro.getPropertyCount(); j++) {
							oTmp = (SoapObject) soPro.getProperty(j);

							String s = "Client: id=" + soTmp.getProperty("idclient").toString() + ", i=" + Integer.toString(i) + "; Project: id="
									+ oTmp.getProperty("idproject").toString() + ", j=" + Integer.toString(j);

							// enablegeofencing is true only for the text 1. An empty idwaypoint or
							// idworkcode, which reads as anyType{}, becomes -1; any other text
							// must parse as an integer.
							tse2 = new ProjectEntry(Integer.parseInt(oTmp.getProperty("idproject").toString()), oTmp.getProperty("project")
									.toString(), oTmp.getProperty("enablegeofencing").toString().equals("1"),
									(oTmp.getProperty("idwaypoint").toString().equals("anyType{}") ? -1 : Integer.parseInt(oTmp.getProperty(
											"idwaypoint").toString())),
									oTmp.getProperty("idworkcode").toString().equals("anyType{}") ? -1 : Integer.parseInt(oTmp.getProperty(
											"idworkcode").toString()));

							vTse2.add(tse2);
						}
						// ArrayList.clone makes a shallow copy, so the client holds its own list
						// object while sharing the ProjectEntry items.
						tse.projects = (ArrayList<ProjectEntry>) vTse2.clone();

						// Offers
						SoapObject soOff = (SoapObject) soTmp.getProperty("offers");
						ArrayList<OfferEntry> vTse3 = new ArrayList<OfferEntry>(soOff.getPropertyCount());
						OfferEntry tse3;
						SoapObject oTmp2;

						for (int j = 0; j < soOff.getPropertyCount(); j++) {
							oTmp2 = (SoapObject) soOff.getProperty(j);

							// Offers carry only an id and a name; the two remaining fields are
							// filled with empty strings.
							tse3 = new OfferEntry(Integer.parseInt(oTmp2.getProperty("idoffer").toString()),
									oTmp2.getProperty("offer").toString(), "", "");
							vTse3.add(tse3);
						}
						tse.offers = (ArrayList<OfferEntry>) vTse3.clone();

						this.vTse.add(tse);
					}
				}

				this.mCallback.doneClients(this.vTse);
			} catch (Exception ex) {
				this.mCallback.onExceptionClients(ex);
			}
		} else {
			this.mCallback.onExceptionClients(this.exception);
		}
	}
}
