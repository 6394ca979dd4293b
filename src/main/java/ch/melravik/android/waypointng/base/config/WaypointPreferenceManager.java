/*
 * Maps the app's settings, login session, quickview state and cached timesheet data to and from
 * the default SharedPreferences of the given Context. Settings are read into a
 * WaypointSharedPreferences bean, using a default for each missing key, and written back under the
 * same keys. Numeric settings are stored as strings, so reads parse them and writes format them
 * with Integer or Float toString. Quickview state and login data use one key per field. Basic
 * data, the per-waypoint quickview map, the timesheet helper and the timesheet entry list are each
 * stored as one Gson JSON string.
 */
package ch.melravik.android.waypointng.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.quickview.QUICKVIEW_STATE;
import ch.melravik.android.waypointng.activities.quickview.QuickviewStateObject;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetHelper;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Stateless helper with only static methods. Every method fetches the default preferences itself,
 * so all groups share one key space and key names must not collide unless sharing is intended.
 */
public class WaypointPreferenceManager {

    /**
     * Builds a new bean on each call, so callers get a snapshot and later edits to it are not
     * stored until commitDefaultSharedPreferences is called. A key that has never been stored
     * falls back to a string resource or a literal default.
     */
    public static WaypointSharedPreferences getDefaultSharedPreferences(Context context) {

        // The same default preferences store is used by every method here. The key "mandate" is
        // read and written both by the settings methods and by the login data methods, so writing
        // either group changes what the other reads.
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        WaypointSharedPreferences wsp = new WaypointSharedPreferences();

        wsp.setUser(app_preferences.getString("user", context.getString(R.string.demo_user)));
        wsp.setMandate(app_preferences.getString("mandate", context.getString(R.string.demo_mandate)));
        wsp.setPassword(app_preferences.getString("password", context.getString(R.string.demo_pwd)));
        wsp.setStayLoggedIn(app_preferences.getBoolean("stayLoggedIn", false));

        // Numbers are kept as strings and parsed here. For example, an unset
        // "internetCheckTimeout" yields "3000", which parses to 3000. A stored value that is not
        // numeric text would make parseInt throw.
        wsp.setInternetCheckTimeout(Integer.parseInt(app_preferences.getString("internetCheckTimeout", "3000")));
        wsp.setDurationChartAnimation(Integer.parseInt(app_preferences.getString("durationChartAnimation", "2000")));
          
        // Float settings use the same string scheme: the default "8.5" parses to 8.5f, and
        // commitDefaultSharedPreferences writes Float.toString back, which gives "8.5" again.
        wsp.setReportStipulatedWorktime(Float.parseFloat(app_preferences.getString("reportStipulatedWorktime", "8.5")));
        wsp.setReportStipulatedStart(Float.parseFloat(app_preferences.getString("reportStipulatedStart", "8.5")));
        wsp.setReportStipulatedEnd(Float.parseFloat(app_preferences.getString("reportStipulatedEnd", "17.5")));
        // The key name differs from the setter name. It must stay equal to the key written in
        // commitDefaultSharedPreferences, or saved values would not be read back.
        wsp.setReportTopClientCount(Integer.parseInt(app_preferences.getString("reportTimePerClientTopCount", "5")));

        wsp.setMapDefaultZoomFactor(Integer.parseInt(app_preferences.getString("mapDefaultZoomFactor", "15")));

		wsp.setEmailAddress(app_preferences.getString("wsEmail" , context.getString(R.string.email)));
        wsp.setServer(app_preferences.getString("wsServer" , context.getString(R.string.server)));
		wsp.setService(app_preferences.getString("wsService" , context.getString(R.string.service)));
        // The port default comes from a string resource and is parsed like a stored value, so that
        // resource must hold integer text.
        wsp.setPort(Integer.parseInt(app_preferences.getString("wsPort", context.getString(R.string.port))));
        wsp.setSignupServer(app_preferences.getString("wsSignupServer", context.getString(R.string.signupserver)));
        wsp.setInviteUserUrl(app_preferences.getString("wsInviteUserUrl", context.getString(R.string.inviteuser)));

        wsp.setDarkTheme(app_preferences.getBoolean("dark_theme", true));
        wsp.setColorLabels(app_preferences.getBoolean("color_labels", true));
        wsp.setColorTheme(app_preferences.getString("color_theme", context.getString(R.string.lbl_colortheme_blue)));
        wsp.setColorIntensity(app_preferences.getString("color_intensity", context.getString(R.string.lbl_colorintensity_clean)));

        wsp.setAskBeforeExit(app_preferences.getBoolean("bAskBeforeExit", true));
        wsp.setSendExceptionEmail(app_preferences.getBoolean("bSendExceptionEmail", false));
        wsp.setUseGPS(app_preferences.getBoolean("bUseGPS", true));
        wsp.setUseGeoFencing(app_preferences.getBoolean("bUseGeoFencing", false));
        wsp.setUseGPSDebugging(app_preferences.getBoolean("bUseGPSDebugging", false));
        wsp.setMapAutoRefreshCurrentLocation(app_preferences.getBoolean("autorefresh_current_location", true));
        wsp.setShowSeconds(app_preferences.getBoolean("bShowSeconds", true));
        wsp.setShowQuickView(app_preferences.getBoolean("bShowQuickView", false));
        wsp.setShowDebugInfo(app_preferences.getBoolean("bShowDebugInfo", false));
        wsp.setShowDescriptions(app_preferences.getBoolean("bShowDescriptions", true));
        wsp.setShowWeekTotal(app_preferences.getBoolean("bShowWeekTotal", true));
        // Key "bShowDemoModeMsg" feeds the demo file mode flag. The commit method writes the same
        // key, so the pairing holds in both directions.
        wsp.setDemoFileMode(app_preferences.getBoolean("bShowDemoModeMsg", false));
        wsp.setLogDataTransferToFile(app_preferences.getBoolean("bLogDataTransferToFile", false));
        wsp.setShowDevOptions(app_preferences.getBoolean("bShowDevOptions", false));
        wsp.setExternalBrowser(app_preferences.getBoolean("bLoadSignupInExternalBrowser", false));

        return wsp;
    }

    /**
     * Writes and then re-reads the settings. The write uses apply, which updates the in-memory
     * preferences at once, so the read sees the new values before the disk write finishes. The
     * returned bean is a new instance, not the one passed in.
     */
    public static WaypointSharedPreferences commitAndGetDefaultSharedPreferences(Context context, WaypointSharedPreferences wsp) {
        commitDefaultSharedPreferences(context, wsp);
        return getDefaultSharedPreferences(context);
    }
    
    /**
     * Restores the quickview state saved by commitQuickviewStateObject or commitQuickviewState,
     * using the same keys and the same defaults for missing entries.
     */
    public static QuickviewStateObject getQuickviewState(Context context) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        QuickviewStateObject ret = new QuickviewStateObject();

        // The enum is stored by ordinal and restored by index into values(). When nothing is
        // stored, 0 selects the first constant. Reordering or inserting enum constants changes the
        // meaning of values already stored.
        ret.quickviewState = QUICKVIEW_STATE.values()[app_preferences.getInt("quickviewState", 0)];
        // A parse failure is only printed, and ret.start is left without a value from this method.
        // The end date is handled the same way independently, so one bad date does not block the
        // other.
        try {
            ret.start = DateManager.parseDateTimeSql(app_preferences.getString("quickviewStart", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            ret.end = DateManager.parseDateTimeSql(app_preferences.getString("quickviewEnd", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Missing ids default to -1, the same value a null reset writes, so a reset state and a
        // never-saved state read back identically.
        ret.client = app_preferences.getInt("quickviewClient", -1);
        ret.project = app_preferences.getInt("quickviewProject", -1);
        ret.workcode = app_preferences.getInt("quickviewWorkcode", -1);
        ret.startWp = app_preferences.getInt("quickviewStartWp", -1);
        ret.endWp = app_preferences.getInt("quickviewEndWp", -1);
        ret.desc = app_preferences.getString("quickviewDesc", "");

        return ret;
    }

    /**
     * Same write-then-read pattern as for settings. Here the write uses commit, so it has finished
     * before the re-read.
     */
    public static QuickviewStateObject commitAndGetQuickviewStateObject(Context context, QuickviewStateObject stateObject) {
        commitQuickviewStateObject(context, stateObject);
        return getQuickviewState(context);
    }

    /**
     * A null argument resets every quickview key to the defaults getQuickviewState uses for
     * missing keys. Otherwise each field is copied, with the enum stored as its ordinal and dates
     * formatted as SQL date-time strings.
     */
    public static void commitQuickviewStateObject(Context context, QuickviewStateObject stateObject) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = app_preferences.edit();

        if (stateObject == null) {
            edit.putInt("quickviewState", 0);
            edit.putString("quickviewStart", "");
            edit.putString("quickviewEnd", "");
            edit.putInt("quickviewClient", -1);
            edit.putInt("quickviewProject", -1);
            edit.putInt("quickviewWorkcode", -1);
            edit.putInt("quickviewStartWp", -1);
            edit.putInt("quickviewEndWp", -1);
            edit.putString("quickviewDesc", "");
        } else {
            edit.putInt("quickviewState", stateObject.quickviewState.ordinal());
            edit.putString("quickviewStart", DateManager.formatDateTimeSql(stateObject.start));
            edit.putString("quickviewEnd", DateManager.formatDateTimeSql(stateObject.end));
            edit.putInt("quickviewClient", stateObject.client);
            edit.putInt("quickviewProject", stateObject.project);
            edit.putInt("quickviewWorkcode", stateObject.workcode);
            edit.putInt("quickviewStartWp", stateObject.startWp);
            edit.putInt("quickviewEndWp", stateObject.endWp);
            edit.putString("quickviewDesc", stateObject.desc);
        }
        // commit writes synchronously and blocks until the store is updated, unlike the apply
        // calls used by the other commit methods.
        edit.commit();
    }

    /**
     * Writes the same keys as commitQuickviewStateObject except "quickviewDesc", which keeps
     * whatever value was stored before.
     */
    public static void commitQuickviewState(Context context, QUICKVIEW_STATE quickviewState, Date start, Date end, int client, int project, int workcode, int startWp, int endWp) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = app_preferences.edit();

        edit.putInt("quickviewState", quickviewState.ordinal());
        edit.putString("quickviewStart", DateManager.formatDateTimeSql(start));
        edit.putString("quickviewEnd", DateManager.formatDateTimeSql(end));
        edit.putInt("quickviewClient", client);
        edit.putInt("quickviewProject", project);
        edit.putInt("quickviewWorkcode", workcode);
        edit.putInt("quickviewStartWp", startWp);
        edit.putInt("quickviewEndWp", endWp);
        edit.commit();
    }

    /**
     * Reads the stored session. Absent values come back as an empty string or -1.
     */
    public static WaypointLoginData getLoginData(Context context) {
        WaypointLoginData wld = new WaypointLoginData();
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        wld.sessionID = app_preferences.getString("sessionID", "");
        wld.userID = app_preferences.getInt("userID", -1);
        wld.username = app_preferences.getString("username", "");
        wld.mandateID = app_preferences.getInt("mandateID", -1);
        wld.mandate = app_preferences.getString("mandate", "");
        return wld;
    }
	
    /**
     * Stores the session fields under the keys read by getLoginData. apply updates memory
     * immediately and writes to disk in the background.
     */
    public static void commitLoginData(Context context, WaypointLoginData wld) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = app_preferences.edit();

        edit.putString("sessionID", wld.sessionID);
        edit.putInt("userID", wld.userID);
        edit.putString("username", wld.username);
        edit.putInt("mandateID", wld.mandateID);
        // The same "mandate" key is written by commitDefaultSharedPreferences, so the last writer
        // of either group wins.
        edit.putString("mandate", wld.mandate);

        edit.apply();
    }

    /**
     * Returns a new empty WaypointBasicData when nothing is stored. Otherwise it deserializes the
     * JSON written by commitBasicData into a fresh instance.
     */
    public static WaypointBasicData getBasicData(Context context) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        WaypointBasicData wbd = new WaypointBasicData();
        String json = app_preferences.getString("wbd", "");
        if (json != "") {
            Gson gson = new Gson();
            wbd = gson.fromJson(json, WaypointBasicData.class);
        }
        return wbd;
    }

    /**
     * The whole map is serialized into one JSON string under "qso", so each call replaces the
     * previously stored map rather than merging entries into it.
     */
    public static void commitQuickviewStatesByWaypoint(Context context, HashMap<Integer, QuickviewStateObject> qso) {
        Gson gson = new Gson();
        String json = gson.toJson(qso);
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = app_preferences.edit();
        edit.putString("qso", json);
        edit.apply();
    }

    /**
     * Returns an empty map when nothing is stored, so callers can use the result without a
     * separate existence check.
     */
    public static HashMap<Integer, QuickviewStateObject> getQuickviewStatesByWaypoint(Context context) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<Integer, QuickviewStateObject> qso = new HashMap<Integer, QuickviewStateObject>();
        String json = app_preferences.getString("qso", "");
        if (json != "") {
            Gson gson = new Gson();
            // The TypeToken keeps the full generic type, so Gson converts JSON object keys back to
            // Integer and values back to QuickviewStateObject. For example, the entry 5 is stored
            // as {"5":{...}} and read back with Integer key 5.
            Type type = new TypeToken<HashMap<Integer, QuickviewStateObject>>() {
            }.getType();
            qso = gson.fromJson(json, type);
        }
        return qso;
    }

    /**
     * Counterpart of getBasicData. It serializes the whole object under "wbd" and replaces any
     * earlier copy.
     */
    public static void commitBasicData(Context context, WaypointBasicData wbd) {
        Gson gson = new Gson();
        String json = gson.toJson(wbd);
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = app_preferences.edit();
        edit.putString("wbd", json);
        edit.apply();
    }

    /**
     * Stores the timesheet helper as JSON under "timesheetHelper", which getTimesheetHelper reads
     * back.
     */
    public static void commitTimesheetHelper(Context context, TimesheetHelper timesheetHelper) {
        Gson gson = new Gson();
        String json = gson.toJson(timesheetHelper);
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = app_preferences.edit();
        edit.putString("timesheetHelper", json);
        edit.apply();
    }

    /**
     * Falls back to a newly constructed TimesheetHelper when no JSON has been stored yet.
     */
    public static TimesheetHelper getTimesheetHelper(Context context) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TimesheetHelper timesheetHelper = new TimesheetHelper();
        String json = app_preferences.getString("timesheetHelper", "");
        if (json != "") {
            Gson gson = new Gson();
            timesheetHelper = gson.fromJson(json, TimesheetHelper.class);
        }
        return timesheetHelper;
    }

    /**
     * Serializes the entire entry list under "vTse". Each call overwrites the stored list as a
     * whole.
     */
    public static void commitVTse(Context context, ArrayList<TimesheetEntry> _vTse) {
        Gson gson = new Gson();
        String json = gson.toJson(_vTse);
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = app_preferences.edit();
        edit.putString("vTse", json);
        edit.apply();
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise the TypeToken lets Gson rebuild
     * TimesheetEntry elements instead of generic maps.
     */
    public static ArrayList<TimesheetEntry> getVTse(Context context) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<TimesheetEntry> vTse = new ArrayList<TimesheetEntry>();
        String json = app_preferences.getString("vTse", "");
        if (json != "") {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<TimesheetEntry>>() {
            }.getType();
            vTse = gson.fromJson(json, type);
        }
        return vTse;
    }

    /**
     * Writes every key that getDefaultSharedPreferences reads. Numbers are formatted back to
     * strings so the parse calls there accept them. For example, port 8080 is stored as "8080".
     */
    public static void commitDefaultSharedPreferences(Context context, WaypointSharedPreferences wsp) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = app_preferences.edit();
        // This key is also used by commitLoginData, so saving settings replaces the stored login
        // mandate as well.
        edit.putString("mandate", wsp.getMandate());
        edit.putString("user", wsp.getUser());
        edit.putString("password", wsp.getPassword());
        edit.putBoolean("stayLoggedIn", wsp.isStayLoggedIn());

        edit.putString("internetCheckTimeout", Integer.toString(wsp.getInternetCheckTimeout()));
        edit.putString("durationChartAnimation", Integer.toString(wsp.getDurationChartAnimation()));

        edit.putString("reportStipulatedWorktime", Float.toString(wsp.getReportStipulatedWorktime()));
        edit.putString("reportStipulatedStart", Float.toString(wsp.getReportStipulatedStart()));
        edit.putString("reportStipulatedEnd", Float.toString(wsp.getReportStipulatedEnd()));
        edit.putString("reportTimePerClientTopCount", Integer.toString(wsp.getReportTopClientCount()));

        edit.putString("mapDefaultZoomFactor", Integer.toString(wsp.getMapDefaultZoomFactor()));

        edit.putString("wsEmail", wsp.getEmailAddress());
        edit.putString("wsServer", wsp.getServer());
        edit.putString("wsService", wsp.getService());
        edit.putString("wsPort", Integer.toString(wsp.getPort()));
        edit.putString("wsSignupServer", wsp.getSignupServer());
        edit.putString("wsInviteUserUrl", wsp.getInviteUserUrl());

        edit.putBoolean("dark_theme", wsp.isDarkTheme());
        edit.putBoolean("color_labels", wsp.isColorLabels());
        edit.putString("color_theme", wsp.getColorTheme());
        edit.putString("color_intensity", wsp.getColorIntensity());

        edit.putBoolean("autorefresh_current_location", wsp.isMapAutoRefreshCurrentLocation());

        edit.putBoolean("bSendExceptionEmail", wsp.isSendExceptionEmail());
        edit.putBoolean("bAskBeforeExit", wsp.isAskBeforeExit());
        edit.putBoolean("bUseGPS", wsp.isUseGPS());
        edit.putBoolean("bUseGeoFencing", wsp.isUseGeoFencing());
        edit.putBoolean("bUseGPSDebugging", wsp.isUseGPSDebugging());
        edit.putBoolean("bShowSeconds", wsp.isShowSeconds());
        edit.putBoolean("bShowQuickView", wsp.isShowQuickView());
        edit.putBoolean("bShowDebugInfo", wsp.isShowDebugInfo());
        edit.putBoolean("bShowDescriptions", wsp.isShowDescriptions());
        edit.putBoolean("bShowWeekTotal", wsp.isShowWeekTotal());
        edit.putBoolean("bShowDemoModeMsg", wsp.isDemoFileMode());
        edit.putBoolean("bLogDataTransferToFile", wsp.isLogDataTransferToFile());
        edit.putBoolean("bShowDevOptions", wsp.isShowDevOptions());
        edit.putBoolean("bLoadSignupInExternalBrowser", wsp.isExternalBrowser());

        // apply makes the values visible to later reads at once, which
        // commitAndGetDefaultSharedPreferences relies on when it re-reads immediately.
        edit.apply();
    }

}
