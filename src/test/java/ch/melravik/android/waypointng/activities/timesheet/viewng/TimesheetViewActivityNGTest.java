/*
 * Robolectric tests drive the timesheet main screen against an in-process SOAP server whose
 * backend records each call by name and holds the timesheet entries and sessions. The helpers read
 * the pager's current day page as plain text, swipe or tap the date tabs, answer the latest dialog
 * and add 1:15 h entries on chosen days. Each test logs in first through loggedIn, which waits
 * until today's seeded entries (day total 05:30:00) are shown. Fetches are checked by counting
 * GetTimesheet calls, and offline behaviour is covered by stopping the server and switching
 * connectivity off through the base class.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import backend.Backend;
import backend.SoapServer;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.about.AboutActivity;
import ch.melravik.android.waypointng.activities.login.LoginActivity;
import ch.melravik.android.waypointng.activities.quickview.QuickviewActivity;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivity;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivityTest;
import ch.melravik.android.waypointng.activities.waypoint.WaypointListActivity;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofencingBroadcastReceiver;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.web.WebViewActivity;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that a day page shows all its rows down to the day total. */
@Config(qualifiers = "h1000dp")
public class TimesheetViewActivityNGTest extends AppTest {

    /**
     * Calendar.add rolls across month and year ends, so day(-20) early in a month lands in the
     * previous month, at the current time of day.
     */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c.getTime();
    }

    /** Puts an entry of 1:15 h (ACME, App, Internal) on the server, offset days from today. */
    private void addEntry(int offset) {
        Backend.Entry e = new Backend.Entry();
        // Ids count up from 100 plus the number of entries already on the server, so two added
        // entries never share an id; with the four seeded entries the first added one gets 104.
        e.id = 100 + server.backend.timesheets.size();
        e.user = 1;
        // The server gets local dates as yyyy-MM-dd, so 10:00 to 11:15 on that day adds exactly
        // 01:15:00 to its day total.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day(offset));
        e.timeFrom = date + " 10:00:00";
        e.timeTo = date + " 11:15:00";
        e.idclient = 1;
        e.idproject = 2;
        e.idworkcode = 3;
        server.backend.timesheets.add(e);
    }

    /**
     * Tests use this count to tell a day served from already loaded data (count unchanged) from
     * one that needed a new fetch.
     */
    private int timesheetCalls() {
        return Collections.frequency(server.backend.calls, "GetTimesheet");
    }

    /** How many wait (progress) dialogs the activity has shown so far. */
    private static long waits(Activity a) {
        // The shown-dialog list spans every activity, and a Dialog wraps its context in a theme
        // wrapper, so the owner is matched through getBaseContext.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == a).count();
    }

    /** The day page the pager shows, laid out. */
    private static View currentPage(TimesheetViewActivityNG a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // The fragment is looked up by the pager's tag format with the item index taken modulo 6,
        // matching an adapter whose item ids repeat every six positions; with no drawing pass, the
        // explicit measure and layout make the RecyclerView bind rows for the latest data before
        // the texts are read.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem() % 6);
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
        d.layout(0, 0, d.getWidth(), d.getHeight());
        return f.getView();
    }

    /** The visible texts of the current day page (header, entries, footer), one a line. */
    private static String page(TimesheetViewActivityNG a) {
        return texts(currentPage(a), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // Gone or invisible views are skipped with all their children, and children are visited in
        // order, so the text reads top-down: header, entries, footer. Buttons are TextViews and
        // are read the same way.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
        return sb;
    }

    private static View tab(TimesheetViewActivityNG a, int i) {
        // The tab widget holds three tabs: previous day, shown day and next day, so index 1 always
        // names the day on the page.
        return ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i);
    }

    private static String tabText(TimesheetViewActivityNG a, int i) {
        // The trim drops the newline that texts appends after each TextView.
        return texts(tab(a, i), new StringBuilder()).toString().trim();
    }

    /** A finger swipe over most of the page: -1 to the previous day, +1 to the next. */
    private static void swipe(TimesheetViewActivityNG a, int direction) {
        ViewPager pager = a.findViewById(R.id.pager);
        pager.beginFakeDrag();
        // The drag offset is negated because moving the finger right (positive x) reveals the
        // previous page; 0.7 of the width is past the halfway point, so the pager settles on the
        // neighbour instead of snapping back.
        pager.fakeDragBy(-direction * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Nothing draws here, so the settling scroll is run to its end as the next frames would.
        idleFor(500);
        pager.computeScroll();
        pager.computeScroll();
        idleFor(100);
    }

    private static AlertDialog latestDialog() {
        // Dialogs are shown through posted work, so the main looper is drained first; otherwise an
        // older dialog would be returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void yes() {
        // The looper is drained again after the click so that work posted by the button's
        // listener, such as starting a call, has run when this returns.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the day offset days from today in the date picker of the current page's header. */
    private static void pickDay(TimesheetViewActivityNG a, int offset) {
        currentPage(a).findViewById(R.id.txtHeader).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(day(offset));
        // Calendar.MONTH is zero-based like the picker's month argument, so the values go in
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private TimesheetViewActivityNG loggedIn() throws Exception {
        TimesheetViewActivityNG a = login();
        // Until the seeded entries for today sum to 05:30:00, the first GetTimesheet has not
        // finished, and tests counting calls would start from zero.
        waitFor(() -> page(a).contains("Day total: 05:30:00"));
        return a;
    }

    /**
     * The first fetch already covers yesterday, so one swipe back shows 08:00:00 with no new call.
     * Each further step past the loaded range fetches again: day -2 is the second call, and days
     * -3 and -4 together need only the third.
     */
    @Test
    public void dayPagesShowTheEntriesAndSwipingFetchesFurtherDays() throws Exception {
        addEntry(-4);
        TimesheetViewActivityNG a = loggedIn();
        String today = page(a);
        // The page header starts with the long weekday date, and the three tabs name yesterday,
        // today and tomorrow.
        assertTrue(today, today.startsWith(DateManager.formatDateWithDayOfWeekLong(a, day(0))));
        assertTrue(today, today.contains("ACME, Website (Development)") && today.contains("Globex, Support (Meeting)"));
        assertEquals(DateManager.formatDate(day(-1)), tabText(a, 0));
        assertEquals(DateManager.formatDate(day(0)), tabText(a, 1));
        assertEquals(DateManager.formatDate(day(1)), tabText(a, 2));

        swipe(a, -1);
        assertTrue(page(a), page(a).contains("Day total: 08:00:00"));
        assertEquals(DateManager.formatDate(day(-1)), tabText(a, 1));
        assertEquals(1, timesheetCalls());
        swipe(a, -1);
        waitFor(() -> timesheetCalls() == 2 && page(a).contains("Day total: 02:30:00"));
        swipe(a, -1);
        swipe(a, -1);
        waitFor(() -> timesheetCalls() == 3);
        String older = page(a);
        assertTrue(older, older.startsWith(DateManager.formatDateWithDayOfWeekLong(a, day(-4))) && older.contains("Day total: 01:15:00"));
    }

    /**
     * A picked date far outside the loaded range needs exactly one more fetch, and the picked day
     * becomes the middle tab.
     */
    @Test
    public void pickingADateLoadsTheDaysAroundIt() throws Exception {
        addEntry(-20);
        TimesheetViewActivityNG a = loggedIn();
        pickDay(a, -20);
        waitFor(() -> page(a).contains("Day total: 01:15:00"));
        assertEquals(DateManager.formatDate(day(-20)), tabText(a, 1));
        assertEquals(2, timesheetCalls());
    }

    /**
     * The menu's third item is delete. After a confirmed delete, entry id 1 is gone on the server,
     * today's total drops from 05:30:00 to 01:30:00, and yesterday's page keeps its 08:00:00.
     */
    @Test
    public void deleteRemovesTheEntryOnTheServerAndFromThePage() throws Exception {
        TimesheetViewActivityNG a = loggedIn();
        // Two days back and forth again: two fetches of a few days each.
        tab(a, 0).performClick();
        tab(a, 0).performClick();
        waitFor(() -> timesheetCalls() == 2);
        tab(a, 2).performClick();
        tab(a, 2).performClick();
        waitFor(() -> timesheetCalls() == 3);
        RecyclerView list = currentPage(a).findViewById(R.id.timesheet_recycler_view);
        // Child 1 is the second card of today's list, the one showing the ACME Website entry that
        // is removed below.
        list.getChildAt(1).performLongClick();
        AlertDialog menu = latestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(a.getString(R.string.lbl_delete), items.getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        assertEquals(a.getString(R.string.msg_do_you_want_delete_tse), shadowOf(latestDialog()).getMessage().toString());
        yes();

        waitFor(() -> page(a).contains("Day total: 01:30:00"));
        assertTrue(page(a), !page(a).contains("ACME, Website") && page(a).contains("Globex, Support"));
        assertEquals(3, server.backend.timesheets.size());
        assertTrue(server.backend.timesheets.stream().noneMatch(e -> e.id == 1));
        tab(a, 0).performClick();
        assertTrue(page(a), page(a).contains("Day total: 08:00:00"));
    }

    /**
     * Each drawer item must start its own activity in this order. The geofencing item flips its
     * title to the disable text and stores the setting, and the header asks first before opening a
     * chooser around a SENDTO intent.
     */
    @Test
    public void drawerOpensTheOtherScreensTogglesGeofencingAndOffersAMail() throws Exception {
        TimesheetViewActivityNG a = loggedIn();
        NavigationView nav = a.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_quickview, R.id.nav_list_waypoints, R.id.nav_reports, R.id.nav_about, R.id.nav_settings_new, R.id.nav_new_mandate};
        Class<?>[] screens = {QuickviewActivity.class, WaypointListActivity.class, ReportActivityNG.class, AboutActivity.class,
                WaypointSettingsActivityNG.class, WebViewActivity.class};
        // The items and screens arrays are paired by index, so adding an item means adding its
        // class at the same position.
        for (int i = 0; i < items.length; i++) {
            a.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        assertEquals(a.getString(R.string.menu_timesheet_enable_geofences), nav.getMenu().findItem(R.id.nav_enable_geofences).getTitle());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_enable_geofences));
        waitFor(() -> nav.getMenu().findItem(R.id.nav_enable_geofences).getTitle().equals(a.getString(R.string.menu_timesheet_disable_geofences)));
        assertTrue(WaypointPreferenceManager.getDefaultSharedPreferences(a).isUseGeoFencing());

        nav.getHeaderView(0).findViewById(R.id.llHeadBg).performClick();
        yes();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Back asks for confirmation. Yes ends the session on the server with Logout as the last call,
     * clears the stored session id and returns RESULT_OK with runtime data whose session id is
     * empty.
     */
    @Test
    public void backAsksAndLogsOutOnTheServer() throws Exception {
        TimesheetViewActivityNG a = loggedIn();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.msg_do_you_want_logout), shadowOf(latestDialog()).getMessage().toString());
        yes();

        waitFor(a::isFinishing);
        assertEquals("Logout", server.backend.calls.get(server.backend.calls.size() - 1));
        assertTrue(server.backend.sessions.isEmpty());
        assertEquals("", WaypointPreferenceManager.getLoginData(app).sessionID);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", ((WaypointRuntimeData) shadowOf(a).getResultIntent().getSerializableExtra("wrd")).wld.sessionID);
    }

    /**
     * With the server's sessions cleared, the next fetch fails. The page has already moved to day
     * 2, the session dialog follows, and confirming it finishes the screen and clears the stored
     * session.
     */
    @Test
    public void anExpiredSessionShowsItsDialogAndLogsOut() throws Exception {
        TimesheetViewActivityNG a = loggedIn();
        server.backend.sessions.clear();
        tab(a, 2).performClick();
        tab(a, 2).performClick();
        waitFor(() -> timesheetCalls() == 2);
        assertEquals(DateManager.formatDate(day(2)), tabText(a, 1));
        waitFor(() -> a.getString(R.string.msg_session_not_active).equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        yes();
        assertTrue(a.isFinishing());
        assertEquals("", WaypointPreferenceManager.getLoginData(app).sessionID);
    }

    /**
     * The stay-logged-in flag lets startApp go straight to the main screen while offline. The
     * server is restarted on the same port with the seed, and the old session id is registered so
     * the replayed calls are accepted.
     */
    @Test
    public void offlineShowsTheSavedEntriesAndReplaysTheQueuedCallFromTheMenu() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stayLoggedIn", true).commit();
        loggedIn();
        // The connection is lost: the server's name no longer resolves and open connections end.
        int port = server.getPort();
        server.stop();
        setOnline(false);
        // The wait is long enough for the app's connectivity check to run and report the offline
        // state.
        idleFor(3100);
        waitFor(() -> app.getString(R.string.msg_switched_to_offline).equals(ShadowToast.getTextOfLatestToast()));
        TimesheetViewActivityNG a = startNext(startApp(), TimesheetViewActivityNG.class);
        waitFor(() -> page(a).contains("Day total: 05:30:00"));
        assertEquals("No internet connection - you are in offline mode!", ShadowToast.getTextOfLatestToast());

        // Two days back go past the loaded range, so the fetch is queued as an offline task
        // instead of sent.
        tab(a, 0).performClick();
        tab(a, 0).performClick();
        waitFor(() -> app.getOfflineTasks().size() == 1);
        // An entry saved in the editor is queued too, and the editor is closed before the replays.
        click(a, R.id.fab);
        ActivityController<EditTimesheetActivity> editor = EditTimesheetActivityTest.launch(a, EditTimesheetActivity.class);
        // Only the client and work code rows are filled before saving, taking the first choice in
        // each.
        for (int row : new int[] {EditTimesheetActivityTest.CLIENT, EditTimesheetActivityTest.WORKCODE}) {
            EditTimesheetActivityTest.tap(EditTimesheetActivityTest.row(editor.get(), row));
            EditTimesheetActivityTest.select(EditTimesheetActivityTest.row(editor.get(), row), 1);
        }
        editor.get().onOptionsItemSelected(new RoboMenuItem(Constants.WP_BUTTON_SAVE));
        waitFor(() -> app.getOfflineTasks().size() == 2);
        editor.pause().stop().destroy();
        // A replay while still offline queues both again.
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_recreate, 0);
        waitFor(() -> app.getOfflineTasks().size() == 2 && app.getOfflineTasks().stream().allMatch(t -> t.getStatus() == AsyncTask.Status.PENDING));
        server = SoapServer.start(port, "stubs/backend/seed.json");
        server.backend.sessions.put(WaypointPreferenceManager.getLoginData(app).sessionID, 1);
        setOnline(true);
        idleFor(3100);
        waitFor(() -> a.getString(R.string.msg_switched_to_online).equals(ShadowToast.getTextOfLatestToast()));
        menu.performIdentifierAction(R.id.action_recreate, 0);
        // Once online, the replay sends the queued fetch and the saved entry, and the page shows
        // day -2 with 02:30:00.
        waitFor(() -> app.getOfflineTasks().isEmpty() && page(a).contains("Day total: 02:30:00"));
        assertEquals(Arrays.asList("GetTimesheet", "UpdateTimesheetEntry"), server.backend.calls);
        // Each was sent once: a second press has nothing left to send.
        menu.performIdentifierAction(R.id.action_recreate, 0);
        idleFor(100);
        assertEquals(2, server.backend.calls.size());
    }

    /**
     * With the saved timesheet data removed from the preferences, an offline start still shows
     * today's page with a zero total instead of failing.
     */
    @Test
    public void offlineFirstStartWithNothingSavedShowsTheEmptyDays() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stayLoggedIn", true).commit();
        loggedIn();
        // vTse and timesheetHelper are the preference keys that hold what the offline start would
        // show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("vTse").remove("timesheetHelper").commit();
        setOnline(false);
        idleFor(3100);
        waitFor(() -> app.internetManager.isInitialized && !app.internetManager.isConnected2Internet);
        TimesheetViewActivityNG a = startNext(startApp(), TimesheetViewActivityNG.class);
        String today = page(a);
        assertTrue(today, today.startsWith(DateManager.formatDateWithDayOfWeekLong(a, day(0))) && today.contains("Day total: 00:00:00"));
    }

    /**
     * The geofence service's broadcast makes the open screen fetch again, so the entry added
     * afterwards raises today from 05:30:00 to 06:45:00.
     */
    @Test
    public void aGeofenceEntrySavedInTheBackgroundReloadsTheTimesheet() throws Exception {
        TimesheetViewActivityNG a = loggedIn();
        addEntry(0);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(GeofencingBroadcastReceiver.SERVICE_OUTPUT));
        idleFor(100);
        waitFor(() -> page(a).contains("Day total: 06:45:00"));
    }

    /**
     * The last shown day, here day -20, is what an offline start restores: both page and middle
     * tab show it rather than today.
     */
    @Test
    public void offlineStartShowsTheSavedDaysUnderTheirOwnDates() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stayLoggedIn", true).commit();
        addEntry(-20);
        TimesheetViewActivityNG online = loggedIn();
        pickDay(online, -20);
        waitFor(() -> page(online).contains("Day total: 01:15:00"));
        setOnline(false);
        idleFor(3100);
        waitFor(() -> app.internetManager.isInitialized && !app.internetManager.isConnected2Internet);

        TimesheetViewActivityNG a = startNext(startApp(), TimesheetViewActivityNG.class);
        waitFor(() -> page(a).contains("Day total: 01:15:00"));
        assertTrue(page(a), page(a).startsWith(DateManager.formatDateWithDayOfWeekLong(a, day(-20))));
        assertEquals(DateManager.formatDate(day(-20)), tabText(a, 1));
    }

    /**
     * Once destroyed, the screen must not react to the geofence broadcast or to connectivity
     * changes. The number of its wait dialogs is taken after destroy, so any new one would come
     * from a reload.
     */
    @Test
    public void aClosedMainScreenNeitherReloadsOnGeofenceSavesNorHearsTheConnection() throws Exception {
        // The activity is built with its own controller from the login's started intent, so that
        // it can be taken through pause, stop and destroy.
        LoginActivity login = submitLogin("Demo Mandate", "Demo User", "12345");
        waitForStart(login);
        ActivityController<TimesheetViewActivityNG> main = Robolectric.buildActivity(TimesheetViewActivityNG.class,
                shadowOf(login).getNextStartedActivity()).setup();
        waitFor(() -> page(main.get()).contains("Day total: 05:30:00"));
        main.pause().stop().destroy();
        long waits = waits(main.get());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GeofencingBroadcastReceiver.SERVICE_OUTPUT));
        idleFor(100);
        // An unchanged count of wait dialogs shows that no reload ran on the destroyed screen.
        assertEquals(waits, waits(main.get()));  // no wait dialog of a reload
        setOnline(false);
        idleFor(3100);
        waitFor(() -> app.internetManager.isInitialized && !app.internetManager.isConnected2Internet);
        // No offline toast may come from the closed screen's connection listener.
        assertFalse(app.getString(R.string.msg_switched_to_offline).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The second seeded entry gets start and end waypoints, so its card shows the start-and-end
     * label. After that card is deleted, the remaining Weekly call card must show the plain start
     * label even when it is bound to the reused view.
     */
    @Test
    public void aCardRecycledForAnotherEntryLabelsItsWaypointsAfresh() throws Exception {
        Backend.Entry call = server.backend.timesheets.get(1);
        call.idwpstart = 2;
        call.idwpend = 3;
        TimesheetViewActivityNG a = loggedIn();
        RecyclerView list = currentPage(a).findViewById(R.id.timesheet_recycler_view);
        TextView label = list.getChildAt(1).findViewById(R.id.lblStartWp);
        assertEquals(a.getString(R.string.lbl_start_end_waypoint), label.getText().toString());
        list.getChildAt(1).performLongClick();
        shadowOf(latestDialog()).clickOnItem(2);
        yes();
        waitFor(() -> page(a).contains("Day total: 01:30:00"));
        View card = EditTimesheetActivityTest.card(a, day(0), "Weekly call");
        assertEquals(a.getString(R.string.lbl_start_waypoint), ((TextView) card.findViewById(R.id.lblStartWp)).getText().toString());
    }
}
