/*
 * Base for the SOAP background tasks. A subclass fills the inherited request in runAsyncTask and
 * passes it to callSoapService. doInBackground calls runAsyncTask off the UI thread and keeps
 * either the reply in obj or the thrown exception in exception, for the subclass's onPostExecute
 * to read on the UI thread. callSoapService nests the request inside a wrapper named after the
 * SOAP function. It then either posts the wrapper over HTTP or, in demo file mode, asks
 * DemoManager for a canned answer. The constructor derives the service URL, the SOAP action parts
 * and the wrapper from the runtime settings.
 */
package ch.melravik.android.waypointng.lib.soap;

import android.app.Activity;
import android.os.AsyncTask;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.DemoManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.logger.LogManager;

import java.io.Serializable;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

abstract public class AsyncBase extends AsyncTask<Void, Void, Void> implements Serializable {

	/**
	 * Set by doInBackground or by callSoapService; each subclass tests it for null to choose
	 * between its done and exception callbacks.
	 */
	public Exception exception = null;

	protected SoapObject obj;
	protected String sSoapService = "";
	protected String sSoapFunction = "";
	/**
	 * Empty placeholder that each subclass fills with its named properties before calling
	 * callSoapService.
	 */
	protected SoapObject request = new SoapObject("", "");
	protected Activity activity = null;
	protected WaypointRuntimeData wrd;

	public boolean offlineTask = false;

	private SoapObject requestWrapper = new SoapObject("", "");

	// Konstruktor, benötigt Activity, Laufzeitdaten und Soap-Funktion
	public AsyncBase(Activity activity, WaypointRuntimeData wrd, String soapFunction) {
		this.activity = activity;
		this.wrd = wrd;
		// Joins server, port and service path, e.g. server S, port 8080 and service /svc give
		// S:8080/svc; this string is both the transport URL and the wrapper's namespace.
		this.sSoapService = wrd.wsp.getServer() + ":" + Integer.toString(wrd.wsp.getPort()) + wrd.wsp.getService();
		this.sSoapFunction = soapFunction;
		this.requestWrapper = new SoapObject(sSoapService, sSoapFunction);
	}

	// Offline Task erzeugen
	public abstract AsyncBase createOfflineTask();

	// Methode, die den Hintergrund-Task ausführt
	abstract protected SoapObject runAsyncTask() throws Exception;

	// Hintergrund-Task
	@Override
	protected Void doInBackground(Void... params) {
		try {
			this.obj = runAsyncTask();
		} catch (Exception ex) {
			// Caught instead of thrown because doInBackground declares no checked exceptions;
			// onPostExecute reports the stored exception later on the UI thread.
			this.exception = ex;
		}

		return null;
	}

	/**
	 * Wraps a body in a SOAP 1.1 envelope; used by both the live call and the demo path.
	 */
	protected SoapSerializationEnvelope setOutputSoapObject(SoapObject request) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		return envelope;
	}

	// Hauptfunktion für Soap-Calls
	protected SoapObject callSoapService(SoapObject request) throws Exception {
		// The caller's request becomes a child property named param of the wrapper, so the server
		// receives the function element holding param with the subclass's fields.
		this.requestWrapper.addProperty("param", request);

		SoapSerializationEnvelope envelope = this.setOutputSoapObject(this.requestWrapper);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(this.sSoapService);

		if (this.wrd.wsp.isLogDataTransferToFile()) {
			androidHttpTransport.debug = true;
		}
		SoapObject ret;
		if (!this.wrd.wsp.isDemoFileMode()) {
			try
			{
			    androidHttpTransport.debug = true;
				// The SOAP action is the URL, a hash and the function name, e.g.
				// S:8080/svc#GetTimesheet; the reply is left in envelope.
				androidHttpTransport.call(this.sSoapService + "#" + this.sSoapFunction, envelope);
			}
			catch(Exception ex)
			{
				if (ex instanceof SocketTimeoutException)
					DialogManager.showDialog(this.activity, "Connection error", "Timeout reached");
				// Every failure (unknown host, timeout, I/O, parse) returns null with the exception
				// recorded, as the envelope holds no answer, so onPostExecute takes the error path.
				this.exception = ex;
				return null;
			}
			 
			ret = (SoapObject) envelope.getResponse();
			if (this.wrd.wsp.isLogDataTransferToFile()) {
				// responseDump holds the raw reply because debug is set on the transport before
				// the call.
				String data = "Request: " + envelope.bodyOut.toString() + "\n\nResponse: " + envelope.bodyIn.toString() + "\n\n" + androidHttpTransport.responseDump;
				LogManager.log2File("soap_calls", data);
			}
		} else {
			// Demo mode makes no network call and writes no log; DemoManager receives a fresh
			// envelope around the same wrapper.
			ret = DemoManager.getDemoResponse(this.activity, this.sSoapFunction, this.setOutputSoapObject(this.requestWrapper));
		}

		return ret;
	}

}
