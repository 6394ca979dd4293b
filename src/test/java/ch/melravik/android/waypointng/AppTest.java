package ch.melravik.android.waypointng;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.SoapServer;
import ch.melravik.android.waypointng.activities.login.LoginActivity;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.lib.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server replacement (seed data) for each test, the connection
 * settings pointing at it by the name the connectivity check resolves, and helpers to start the
 * app as Android does and to wait for the background SOAP calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The JVM's hosts file (surefire's -Djdk.net.hosts.file); it maps Constants.sPingUrl to this machine. */
    private static final String HOSTS = System.getProperty("jdk.net.hosts.file");

    protected SoapServer server;
    protected WaypointApplication app;

    @Before
    public void startServer() throws Exception {
        // Spinners report a selection only when it changes, as on a device (Robolectric's shortcut
        // reports every setSelection at once, which loops in the waypoint form's spinner listener).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        setOnline(true);
        server = SoapServer.start(0, "stubs/backend/seed.json");
        app = (WaypointApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("wsServer", "http://" + Constants.sPingUrl)
                .putString("wsPort", Integer.toString(server.getPort()))
                .commit();
        app.getWrd().wsp = WaypointPreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        setOnline(true);
    }

    /** Online: the server's name resolves to this machine; offline: it resolves to nothing. */
    protected static void setOnline(boolean online) throws Exception {
        Path tmp = Paths.get(HOSTS + ".tmp");
        Files.write(tmp, ("127.0.0.1 localhost" + (online ? " " + Constants.sPingUrl : "") + "\n").getBytes("UTF-8"));
        Files.move(tmp, Paths.get(HOSTS), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Runs the main looper (and its due delayed tasks) until the condition holds; the SOAP calls run on their own threads.
     * The bound is wall time and generous: the first test of a JVM also loads and instruments the classes it reaches.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 60 s");
    }

    /** Lets the app's timers run: moves the clock on and runs what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    protected LoginActivity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, launcher.setClassName(app, info.activityInfo.name)).setup().get();
    }

    /** Fills the login form and presses "Log in". */
    protected LoginActivity submitLogin(String mandate, String user, String password) {
        LoginActivity login = startApp();
        ((EditText) login.findViewById(R.id.txtMandate)).setText(mandate);
        ((EditText) login.findViewById(R.id.txtUser)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        click(login, R.id.btnLogin);
        return login;
    }

    /** Waits until the activity has started another one (for a result or not). */
    protected static void waitForStart(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    /** Logs in through the login screen and returns the main screen the login opens. */
    protected TimesheetViewActivityNG login(String mandate, String user, String password) throws Exception {
        LoginActivity login = submitLogin(mandate, user, password);
        waitForStart(login);
        TimesheetViewActivityNG main = startNext(login, TimesheetViewActivityNG.class);
        // The main screen ignores taps until its first load has closed the wait dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Logs in as the seeded demo user. */
    protected TimesheetViewActivityNG login() throws Exception {
        return login("Demo Mandate", "Demo User", "12345");
    }

    /** Creates and shows the activity that the given one started last, from the intent it used. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
