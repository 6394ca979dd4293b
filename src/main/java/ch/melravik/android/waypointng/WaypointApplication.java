/*
 * Process-wide state for the app: on startup it creates the runtime data from shared preferences,
 * installs a crash handler built around the previous default, and starts the first connectivity
 * check. Each finished check arrives in checkDone, which schedules a fresh clone of the
 * InternetManager after the configured timeout. Checks therefore repeat for as long as the process
 * lives, and each result is forwarded to one optional registered callback. Activities reach the
 * shared runtime data, the list of pending async tasks and the registry of settings activities
 * through public fields and getters.
 */
package ch.melravik.android.waypointng;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.exception.WaypointUncaughtExceptionHandler;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.lib.InternetManager;
import ch.melravik.android.waypointng.lib.InternetManagerCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncBase;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Main application class frame for Waypont.
 *
 */
public class WaypointApplication extends Application implements InternetManagerCallback {

    public ArrayList<AsyncBase> arlAsyncTasks = new ArrayList();
    public SETTINGS_STARTED_FROM settingsStartedFrom = SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_LOGIN;

    public Vector<WaypointSettingsActivityNG> settingsActivities = new Vector<WaypointSettingsActivityNG>();
    private Thread.UncaughtExceptionHandler defaultUEH;
	private WaypointRuntimeData wrd = null;
    private InternetManagerCallback internetManagerCallback;
    public InternetManager internetManager = new InternetManager(this);

    public Vector<WaypointSettingsActivityNG> getSettingsActivities() {

        return settingsActivities;
    }
    public void setSettingsActivities(Vector<WaypointSettingsActivityNG> settingsActivities) {

        this.settingsActivities = settingsActivities;
    }

	public WaypointRuntimeData getWrd() { return this.wrd; }

	public void setWrd(WaypointRuntimeData wrd) { this.wrd = wrd; }

    public void setInternetManagerCallback(InternetManagerCallback callback){
        this.internetManagerCallback = callback;
    }

    /**
     * Gets called when the application is started.
     */
    @Override
    public void onCreate() {


        super.onCreate();

		// The runtime data must exist before any check completes, since checkDone reads the repeat
		// interval from wrd.wsp.
		wrd = new WaypointRuntimeData();
		wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences(this);
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is handed to the replacement together with the application
        // context.
        Thread.setDefaultUncaughtExceptionHandler(new WaypointUncaughtExceptionHandler(this.getApplicationContext(), this.defaultUEH));
        internetManager.execute();
    }

	public static void recreateActivity(final Activity activity) {

		// The runnable is posted to the caller's looper with a one millisecond delay, so the
		// restart runs after the current message finishes rather than inside it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// below Honeycomb recreate() is not available
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					activity.finish();
					activity.startActivity(activity.getIntent());
				} else {
					activity.recreate();
				}
			}
		}, 1);
	}

    public ArrayList<AsyncBase> getOfflineTasks()
    {
        return arlAsyncTasks;
    }

    /**
     * Only the first entry equal to the given task is removed; a task that is not in the list is
     * ignored.
     */
    public void removeOfflineTaskIfExists( AsyncBase asyncObject ){
        ArrayList<AsyncBase> arl = this.getOfflineTasks();
        if (arl.contains(asyncObject)){
            arl.remove(asyncObject);
        }
    }
    @Override
    public void checkDone(boolean isConnected, boolean changed) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // The field is replaced by the clone before it executes, so later readers of
                // internetManager see the check that is currently running.
                internetManager = internetManager.getClone();
                internetManager.execute();
            }
        }, wrd.wsp.getInternetCheckTimeout());
        if (this.internetManagerCallback != null){
            this.internetManagerCallback.checkDone(isConnected, changed);
        }


    }
}
