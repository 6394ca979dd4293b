/*
 * Tests the reports screen against the server replacement. openReports logs in, replaces the
 * server's timesheets with four entries on days 3, 4 and 10 of the current month, opens the
 * reports from the drawer and waits for the load. Tests then switch reports with the spinner,
 * switch between the chart and data tabs, tap list rows and the floating menu, and read the
 * chart's data sets and limit lines and the data page's rows as text. Loading is judged from the
 * latest dialog: a hidden wait dialog means loaded, and any other dialog showing means a call
 * failed. Tests that log in set main, which later steps use to deliver results.
 */
package ch.melravik.android.waypointng.activities.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import backend.Backend;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.settings.fragments.ReportsPreferenceFragment;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.dialog.DateDialogManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActivityNGTest extends AppTest {

    /**
     * Current month as yyyy-MM; the US locale keeps the digits ASCII so that "-dd" can be appended
     * to form SQL days.
     */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());

    /**
     * Set by each test that logs in; read when a result is delivered back to the main screen.
     */
    private TimesheetViewActivityNG main;

    /** Puts an entry of the demo user on the server. */
    private void entry(String day, String from, String to, int client) {
        Backend.Entry e = new Backend.Entry();
        // Ids follow the list size, so after the clear in openReports the four seeded entries get
        // ids 100 to 103.
        e.id = 100 + server.backend.timesheets.size();
        e.user = 1;
        e.timeFrom = day + " " + from;
        e.timeTo = day + " " + to;
        e.idclient = client;
        // Client 1 (ACME) gets project 1; any other client gets project 3.
        e.idproject = client == 1 ? 1 : 3;
        server.backend.timesheets.add(e);
    }

    /** Logs in, leaves the server three worked days of this month for ACME (1) and Globex (2), opens the reports from the drawer. */
    private ReportActivityNG openReports() throws Exception {
        main = login();
        // Only the four seeded entries count. Day 3 has 4h + 2.5h = 6.5h, day 4 8.5h and day 10
        // 3.5h, 18.5h in all; ACME has 4 + 8.5 = 12.5h and Globex 2.5 + 3.5 = 6h.
        server.backend.timesheets.clear();
        entry(MONTH + "-03", "08:00:00", "12:00:00", 1);
        entry(MONTH + "-03", "13:00:00", "15:30:00", 2);
        entry(MONTH + "-04", "09:15:00", "17:45:00", 1);
        entry(MONTH + "-10", "07:30:00", "11:00:00", 2);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_reports));
        ReportActivityNG reports = startNext(main, ReportActivityNG.class);
        // Waiting here means every caller already sees the loaded chart.
        waitLoaded();
        return reports;
    }

    /** Waits until both report calls are answered (the wait dialog is gone). */
    private static void waitLoaded() throws Exception {
        // Ends only when the latest dialog is a hidden ProgressDialog; an error dialog shown after
        // it never meets this.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialog && !d.isShowing();
        });
    }

    /** Waits until a failed report call shows its error. */
    private static void waitFailed() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Any showing dialog that is not the wait dialog counts as the error.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
    }

    /** Taps the data page's row at position (0 = header); as on a device, a disabled row takes no tap. */
    private static void click(ReportActivityNG reports, int position) {
        ListView list = (ListView) reports.findViewById(android.R.id.list);
        // performItemClick on a disabled row would still reach the listener, which a device does
        // not do; the idle still runs, so callers can check that nothing happened.
        if (list.getAdapter().isEnabled(position))
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idleFor(100);
    }

    /** A tap on the footer (the last row) does nothing. */
    private static void tapFooter(ReportActivityNG reports) {
        // The last adapter position is the footer; the only check is that tapping it does not
        // close the screen.
        click(reports, ((ListView) reports.findViewById(android.R.id.list)).getAdapter().getCount() - 1);
        assertFalse(reports.isFinishing());
    }

    private static void selectReport(ReportActivityNG reports, int position) {
        ((Spinner) reports.findViewById(R.id.spinner_nav)).setSelection(position);
        idleFor(100);
    }

    private static void showData(ReportActivityNG reports) {
        ((TabHost) reports.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        idleFor(100);
    }

    /** The y value the line at index set has at day x. */
    private static float y(LineChart chart, int set, int x) {
        // x is the day of the month; days without an entry in the set fail the lookup.
        for (Entry e : chart.getData().getDataSetByIndex(set).getValues()) {
            if (e.getX() == x) return e.getY();
        }
        throw new AssertionError("no value at " + x);
    }

    /** The texts of a row view, joined by " | ". */
    private static String text(View v) {
        // Text views give their text; groups join their children's texts with " | ", with no
        // separator before the first; other views give "". Example: a row holding "ACME" and
        // "12:30" reads "ACME | 12:30".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(sb.length() > 0 ? " | " : "").append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The data page's rows (header, captions, rows, footer), one line each. */
    private static String rows(ReportActivityNG reports) {
        ListView list = (ListView) reports.findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // Each view is built fresh from the adapter with no recycled view, so all positions
            // are read, not only those laid out on screen.
            sb.append(text(a.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The footer of the start/end and worktime lists for the three seeded days. */
    private static String footer(ReportActivityNG reports) {
        // Three worked days and 6.5 + 8.5 + 3.5 = 18.5h, shown as 18:30:00.
        return "3 " + reports.getString(R.string.lbl_workdays) + ", " + reports.getString(R.string.lbl_time) + ": 18:30:00\n";
    }

    private static int rowOf(ReportActivityNG reports, String s) {
        // The line index equals the adapter position only while every row's text stays on one
        // line.
        String[] lines = rows(reports).split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains(s)) return i;
        }
        throw new AssertionError("no row " + s);
    }

    /** A short touch on the menu button (it has a touch listener, no click listener). */
    private static void tapFab(ReportActivityNG reports) {
        View fab = reports.findViewById(R.id.fab);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same instant and point, with no move between, so the touch listener
        // takes it as a tap and not a drag.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the menu's reaction run before the caller clicks its mini buttons.
        idleFor(300);
    }

    /** Menu button, month button, a year back in the month picker, OK; waits for the new month. */
    private static AlertDialog pickSameMonthLastYear(ReportActivityNG reports) throws Exception {
        tapFab(reports);
        reports.findViewById(R.id.fab_1).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // One year back from the month the picker opened on; OK applies it and the screen reloads.
        picker.findViewById(R.id.cmdDownYear).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // Returned so that a test can check that a later dialog is a different one.
        return picker;
    }

    @Test
    public void startEndReportShowsStartAndEndOfEachWorkedDay() throws Exception {
        ReportActivityNG reports = openReports();

        LineChart chart = (LineChart) reports.findViewById(R.id.chart1);
        // Start/end report: set 0 holds each day's first start and set 1 its last end; day 3 runs
        // from 08:00 (8) to 15:30 (15.5).
        assertEquals(8f, y(chart, 0, 3), 0.01f);
        assertEquals(15.5f, y(chart, 1, 3), 0.01f);
        assertEquals(9.25f, y(chart, 0, 4), 0.01f);
        assertEquals(17.75f, y(chart, 1, 4), 0.01f);
        assertEquals(7.5f, y(chart, 0, 10), 0.01f);
        assertEquals(11f, y(chart, 1, 10), 0.01f);
        // Days 5 to 9 step from day 4 toward day 10: day 9 is one step short of it.
        assertEquals(9.25f - 5 * 1.75f / 6, y(chart, 0, 9), 0.01f);
        assertEquals(17.75f - 5 * 6.75f / 6, y(chart, 1, 9), 0.01f);
        assertEquals(8.5f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.01f);
        assertEquals(17.5f, chart.getAxisLeft().getLimitLines().get(1).getLimit(), 0.01f);

        showData(reports);
        String rows = rows(reports);
        // One data row per day, from the first start to the last end, across both clients.
        assertTrue(rows, rows.contains("08:00:00 - 15:30:00"));
        assertTrue(rows, rows.contains("09:15:00 - 17:45:00"));
        assertTrue(rows, rows.contains("07:30:00 - 11:00:00"));
        // A "Week" caption row sits among the day rows.
        assertTrue(rows, rows.contains("Week"));
        assertTrue(rows, rows.endsWith(footer(reports)));
        tapFooter(reports);
    }

    @Test
    public void worktimeReportShowsDailyHoursWithTheirAverage() throws Exception {
        ReportActivityNG reports = openReports();
        selectReport(reports, 1);

        LineChart chart = (LineChart) reports.findViewById(R.id.chart1);
        // Worktime per day: 4 + 2.5 = 6.5h on day 3, 8.5h on day 4, 3.5h on day 10.
        assertEquals(6.5f, y(chart, 0, 3), 0.01f);
        assertEquals(8.5f, y(chart, 0, 4), 0.01f);
        assertEquals(3.5f, y(chart, 0, 10), 0.01f);
        // Days 5 to 9 step from 8.5 on day 4 toward 3.5 on day 10; day 9 is five of six steps, 8.5
        // - 5 * 5 / 6 ≈ 4.17.
        assertEquals(8.5f - 5 * 5f / 6, y(chart, 0, 9), 0.01f);
        LimitLine average = chart.getAxisLeft().getLimitLines().get(0);
        assertEquals(reports.getString(R.string.lbl_average), average.getLabel());
        // Average over the three worked days only: 18.5 / 3 ≈ 6.17h.
        assertEquals(18.5f / 3, average.getLimit(), 0.01f);
        assertEquals(Color.RED, average.getLineColor());
        assertEquals(8.5f, chart.getAxisLeft().getLimitLines().get(1).getLimit(), 0.01f);

        showData(reports);
        String rows = rows(reports);
        assertTrue(rows, rows.contains("06:30:00"));
        assertTrue(rows, rows.contains("08:30:00"));
        assertTrue(rows, rows.contains("03:30:00"));
        assertTrue(rows, rows.endsWith(footer(reports)));
        tapFooter(reports);
    }

    @Test
    public void timePerClientReportShowsEachClientsShareAndTime() throws Exception {
        ReportActivityNG reports = openReports();
        selectReport(reports, 2);

        ViewGroup bars = (ViewGroup) reports.findViewById(R.id.layoutClients);
        // ACME has 12.5 of 18.5h = 67.6 %, shown rounded as 68 %; the bar holds the share in
        // tenths of a percent, 676.
        assertEquals("ACME: 12:30 (68 %)", text(bars.getChildAt(0).findViewById(R.id.txtClient)));
        assertEquals(676, ((ProgressBar) bars.getChildAt(0).findViewById(R.id.barShare)).getProgress());
        // Globex has 6 of 18.5h = 32.4 %, shown as 32 % with a bar of 324.
        assertEquals("Globex: 06:00 (32 %)", text(bars.getChildAt(1).findViewById(R.id.txtClient)));
        assertEquals(324, ((ProgressBar) bars.getChildAt(1).findViewById(R.id.barShare)).getProgress());

        showData(reports);
        String rows = rows(reports);
        // The list closes with the top clients caption, one row per client with its total, and the
        // client count.
        assertTrue(rows, rows.endsWith("Top 2 clients\nACME | 12:30\nGlobex | 06:00\n2 " + reports.getString(R.string.lbl_clients) + "\n"));
    }

    /** The month picker from the menu button loads the month chosen (the same month a year ago). */
    @Test
    public void monthPickerLoadsAnotherMonthAndTheListHeaderOpensIt() throws Exception {
        ReportActivityNG reports = openReports();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        // Added after openReports cleared the list, so last year's month holds this single
        // two-hour entry on day 15.
        entry(new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime()) + "-15", "10:00:00", "12:00:00", 1);

        AlertDialog picker = pickSameMonthLastYear(reports);

        assertEquals(10f, y((LineChart) reports.findViewById(R.id.chart1), 0, 15), 0.01f);
        showData(reports);
        String rows = rows(reports);
        // The list header names the report and the month loaded, here last year's.
        assertTrue(rows, rows.startsWith(reports.getString(R.string.lbl_start_end_report) + " " + DateManager.formatDateMonthYear(reports, c.getTime())));
        assertTrue(rows, rows.contains("10:00:00 - 12:00:00"));
        // None of the current month's days are left.
        assertFalse(rows, rows.contains("08:00:00 - 15:30:00"));

        // Tapping the header (position 0) opens the month picker again.
        click(reports, 0);
        // assertNotSame shows this is a newly shown dialog and not the earlier picker.
        assertNotSame(picker, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Opened while the main screen shows a day of another month: the report loads that month. */
    @Test
    public void reportsOpenOnTheMonthOfTheMainScreensDay() throws Exception {
        main = login();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        // Day 15 of the same month a year ago; the main screen is moved there before the reports
        // open.
        c.set(Calendar.DAY_OF_MONTH, 15);
        entry(new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime()) + "-15", "10:00:00", "12:00:00", 1);
        main.dateSelected(c.getTime());
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_reports));
        ReportActivityNG reports = startNext(main, ReportActivityNG.class);
        waitLoaded();

        assertEquals(10f, y((LineChart) reports.findViewById(R.id.chart1), 0, 15), 0.01f);
    }

    /** The month picker fragment outlives a recreation (rotation): it shows the year chosen before and the screen loads it. */
    @Test
    public void monthPickerFragmentKeepsItsMonthWhenRecreated() throws Exception {
        main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_reports));
        // Built through the controller, not startNext, so the screen can be recreated below.
        ActivityController<ReportActivityNG> controller = Robolectric.buildActivity(ReportActivityNG.class, shadowOf(main).getNextStartedActivity()).setup();
        waitLoaded();
        Calendar c = Calendar.getInstance();
        // Opens the picker fragment directly; the lookup after recreation uses the tag
        // "monthPicker".
        DateDialogManager.showMonthPickerFragment(controller.get().getSupportFragmentManager(), c.getTime(), controller.get());
        idleFor(100);
        // One year back before recreating; the restored dialog must still show that year.
        ShadowDialog.getLatestDialog().findViewById(R.id.cmdDownYear).performClick();

        controller.recreate();
        AlertDialog picker = (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("monthPicker")).getDialog();
        c.add(Calendar.YEAR, -1);
        assertEquals(Integer.toString(c.get(Calendar.YEAR)), ((TextView) picker.findViewById(R.id.txtYear)).getText().toString());
        // Counts calls made so far, so that only those made by OK are compared.
        int calls = server.backend.calls.size();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        // Choosing the month makes exactly these two report calls, in this order.
        assertEquals(Arrays.asList("GetWorkStartEnd", "GetTimePerClient"), server.backend.calls.subList(calls, server.backend.calls.size()));
    }

    /** A month without work: empty lines, an average without value, zero days; the screen still draws. */
    @Test
    public void emptyMonthShowsNoDaysAndStillDraws() throws Exception {
        ReportActivityNG reports = openReports();
        selectReport(reports, 1);
        // openReports seeded only this month, so last year's month has no entries.
        pickSameMonthLastYear(reports);

        LineChart chart = (LineChart) reports.findViewById(R.id.chart1);
        assertTrue(chart.getData().getDataSetByIndex(0).getValues().isEmpty());
        // The average of no days is NaN rather than a number.
        assertTrue(Float.isNaN(chart.getAxisLeft().getLimitLines().get(0).getLimit()));
        View root = reports.getWindow().getDecorView();
        // Drawing the whole window must not throw with empty sets and a NaN limit line.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        showData(reports);
        // The footer counts zero days and 00:00:00.
        assertTrue(rows(reports).endsWith("0 " + reports.getString(R.string.lbl_workdays) + ", " + reports.getString(R.string.lbl_time) + ": 00:00:00\n"));
    }

    @Test
    public void chartAndDataTabsFollowThePager() throws Exception {
        ReportActivityNG reports = openReports();
        ViewPager pager = (ViewPager) reports.findViewById(R.id.viewPager);
        TabHost tabs = (TabHost) reports.findViewById(android.R.id.tabhost);

        showData(reports);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getCurrentTab());

        // Moving the pager back to page 0 must move the tab host back to tab 0 as well.
        pager.setCurrentItem(0);
        idleFor(100);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void tappingADayOpensTheMainScreenAtThatDay() throws Exception {
        ReportActivityNG reports = openReports();
        showData(reports);
        // Finds the row of day 4 by its text, since captions shift the row positions.
        click(reports, rowOf(reports, "09:15:00 - 17:45:00"));

        assertTrue(reports.isFinishing());
        Intent result = shadowOf(reports).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(reports).getResultCode());
        // The chosen day is returned as "reloadDate" in yyyy-MM-dd form.
        assertEquals(MONTH + "-04", result.getStringExtra("reloadDate"));

        // The result is fed back to the main screen by hand, as the system would on return.
        shadowOf(main).receiveResult(reports.getIntent(), Activity.RESULT_OK, result);
        idleFor(100);
        TabHost days = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 1 of the main screen's day tabs must now show day 4.
        assertEquals(DateManager.formatDate(DateManager.parseDateSql(MONTH + "-04")), text(days.getTabWidget().getChildAt(1)));
    }

    /** The second mini button opens the report settings; what was changed there applies on return. */
    @Test
    public void reportSettingsOpenFromTheSecondMiniButton() throws Exception {
        ReportActivityNG reports = openReports();
        tapFab(reports);
        reports.findViewById(R.id.fab_2).performClick();

        WaypointSettingsActivityNG settings = startNext(reports, WaypointSettingsActivityNG.class);
        // The settings open straight on the report preferences, named by the
        // ":android:show_fragment" extra.
        assertEquals(ReportsPreferenceFragment.class.getName(), settings.getIntent().getStringExtra(":android:show_fragment"));
        assertTrue(settings.getFragmentManager().getFragments().get(0) instanceof ReportsPreferenceFragment);
        // The change is written straight to the preferences, as the settings screen would store
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reportStipulatedWorktime", "7.5").commit();
        settings.finish();

        // The result is RESULT_CANCELED, so the reports must pick up the new value whatever result
        // comes back.
        shadowOf(reports).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        selectReport(reports, 1);
        LineChart chart = (LineChart) reports.findViewById(R.id.chart1);
        assertEquals(7.5f, chart.getAxisLeft().getLimitLines().get(1).getLimit(), 0.01f);
    }

    /** Started with no "wrd" extra (as the settings' Up did): the reports load with the session's data. */
    @Test
    public void reportsStartedWithoutRuntimeDataUseTheSessions() throws Exception {
        openReports();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings_new));
        // Takes the settings start off the queue, so it does not linger for a later read.
        shadowOf(main).getNextStartedActivity();

        // A plain intent with no "wrd" extra; the chart must still show the seeded day 4 start.
        ReportActivityNG reports = Robolectric.buildActivity(ReportActivityNG.class, new Intent(app, ReportActivityNG.class)).setup().get();
        waitLoaded();
        assertEquals(9.25f, y((LineChart) reports.findViewById(R.id.chart1), 0, 4), 0.01f);
    }

    /** Time per client chosen while no client data could be loaded (server down): empty chart and list. */
    @Test
    public void timePerClientWithoutDataShowsEmptyPages() throws Exception {
        main = login();
        // Stopping the server after the login makes every report call fail.
        server.stop();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_reports));
        ReportActivityNG reports = startNext(main, ReportActivityNG.class);
        waitFailed();

        selectReport(reports, 2);
        // Switching to time per client makes another call, which fails too.
        waitFailed();
        // With no client data, the first child of the client area shows the no-data message.
        assertEquals(reports.getString(R.string.msg_no_data_for_chart), text(((ViewGroup) reports.findViewById(R.id.layoutClients)).getChildAt(0)));
        showData(reports);
        // The list still shows its caption and a client count of zero.
        assertTrue(rows(reports), rows(reports).endsWith("Top 0 clients\n0 " + reports.getString(R.string.lbl_clients) + "\n"));
    }
}
