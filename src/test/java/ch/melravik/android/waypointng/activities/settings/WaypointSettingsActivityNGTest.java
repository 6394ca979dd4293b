/*
 * Tests the settings activity as it is reached from the login screen, the main screen's drawer and
 * the reports screen. Before login the connection page may change the port, and the next login
 * must then reach that other server; after login server, service and port are disabled. Changing
 * the colour or dark theme recreates the activity, so the tests follow the newest instance through
 * the app's list of settings activities and finally check that the main screen and stored
 * preferences took the change. The reports page stores its numeric values and refuses an empty
 * one.
 */
package ch.melravik.android.waypointng.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.Window;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.SoapServer;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.login.LoginActivity;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.fragments.ReportsPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.SettingsPreferenceFragment;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaypointSettingsActivityNGTest extends SettingsTest {

    @Test
    public void connectionChangedOnTheLoginScreenIsUsedByTheNextLogin() throws Exception {
        // A second server is started so the login can be shown to go to the port typed on the
        // connection page and not to the default server.
        SoapServer other = SoapServer.start(0, "stubs/backend/seed.json");
        try {
            LoginActivity login = startApp();
            click(login, R.id.btnSettings);
            // Peek leaves the start-for-result intent queued, so it can later be used to deliver
            // the settings result back to the login screen.
            Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
            WaypointSettingsActivityNG settings = startNext(login, WaypointSettingsActivityNG.class);
            header(settings, 0);
            // Header 0 is the connection page, whose wsPort summary must show the new port right
            // away.
            enter(settings, "Port", Integer.toString(other.getPort()));
            assertEquals(Integer.toString(other.getPort()), page(settings).findPreference("wsPort").getSummary());

            settings.finish();
            // The result is cancelled with no data, so the new port can only come from the stored
            // preference.
            shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
            click(login, R.id.btnLogin);
            waitForStart(login);
            assertTrue(other.backend.calls.contains("Login"));
            // The default server must not have received any call at all.
            assertTrue(server.backend.calls.isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void serverServiceAndPortAreLockedWhileLoggedIn() throws Exception {
        WaypointSettingsActivityNG settings = openSettings();
        header(settings, 0);
        PreferenceFragment connection = page(settings);
        assertFalse(connection.findPreference("wsServer").isEnabled());
        assertFalse(connection.findPreference("wsService").isEnabled());
        assertFalse(connection.findPreference("wsPort").isEnabled());
        assertTrue(connection.findPreference("wsSignupServer").isEnabled());
        assertEquals(settings.getString(R.string.msg_logout_to_change_settings), ShadowToast.getTextOfLatestToast());

        // Up leaves the page for the header list, as Back does
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void colourThemeAndSwitchesChangeTheScreensAtOnce() throws Exception {
        WaypointSettingsActivityNG settings = openSettings();
        // The start-for-result intent is kept so the settings can be closed with a result at the
        // end.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertTrue(page(settings) instanceof SettingsPreferenceFragment);
        assertEquals(settings.getColor(R.color.colorPrimary), primaryColour(settings));

        tap(settings, "Colour theme");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 2 of the colour list is the red theme, as the stored "Red" below confirms.
        shadowOf(list.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the theme replaces the activity, and the old instance leaves the app's list, so
        // later steps must use the newest element.
        WaypointSettingsActivityNG recoloured = app.getSettingsActivities().lastElement();
        assertNotSame(settings, recoloured);
        assertFalse(app.getSettingsActivities().contains(settings));
        assertEquals(settings.getColor(R.color.colorPrimary_red), primaryColour(recoloured));

        tap(recoloured, "Dark theme");
        WaypointSettingsActivityNG light = app.getSettingsActivities().lastElement();
        assertNotSame(recoloured, light);
        TypedValue isLight = new TypedValue();
        light.getTheme().resolveAttribute(android.R.attr.isLightTheme, isLight, true);
        // isLightTheme resolves to non-zero, so tapping "Dark theme" switched it off.
        assertTrue(isLight.data != 0);
        assertEquals(settings.getColor(R.color.colorPrimary_red), primaryColour(light));
        // the recreated header list follows the theme now set
        assertEquals(R.drawable.settings_24, ((PreferenceActivity.Header) light.getListAdapter().getItem(1)).iconRes);

        tap(light, "Show seconds");
        assertFalse(app.getWrd().wsp.isShowSeconds());

        light.finish();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        // Once the settings return, the main screen is drawn in the red primary colour.
        assertEquals(settings.getColor(R.color.colorPrimary_red), primaryColour(main));
        WaypointSharedPreferences stored = WaypointPreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Red", stored.getColorTheme());
        assertFalse(stored.isDarkTheme());
        assertFalse(stored.isShowSeconds());
    }

    @Test
    public void reportsPageOpensFromTheReportsAndStoresItsValues() throws Exception {
        main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_reports));
        ReportActivityNG reports = startNext(main, ReportActivityNG.class);
        // fab_2 on the reports screen opens the settings directly on the reports page.
        click(reports, R.id.fab_2);
        WaypointSettingsActivityNG settings = startNext(reports, WaypointSettingsActivityNG.class);
        assertTrue(page(settings) instanceof ReportsPreferenceFragment);

        enter(settings, "Stipulated work time (hours)", "7.5");
        enter(settings, "Top clients in report", "3");
        // an emptied number field is refused: the values stay
        enter(settings, "Stipulated work time (hours)", "");
        assertEquals("7.5", page(settings).findPreference("reportStipulatedWorktime").getSummary());
        assertEquals(7.5f, app.getWrd().wsp.getReportStipulatedWorktime(), 0f);
        WaypointSharedPreferences stored = WaypointPreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(7.5f, stored.getReportStipulatedWorktime(), 0f);
        assertEquals(3, stored.getReportTopClientCount());
    }
}
