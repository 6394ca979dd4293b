/*
 * Holds the app's user settings as one serializable object: login identity, server endpoint parts,
 * report targets, chart and map values, GPS and geofencing switches, display and theme options,
 * and debug toggles. Each field starts with a default value. Each field is read and written
 * through a getter and setter that store the value unchanged, with no validation or range checks.
 * The fields are package-private, so other classes in this package can also read or change them
 * directly, without going through the accessors.
 */
package ch.melravik.android.waypointng.base.config;

import java.io.Serializable;

public class WaypointSharedPreferences implements Serializable {
    /**
     * Fixed stream identifier for Java serialization. If it is changed, instances serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7212711737990468738L;

    /**
     * Login identity defaults. setMandate, setUser and setPassword replace them with whatever is
     * passed, including null or an empty string.
     */
    String sMandate = "Demo Mandate";
    String sUser = "Demo User";
    String sPassword = "12345";

    /**
     * The endpoint is kept as separate parts: a server base, a signup server, an invite path, a
     * service path and a port. Nothing in this class joins them, so the caller that builds a
     * request decides how they combine. The service path starts with a slash and the invite path
     * does not.
     */
    String sServer = "http://app.example";
    String sSignupServer = "http://signup.example";
    String sInviteUserUrl = "index.php/invite";

    String sEmailAddress = "contact@mail.example";

    String sService = "/index.php";
    /**
     * setPort and setInternetCheckTimeout store any int, including zero or negative values, so
     * callers must check ranges themselves.
     */
    int nPort = 80;
    int nInternetCheckTimeout = 3000;

    /**
     * Report defaults are floats, so fractional values such as 8.5 are kept. The three values are
     * independent, and no setter checks that start lies before end.
     */
    float reportStipulatedWorktime = 8.5f;
    float reportStipulatedStart = 8.5f;
    float reportStipulatedEnd = 17.5f;
    /**
     * setReportTopClientCount takes any int, including zero and negatives, without clamping.
     */
    int reportTopClientCount = 5;

    int durationChartAnimation = 2000;

    /**
     * Feature switches, all off by default.
     */
    boolean bUseGPS = false;
    boolean bUseGeoFencing = false;
    boolean bUseGPSDebugging = false;

    boolean bShowSeconds = false;
    boolean bShowQuickView = false;
    boolean bShowDebugInfo = false;
    boolean bShowDescriptions = false;
    boolean bShowWeekTotal = false;

    /**
     * Developer and data-transfer switches. Each has its own setter and is-getter, listed further
     * down in an order that differs from the field order.
     */
    boolean bIsDemoFileMode = false;
    boolean bLogDataTransferToFile = false;
    boolean bShowDevOptions = false;

    boolean bStayLoggedIn = false;
    boolean bDarkTheme = false;
    /**
     * Theme and intensity are free-form strings. Nothing here limits them to known names, so an
     * unknown value is stored as given.
     */
    String sColorTheme = "blue";
    String sColorIntensity = "clean";
    boolean bColorLabels = false;

    boolean bLoadSignupInExternalBrowser = false;

    /**
     * These two default to true. Java deserialization does not run field initializers for this
     * class, so if a stream lacks these fields they come back as false, not true. Fields with
     * other types come back as 0 or null in the same case.
     */
    boolean bAskBeforeExit = true;
    boolean bSendExceptionEmail = true;

    /**
     * setMapDefaultZoomFactor stores any int with no clamping.
     */
    int mapDefaultZoomFactor = 18;
    boolean mapAutoRefreshCurrentLocation = false;

    public boolean isMapAutoRefreshCurrentLocation() {
        return mapAutoRefreshCurrentLocation;
    }

    public void setMapAutoRefreshCurrentLocation(boolean mapAutoRefreshCurrentLocation) {
        this.mapAutoRefreshCurrentLocation = mapAutoRefreshCurrentLocation;
    }

    public int getInternetCheckTimeout() {
        return nInternetCheckTimeout;
    }
    public void setInternetCheckTimeout(int value) {
        this.nInternetCheckTimeout = value;
    }

    public int getMapDefaultZoomFactor() {
        return mapDefaultZoomFactor;
    }
    public void setMapDefaultZoomFactor(int value) {
        this.mapDefaultZoomFactor = value;
    }

    public int getReportTopClientCount() {
        return reportTopClientCount;
    }
    public void setReportTopClientCount(int value) {
        this.reportTopClientCount = value;
    }

    public float getReportStipulatedWorktime() {
        return reportStipulatedWorktime;
    }
    public void setReportStipulatedWorktime(float value) {
        this.reportStipulatedWorktime = value;
    }

    public float getReportStipulatedStart() {
        return reportStipulatedStart;
    }
    public void setReportStipulatedStart(float value) {
        this.reportStipulatedStart = value;
    }

    public int getDurationChartAnimation() {
        return durationChartAnimation;
    }
    public void setDurationChartAnimation(int value) {
        this.durationChartAnimation = value;
    }

    public float getReportStipulatedEnd() {
        return reportStipulatedEnd;
    }
    public void setReportStipulatedEnd(float value) {
        this.reportStipulatedEnd = value;
    }

    public boolean isSendExceptionEmail() {
        return bSendExceptionEmail;
    }

    public void setSendExceptionEmail(boolean bSendExceptionEmail) {
        this.bSendExceptionEmail = bSendExceptionEmail;
    }

    public boolean isAskBeforeExit() {
        return bAskBeforeExit;
    }

    public void setAskBeforeExit(boolean bAskBeforeExit) {
        this.bAskBeforeExit = bAskBeforeExit;
    }

    public String getEmailAddress() {
        return sEmailAddress;
    }

    public void setEmailAddress(String sEmailAddress) {
        this.sEmailAddress = sEmailAddress;
    }

    public String getColorIntensity() {
        return sColorIntensity;
    }

    public void setColorIntensity(String sColorIntensity) {
        this.sColorIntensity = sColorIntensity;
    }

    public String getColorTheme() {
        return sColorTheme;
    }

    public void setColorTheme(String sColorTheme) {
        this.sColorTheme = sColorTheme;
    }

    public boolean isLogDataTransferToFile() {
        return bLogDataTransferToFile;
    }

    public void setShowDevOptions(boolean _bShowDevOptions) {
        bShowDevOptions = _bShowDevOptions;
    }

    public boolean isShowDevOptions() {
        return bShowDevOptions;
    }

    public void setLogDataTransferToFile(boolean _bLogDataTransferToFile) {
        bLogDataTransferToFile = _bLogDataTransferToFile;
    }

    public boolean isDemoFileMode() {
        return bIsDemoFileMode;
    }

    public void setDemoFileMode(boolean _bIsDemoFileMode) {
        bIsDemoFileMode = _bIsDemoFileMode;
    }

    public String getMandate() {
        return sMandate;
    }

    public void setMandate(String sMandate) {
        this.sMandate = sMandate;
    }

    public String getInviteUserUrl() {
        return sInviteUserUrl;
    }

    public void setInviteUserUrl(String sInviteUserUrl) {
        this.sInviteUserUrl = sInviteUserUrl;
    }

    public String getUser() {
        return sUser;
    }

    public void setUser(String sUser) {
        this.sUser = sUser;
    }

    public String getPassword() {
        return sPassword;
    }

    public void setPassword(String sPassword) {
        this.sPassword = sPassword;
    }

    public boolean isColorLabels() {
        return bColorLabels;
    }

    /**
     * This setter takes a Boolean wrapper that is unboxed into the primitive field. Passing null
     * throws a NullPointerException. The same holds for setDarkTheme, setExternalBrowser and
     * setStayLoggedIn.
     */
    public void setColorLabels(Boolean bColorLabels) {
        this.bColorLabels = bColorLabels;
    }

    public boolean isDarkTheme() {
        return bDarkTheme;
    }

    public void setDarkTheme(Boolean bDarkTheme) {
        this.bDarkTheme = bDarkTheme;
    }

    /**
     * This getter and setExternalBrowser both read and write bLoadSignupInExternalBrowser.
     */
    public boolean isExternalBrowser() {
        return bLoadSignupInExternalBrowser;
    }

    public void setExternalBrowser(Boolean bLoadSignupInExternalBrowser) {
        this.bLoadSignupInExternalBrowser = bLoadSignupInExternalBrowser;
    }

    public boolean isStayLoggedIn() {
        return bStayLoggedIn;
    }

    public void setStayLoggedIn(Boolean bStayLoggedIn) {
        this.bStayLoggedIn = bStayLoggedIn;
    }

    public String getServer() {
        return sServer;
    }

    public void setServer(String sServer) {
        this.sServer = sServer;
    }

    public String getSignupServer() {
        return sSignupServer;
    }

    public void setSignupServer(String sSignupServer) {
        this.sSignupServer = sSignupServer;
    }

    public String getService() {
        return sService;
    }

    public void setService(String sService) {
        this.sService = sService;
    }

    public int getPort() {
        return nPort;
    }

    public void setPort(int nPort) {
        this.nPort = nPort;
    }

    public boolean isUseGeoFencing() {
        return bUseGeoFencing;
    }

    public void setUseGeoFencing(boolean bUseGeoFencing) {
        this.bUseGeoFencing = bUseGeoFencing;
    }

    public boolean isUseGPSDebugging() {
        return bUseGPSDebugging;
    }

    public void setUseGPSDebugging(boolean bUseGPSDebugging) {
        this.bUseGPSDebugging = bUseGPSDebugging;
    }

    public boolean isUseGPS() {
        return bUseGPS;
    }

    public void setUseGPS(boolean bUseGPS) {
        this.bUseGPS = bUseGPS;
    }

    public boolean isShowSeconds() {
        return bShowSeconds;
    }

    public void setShowSeconds(boolean bShowSeconds) {
        this.bShowSeconds = bShowSeconds;
    }

    public boolean isShowQuickView() {
        return bShowQuickView;
    }

    public void setShowQuickView(boolean bShowQuickView) {
        this.bShowQuickView = bShowQuickView;
    }

    public boolean isShowDebugInfo() {
        return bShowDebugInfo;
    }

    public void setShowDebugInfo(boolean bShowDebugInfo) {
        this.bShowDebugInfo = bShowDebugInfo;
    }

    public boolean isShowDescriptions() {
        return bShowDescriptions;
    }

    public void setShowDescriptions(boolean bShowDescriptions) {
        this.bShowDescriptions = bShowDescriptions;
    }

    public boolean isShowWeekTotal() {
        return bShowWeekTotal;
    }

    public void setShowWeekTotal(boolean bShowWeekTotal) {
        this.bShowWeekTotal = bShowWeekTotal;
    }
}
