/*
 * Shared constants with no behaviour: webservice status codes, config IDs, asset and style file
 * names, theme names, setting and state key strings, chart styling values, text limits, button and
 * fragment IDs, and activity request codes. Many string fields hold a value equal to their own
 * field name. Code that stores or compares them works with that string value, not the field.
 */
package ch.melravik.android.waypointng.lib;

/**
 * A Helper Class with static declaratios for constants
 */
public class Constants {
    /**
     * Each of these two strings holds a value equal to its field name.
     */
    public static final String arlWpe = "arlWpe";
    public static final String vTse = "vTse";

    /**
     * Success is -1 and every error code here is negative too. A result must therefore be compared
     * with WP_OK itself; a test such as less-than-zero cannot tell success from failure.
     */
    public static final int WP_OK = -1;
    /**
     * Codes in the -20 band are named for database outcomes: general, not found, referential
     * integrity, already exists.
     */
    public static final int WP_ERROR_DB_GENERAL = -20;
    public static final int WP_ERROR_DB_NOT_FOUND = -21;
    public static final int WP_ERROR_DB_REFERENTIAL_INTEGRITY = -22;
    public static final int WP_ERROR_DB_ALREADY_EXISTS = -23;

    /**
     * Codes in the -50 band are named for login and session outcomes: app version, mandate or
     * username, password, session, inactive mandate or user.
     */
    public static final int WP_ERROR_APP_VERSION = -50;
    public static final int WP_ERROR_MANDATE_USERNAME = -51;
    public static final int WP_ERROR_PASSWORD = -52;
    public static final int WP_ERROR_SESSION = -53;
    public static final int WP_ERROR_MANDATE_NOT_ACTIVE = -54;
    public static final int WP_ERROR_USER_NOT_ACTIVE = -55;

    public static final String WP_RELEASE_DATE = "2016-09-11";
    /**
     * The device ID and the config IDs are strings, so they must be compared with equals, not ==.
     */
    public static final String WP_DEVICE_ID = "1";
    /**
     * Config IDs run client 0, project 1, workcode 2, waypoint 3. SETTINGS_VIEW_MODE uses other
     * numbers (clients 1, workcodes 2, waypoints 3, projects 4), so the two sets cannot be swapped
     * for one another.
     */
    public static final String WP_CONFIGID_CLIENT = "0";
    public static final String WP_CONFIGID_PROJECT = "1";
    public static final String WP_CONFIGID_WORKCODE = "2";
    public static final String WP_CONFIGID_WAYPOINT = "3";

    /**
     * MIME type and character set name, given in the form WebView's loadData-style calls accept.
     */
    public static final String TEXT_HTML = "text/html";
    public static final String UTF_8 = "UTF-8";
    /**
     * Each address prefix carries its own separator ("://" or ":"), so appending a host or path
     * gives a full address. URL_PDF is a suffix that includes its leading dot.
     */
    public static final String URL_ANDROID_ASSET = "file:///android_asset/";
    public static final String URL_HTTP = "http://";
    public static final String URL_HTTPS = "https://";
    public static final String URL_MAILTO = "mailto:";
    public static final String URL_PDF = ".pdf";

    /**
     * FILE_STYLE_CSS and style_css hold the same file name.
     */
    public static final String FILE_STYLE_CSS = "style.css";
    /**
     * Each light asset has a dark counterpart named by inserting _w before the extension. For
     * example, "style_red.css" becomes "style_red_w.css" and "maker_logo.png" becomes
     * "maker_logo_w.png".
     */
    public static final String PIC_MELRAVIK_CH = "maker_logo.png";
    public static final String PIC_MELRAVIK_CH_W = "maker_logo_w.png";
    public static final String FILE_ABOUT_HTML = "about.html";
    public static final String style_css = "style.css";
    public static final String style_green_css = "style_green.css";
    public static final String style_red_css = "style_red.css";
    public static final String style_yellow_css = "style_yellow.css";
    public static final String style_green_w_css = "style_green_w.css";
    public static final String style_red_w_css = "style_red_w.css";
    public static final String style_w_css = "style_w.css";
    public static final String style_yellow_w_css = "style_yellow_w.css";

    /**
     * Theme names are capitalised strings, and equality on them is case-sensitive, so "Red" and
     * "red" differ.
     */
    public static final String CLEAN = "Clean";
    public static final String Red = "Red";
    public static final String Yellow = "Yellow";
    public static final String Green = "Green";
    public static final String Blue = "Blue";
    public static final String RedBlue = "RedBlue";
    public static final String BlueRed = "BlueRed";
    public static final String YellowGreen = "YellowGreen";
    public static final String GreenYellow = "GreenYellow";
    public static final String FANCY = "Fancy";
    public static final String COLORY = "Colory";

    /**
     * Suffix that separates the _w asset variants from the plain ones above.
     */
    public static final String _w = "_w";

    /**
     * Host name that InternetManager resolves to decide whether the device is online. A failed
     * lookup counts as offline.
     */
    public static final String sPingUrl = "wpbeta.waypoint.example";

    /**
     * Values equal their field names.
     */
    public static final String wbd = "wbd";
    public static final String wrd = "wrd";
    public static final String wpe = "wpe";

    /**
     * Keys for the login identifiers; qso holds a value equal to its name.
     */
    public static final String userID = "userID";
    public static final String mandateID = "mandateID";
    public static final String sessionID = "sessionID";
    public static final String qso = "qso";
    /**
     * Date patterns with a 24-hour clock, so two in the afternoon, five minutes and nine seconds
     * formats as 14:05:09. LBL_DATEFORMAT_DATE is the same pattern without the time.
     */
    public static final String LBL_DATEFORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String LBL_DATEFORMAT_DATE = "yyyy-MM-dd";
    /**
     * Minus one as a string, for places that need text rather than an int.
     */
    public static final String MINUS_ONE = "-1";

    /**
     * Upper bounds, in characters, for a timesheet description (2000) and a project name (45).
     */
    public static final int WP_TS_DESC_MAX_LEN = 2000;
    public static final int WP_PRJ_NAME_MAX_LEN = 45;

    public static final String drawable = "drawable";

    /**
     * Setting keys, each equal to its field name. Changing a value changes the key string itself,
     * so anything stored under the old string is no longer found through it.
     */
    public static final String dark_theme = "dark_theme";
    public static final String color_theme = "color_theme";
    public static final String color_intensity = "color_intensity";
    public static final String color_labels = "color_labels";
    public static final String bShowWeekTotal = "bShowWeekTotal";
    public static final String bShowDebugInfo = "bShowDebugInfo";
    public static final String bAskBeforeExit = "bAskBeforeExit";
    public static final String bShowDemoModeMsg = "bShowDemoModeMsg";
    public static final String bUseGPS = "bUseGPS";
    public static final String autorefresh_current_location = "autorefresh_current_location";
    public static final String bUseGeoFencing = "bUseGeoFencing";
    public static final String bUseGPSDebugging = "bUseGPSDebugging";
    public static final String bSendExceptionEmail = "bSendExceptionEmail";
    public static final String bLoadSignupInExternalBrowser = "bLoadSignupInExternalBrowser";
    public static final String bShowSeconds = "bShowSeconds";
    public static final String bShowDescriptions = "bShowDescriptions";
    public static final String bLogDataTransferToFile = "bLogDataTransferToFile";
    public static final String bShowDevOptions = "bShowDevOptions";
    public static final String bShowQuickView = "bShowQuickView";
    public static final String durationChartAnimation = "durationChartAnimation";

    /**
     * Further setting keys for the connectivity check timeout, the map callback and the default
     * map zoom.
     */
    public static final String internetCheckTimeout = "internetCheckTimeout";
    public static final String waypointMapCallback = "waypointMapCallback";
    public static final String mapDefaultZoomFactor = "mapDefaultZoomFactor";
    /**
     * Chart styling: point radius 2 and line width 1 as floats, text sizes 9 for values and 10 for
     * limit lines, legend offset 20 as an int. The font names are asset file names.
     */
    public static final float REPORT_CHART_CIRCLE_RADIUS = 2f;
    public static final float REPORT_CHART_LINE_WIDTH = 1f;
    public static final String REPORT_CHART_FONT_REGULAR = "OpenSans-Regular.ttf";
    public static final String REPORT_CHART_FONT_LIGHT = "OpenSans-Light.ttf";
    public static final float REPORT_CHART_VALUE_TEXT_SIZE = 9f;
    public static final float REPORT_CHART_LIMITLINE_TEXT_SIZE = 10f;
    public static final int REPORT_CHART_LEGEND_OFFSET = 20;

    /**
     * Keys for report targets: stipulated start, end and worktime, plus the number of top clients
     * shown.
     */
    public static final String reportStipulatedStart = "reportStipulatedStart";
    public static final String reportStipulatedEnd = "reportStipulatedEnd";
    public static final String reportStipulatedWorktime = "reportStipulatedWorktime";
    public static final String reportTimePerClientTopCount = "reportTimePerClientTopCount";

    /**
     * Button IDs 10002 and 10003, and WP_PREFERENCE_FRAGMENT_PROJECTS 10001, sit apart from the
     * 1002 to 1014 request codes below, so these numbers do not collide.
     */
    public static final int WP_BUTTON_ADD = 10002;
    public static final int WP_BUTTON_SAVE = 10003;

    /**
     * Strings equal to the names of the client build step and the connection lifecycle callbacks.
     */
    public static final String buildGoogleApiClient = "buildGoogleApiClient";
    public static final String onConnected = "onConnected";
    public static final String onConnectionSuspended = "onConnectionSuspended";
    public static final String onConnectionFailed = "onConnectionFailed";

    /**
     * Keys for login fields and saved state; the quickview keys cover one entry's start, end,
     * waypoints, client, project, workcode and description.
     */
    public static final String stayLoggedIn = "stayLoggedIn";
    public static final String username = "username";
    public static final String password = "password";
    public static final String mandate = "mandate";
    public static final String user = "user";
    public static final String timesheetHelper = "timesheetHelper";
    public static final String quickviewState = "quickviewState";
    public static final String quickviewStart = "quickviewStart";
    public static final String quickviewStartWp = "quickviewStartWp";
    public static final String quickviewEnd = "quickviewEnd";
    public static final String quickviewEndWp = "quickviewEndWp";
    public static final String quickviewClient = "quickviewClient";
    public static final String quickviewProject = "quickviewProject";
    public static final String quickviewWorkcode = "quickviewWorkcode";
    public static final String quickviewDesc = "quickviewDesc";
    /**
     * Keys for webservice settings: server, signup server, invite URL, email, port and service.
     */
    public static final String wsServer = "wsServer";
    public static final String wsSignupServer = "wsSignupServer";
    public static final String wsInviteUserUrl = "wsInviteUserUrl";
    public static final String wsEmail = "wsEmail";
    public static final String wsPort = "wsPort";
    public static final String wsService = "wsService";
    /**
     * Fully qualified class names held as plain strings, so moving or renaming a fragment class
     * leaves these values stale with no compile error.
     */
    public static final String PREF_SETTINGS_PREFERENCE_FRAGMENT = "ch.melravik.android.waypointng.activities.settings.fragments.SettingsPreferenceFragment";
    public static final String PREF_PROJECT_DATA_PREFERENCE_FRAGMENT = "ch.melravik.android.waypointng.activities.settings.fragments.ProjectDataPreferenceFragment";
    public static final String PREF_REPORTS_PREFERENCE_FRAGMENT = "ch.melravik.android.waypointng.activities.settings.fragments.ReportsPreferenceFragment";
    public static final String PREF_USERS_PREFERENCE_FRAGMENT = "ch.melravik.android.waypointng.activities.settings.fragments.UsersPreferenceFragment";
    public static final int WP_PREFERENCE_FRAGMENT_PROJECTS = 10001;


    // Activity RequestCodes
    public static final int WP_ACTIVITY_ABOUT = 1004;
    /**
     * Each request code is distinct, so onActivityResult can tell which launch returned.
     * WP_ACTIVITY_EMAIL is the code WebManager.sendEmail uses.
     */
    public static final int WP_ACTIVITY_EMAIL = 1009;
    public static final int WP_ACTIVITY_MENU = 1002;
    public static final int WP_ACTIVITY_QUICK = 1006;
    public static final int WP_ACTIVITY_REPORT = 1007;
    public static final int WP_ACTIVITY_REPORT_SETTINGS = 1010;
    public static final int WP_ACTIVITY_REPORT_SETTINGS_NEW = 1011;
    public static final int WP_ACTIVITY_SETTINGS = 1003;
    public static final int WP_ACTIVITY_TIMESHEET_EDIT = 1005;
    public static final int WP_ACTIVITY_TIMESHEET_VIEW = 1008;
    public static final int WP_ACTIVITY_UNCAUGHT_EXCEPTION_HANDLING = 1014;
    public static final int WP_ACTIVITY_WAYPOINT_EDIT = 1012;
    public static final int WP_ACTIVITY_WAYPOINT_LIST = 1013;

    /**
     * Name part for uncaught-exception log files, and the extra key "crashed" used to flag a
     * crash.
     */
    public static final String WP_UNHANDLEDEXCEPTIONHANDLER_LOG_FILE_EXT = "uncaught_exceptions";
    public static final String EXTRA_CRASHED_FLAG = "crashed";

}
