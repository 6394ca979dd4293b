/*
 * Runs login as a chain of asynchronous SOAP tasks: login, mandate, workcodes, clients, waypoints.
 * Each completion callback stores its result in the shared wrd.wbd and then starts the next task.
 * The cancel flag is checked at every step and is cleared again by try2Login. Any failure or
 * cancellation ends with RESET_SCREEN, and so does a full success after GETTING_WAYPOINTS_OK. Task
 * exceptions go to the listener without a source task, and logout is a separate single call.
 */
package ch.melravik.android.waypointng.lib.login;

import android.app.Activity;
import android.content.pm.PackageManager;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.MandateEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncGetClients;
import ch.melravik.android.waypointng.lib.soap.AsyncGetClientsCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncGetMandate;
import ch.melravik.android.waypointng.lib.soap.AsyncGetMandateCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncGetWaypoints;
import ch.melravik.android.waypointng.lib.soap.AsyncGetWaypointsCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncGetWorkcodes;
import ch.melravik.android.waypointng.lib.soap.AsyncGetWorkcodesCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncLogin;
import ch.melravik.android.waypointng.lib.soap.AsyncLoginCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncLogout;
import ch.melravik.android.waypointng.lib.soap.AsyncLogoutCallback;

import java.util.ArrayList;

/**
 *  This Class contains all the Logic for the process of logging in.
 *  It does the Workflow for logging in and therefore calls 
 *  all the asynchronous SOAP classes one by one from within
 *  the callback methods. 
 *  
 *  Progress is reported with 'LoginEvent' values.
 *  Some upper layer can use 'LoginManager'
 *  and react by 'LoginEvent'.
 *
 */
public class LoginManager implements AsyncLoginCallback, AsyncGetMandateCallback, AsyncGetWorkcodesCallback,
									 AsyncGetClientsCallback, AsyncGetWaypointsCallback, AsyncLogoutCallback{
	/*
	 *  Base instance variables
	 */
	private Activity activity;
	private WaypointRuntimeData wrd;
	private LoginManagerCallback callback;
	
	/*
	 * Asynchronous SOAP classes to call various web service methods.
	 */
	public AsyncLogin al;
	/**
	 * Each field holds the most recently started task of its kind. done() reads al.nResult, so al
	 * must be the task that triggered that callback.
	 */
	public AsyncGetMandate am;
	public AsyncGetWorkcodes awc;
	public AsyncGetClients ac;
	public AsyncGetWaypoints aw;
	public AsyncLogout alo;
	
	/*
	 * Flags
	 */
	private boolean bCanceled = false;

	public LoginManager(Activity activity, WaypointRuntimeData wrd, LoginManagerCallback callback){
		this.activity = activity;
		this.wrd = wrd;
		this.callback = callback;
	}
	
	/**
	 * Only tasks created after this call receive the new object, and the later callbacks store
	 * their results into its wbd.
	 */
	public void setWrd(WaypointRuntimeData wrd){
		this.wrd = wrd;
	}
	
	/*
	 * The cancel method sets the flag bCanceled to true. 
	 * The callback methods will check this flag before calling 
	 * the next asynchronous class.
	 */
	public void cancel(){
		// A running task is not stopped. Its completion callback sees the flag and sends
		// RESET_SCREEN instead of starting the next step.
		this.bCanceled = true;
	}
	
	private void sendLoginEvent(LoginEvent event){
		if (this.callback != null){
			this.callback.onLoginEvent(event);
		}
	}
	
	public void try2Login() {
		// Clears any earlier cancel, so that a new attempt runs the full chain.
		bCanceled = false;
		sendLoginEvent(LoginEvent.TRYING_TO_LOGIN);
		try{
			// The app's versionCode is sent as a string, and the server can reject it with -50. If
			// the package lookup throws, the exception is only printed and no task starts.
			al = new AsyncLogin(activity, this, wrd,
					Integer.toString(activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionCode));
			al.execute();
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public void logout() {
		alo = new AsyncLogout(activity, this, wrd);
		alo.execute();
	}
	
	@Override
	public void done() {
		if (!bCanceled	){
			// Here -1 means success. Known negative codes show a message; every failed result
			// ends the chain with RESET_SCREEN.
			if (al.nResult != -1){
				if (al.nResult == -51) {
					DialogManager
							.showDialog(
									activity,
									activity.getString(R.string.lbl_error_logging_in),
									activity.getString(R.string.msg_mandate_username_not_correct));
				} else if (al.nResult == -52) {
					DialogManager
							.showDialog(
									activity,
									activity.getString(R.string.lbl_error_logging_in),
									activity.getString(R.string.msg_password_not_correct));

				} else if (al.nResult == -50) {
					DialogManager.showDialog(activity,
							activity.getString(R.string.lbl_error_logging_in),
							activity.getString(R.string.msg_wrong_app_version));
				} else if (al.nResult == -54) {
					DialogManager
							.showDialog(
									activity,
									activity.getString(R.string.lbl_error_logging_in),
									activity.getString(R.string.msg_mandate_not_active));
				} else if (al.nResult == -55) {
					DialogManager
							.showDialog(
									activity,
									activity.getString(R.string.lbl_error_logging_in),
									activity.getString(R.string.msg_user_not_active));
				}
				// Reached for every result other than -1, including codes with no dialog, such as
				// -53.
				sendLoginEvent(LoginEvent.RESET_SCREEN);
			}else{
				sendLoginEvent(LoginEvent.LOGIN_USER_PWD_OK);
				am = new AsyncGetMandate(activity, this, wrd);
				am.execute();
				
			}
		}else{
			sendLoginEvent(LoginEvent.RESET_SCREEN);
		}
	}

	@Override
	public void doneMandate(MandateEntry me) {
		if (!bCanceled) {
			// The mandate is stored before the event, so the listener already sees it.
			wrd.wbd.mandate = me;
			sendLoginEvent(LoginEvent.GETTING_MANDATE_OK);
			
			awc = new AsyncGetWorkcodes(activity, this, wrd);
			awc.execute();
		}else{
			sendLoginEvent(LoginEvent.RESET_SCREEN);
		}
	}

	@Override
	public void doneWorkcodes(ArrayList<WorkcodeEntry> vWe) {
		if (!bCanceled) {
			// The event is sent before the list is stored, so a listener handling
			// GETTING_WORKCODES_OK still sees the previous workcodes. doneClients follows the same
			// order.
			sendLoginEvent(LoginEvent.GETTING_WORKCODES_OK);
			wrd.wbd.workcodes = vWe;
			ac = new AsyncGetClients(activity, this, wrd);
			ac.execute();
		}else{
			sendLoginEvent(LoginEvent.RESET_SCREEN);
		}
	}

	@Override
	public void doneClients(ArrayList<ClientEntry> vCe) {
		if (!bCanceled) {
			sendLoginEvent(LoginEvent.GETTING_CLIENTS_OK);
			wrd.wbd.clients = vCe;
			aw = new AsyncGetWaypoints(activity, this, wrd);
			aw.execute();
		}else{
			sendLoginEvent(LoginEvent.RESET_SCREEN);
		}
	}

	@Override
	public void doneWaypoints(ArrayList<WaypointEntry> vWe) {
		if (!bCanceled) {
			wrd.wbd.waypoints = vWe;
			sendLoginEvent(LoginEvent.GETTING_WAYPOINTS_OK);
		}
		// Sent in every case and ends the chain: after GETTING_WAYPOINTS_OK on success, or on its
		// own when canceled.
		sendLoginEvent(LoginEvent.RESET_SCREEN);
	}

	@Override
	public void doneLogout(int result) {
		// Sent whatever the result is, and the cancel flag is not consulted.
		sendLoginEvent(LoginEvent.LOGOUT_OK);
	}

	@Override
	public void onException(Exception ex) {
		if(this.callback != null){
			// The source task is passed as null, so listeners cannot tell from this argument which
			// step failed. No RESET_SCREEN is sent here.
			this.callback.onException(null,ex);
		}
	}

	@Override
	public void onExceptionMandate(Exception ex) {
		// Each per-task exception callback funnels into onException.
		this.onException(ex);
		
	}

	@Override
	public void onExceptionWorkcodes(Exception ex) {
		this.onException(ex);
		
	}

	@Override
	public void onExceptionClients(Exception ex) {
		this.onException(ex);
		
	}

	@Override
	public void onExceptionWaypoints(Exception ex) {
		this.onException(ex);
		
	}

	@Override
	public void onExceptionLogout(Exception ex) {
		this.onException(ex);
		
	}

}
