/*
 * Runs the login screen against the server replacement and checks the session and data each path
 * hands to the main timesheet screen. mainScreenData waits for the login to finish, checks that
 * the next activity started is TimesheetViewActivityNG and returns the "wrd" runtime data it
 * carries. The tests cover a full login, a wrong password, demo mode with the server stopped, and
 * stay-logged-in, where a later start skips the login screen with the stored session.
 */
package ch.melravik.android.waypointng.activities.login;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private WaypointRuntimeData mainScreenData(LoginActivity login) throws Exception {
        waitForStart(login);
        // getNextStartedActivity removes the start it returns, so each login's start can be read
        // only once.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(TimesheetViewActivityNG.class.getName(), main.getComponent().getClassName());
        return (WaypointRuntimeData) main.getSerializableExtra("wrd");
    }

    @Test
    public void loginRunsTheWholeChainAndOpensTheTimesheet() throws Exception {
        // The mandate is typed in lower case; the name that comes back is the server's spelling
        // "Demo Mandate".
        WaypointRuntimeData wrd = mainScreenData(submitLogin("demo mandate", "Demo User", "12345"));

        // The server must see these five calls in exactly this order, one per login step.
        assertEquals(Arrays.asList("Login", "GetMandateInfo", "GetWorkcodesForUser", "GetClientsForUser", "GetWaypointsForUser"),
                server.backend.calls);
        // The server's session table maps the new session id to the demo user's id 1.
        assertEquals(Integer.valueOf(1), server.backend.sessions.get(wrd.wld.sessionID));
        assertEquals(1, wrd.wld.userID);
        assertEquals("Demo Mandate", wrd.wbd.mandate.mandate);
        assertEquals(3, wrd.wbd.workcodes.size());
        assertEquals("Globex", wrd.wbd.clients.get(1).client);
        assertEquals(3, wrd.wbd.waypoints.size());
        // The session and the basic data (two clients here) are also kept in the preferences,
        // which stay-logged-in uses later.
        assertEquals(wrd.wld.sessionID, WaypointPreferenceManager.getLoginData(app).sessionID);
        assertEquals(2, WaypointPreferenceManager.getBasicData(app).clients.size());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndLetsTheUserTryAgain() throws Exception {
        LoginActivity login = submitLogin("Demo Mandate", "Demo User", "wrong");
        // The login button is enabled again once the failed attempt has ended, which is when the
        // error dialog can be read.
        waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.msg_password_not_correct), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed password creates no session on the server.
        assertTrue(server.backend.sessions.isEmpty());
    }

    @Test
    public void demoModeLogsInFromTheBundledAnswersWithoutTheServer() throws Exception {
        // With the server down, demo mode still logs in, so its answers cannot come from the
        // server.
        server.stop();
        LoginActivity login = startApp();
        click(login, R.id.btnDemo);

        WaypointRuntimeData wrd = mainScreenData(login);
        assertEquals("demo-session", wrd.wld.sessionID);
        assertEquals("ACME", wrd.wbd.clients.get(0).client);
        assertTrue(wrd.wsp.isDemoFileMode());
        // The stopped server recorded no calls at all.
        assertTrue(server.backend.calls.isEmpty());
    }

    @Test
    public void stayLoggedInOpensTheTimesheetWithTheStoredSession() throws Exception {
        WaypointRuntimeData first = mainScreenData(submitLogin("Demo Mandate", "Demo User", "12345"));
        // Without stay-logged-in, a new start stays on the login screen and starts nothing.
        assertEquals(false, first.wsp.isStayLoggedIn());
        assertNull(shadowOf(startApp()).getNextStartedActivity());

        LoginActivity login = startApp();
        // Drops any start still queued, so that the start read next is the one this login makes.
        shadowOf(login).clearNextStartedActivities();
        ((android.widget.CheckBox) login.findViewById(R.id.chkStayLoggedIn)).setChecked(true);
        click(login, R.id.btnLogin);
        mainScreenData(login);

        // With stay-logged-in checked, a fresh start goes straight to the main screen with the
        // session kept in the preferences.
        WaypointRuntimeData again = mainScreenData(startApp());
        assertEquals(WaypointPreferenceManager.getLoginData(app).sessionID, again.wld.sessionID);
    }
}
