/*
 * Drives the quick view, opened from the main screen's drawer, against the server replacement:
 * Start, Stop, picking the client and workcode rows, a description and Save, then checks the entry
 * the server stored. The action button's row moves as the state changes, so action asserts the
 * button's label before tapping it and fails at once on a wrong position. The tests expect a
 * started entry to outlive closing and recreating the screen, the floating button to drop it, and
 * a failed save to leave the screen open with no entry added on the server.
 */
package ch.melravik.android.waypointng.activities.quickview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.Backend;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import static ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick view as the main screen's drawer opens it: Start, Stop, fill in, Save.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class QuickviewActivityTest extends AppTest {

    /** Rows once stopped; the action button is row 2 before Start, row 4 while started and row 8 once stopped. */
    static final int FROM = 1, CLIENT = 4, WORKCODE = 6, DESC = 7;

    @Test
    public void startedStateSurvivesReopeningAndStopSaveCreatesEntryWithItsId() throws Exception {
        TimesheetViewActivityNG main = login();
        // The controller is kept so that the screen can be closed and destroyed while the entry is
        // still running.
        ActivityController<QuickviewActivity> first = quickview(main);
        action(first.get(), 2, "Start");
        // Start time as hh:mm:ss from row 1, compared after reopening and with the saved entry.
        String start = time(first.get(), FROM);
        // The row view itself is kept so that its clock can still be read after its screen is
        // destroyed.
        View to = row(first.get(), 3);
        String end = time(to);
        first.pause().stop().destroy();
        idleFor(5000);  // the closed screen's clock stands still
        assertEquals(end, time(to));

        QuickviewActivity qv = quickview(main).get();
        // The reopened screen shows the same start time, so the started state was kept rather than
        // begun again.
        assertEquals(start, time(qv, FROM));
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));  // ACME, and with it its project Website
        tap(row(qv, WORKCODE));  // Development
        describe(qv, "Quick");
        action(qv, 8, "Save");
        waitFor(qv::isFinishing);

        // The saved entry is the last one in the server's list.
        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals("Quick", e.description);
        assertEquals(1, e.idproject);
        assertEquals(1, e.idworkcode);
        // timeFrom is today's SQL date followed by the start time shown before closing, so the
        // kept start reached the server unchanged.
        assertEquals(DateManager.formatDateSql(new Date()) + " " + start, e.timeFrom);
        // The result handed back to the main screen carries the saved entry under "tse", with the
        // id the server gave it.
        assertEquals(e.id, ((TimesheetEntry) shadowOf(qv).getResultIntent().getSerializableExtra("tse")).entryId);
        // Delivering that result must make today's day on the main screen list the new
        // description.
        returnResult(main, qv);
        assertTrue(dayShows(main, new Date(), "Quick"));
    }

    @Test
    public void fabDropsTheStartedEntryForAFreshOne() throws Exception {
        TimesheetViewActivityNG main = login();
        ActivityController<QuickviewActivity> first = quickview(main);
        action(first.get(), 2, "Start");
        first.pause().stop().destroy();
        ActivityController<QuickviewActivity> second = quickview(main);  // comes back started
        action(second.get(), 4, "Stop");
        tap(row(second.get(), CLIENT));  // ACME
        // The floating button drops the started entry, so the next opening must begin in the state
        // before Start.
        click(second.get(), R.id.fab);
        second.pause().stop().destroy();

        QuickviewActivity qv = quickview(main).get();  // the dropped entry does not come back
        action(qv, 2, "Start");
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));
        // Drops this second entry too, before the last one is started.
        click(qv, R.id.fab);
        action(qv, 2, "Start");
        action(qv, 4, "Stop");
        tap(row(qv, FROM));
        hold(row(qv, FROM).findViewById(R.id.cmdDownHour), 0);  // an hour earlier: the time row shows the fresh entry's hour
        assertEquals("01:00:00", time(qv, 2));
        tap(row(qv, CLIENT));
        select(row(qv, CLIENT), 1);  // Globex, project Support
        tap(row(qv, WORKCODE));
        describe(qv, "Fresh");
        action(qv, 8, "Save");
        waitFor(qv::isFinishing);

        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        // Project 3 comes from picking Globex; the dropped entries left no trace on the saved one.
        assertEquals(3, e.idproject);
        assertEquals("Fresh", e.description);
    }

    @Test
    public void startedStateSurvivesRecreationAndAFailedSaveKeepsTheEntry() throws Exception {
        TimesheetViewActivityNG main = login();
        ActivityController<QuickviewActivity> c = quickview(main);
        action(c.get(), 2, "Start");
        QuickviewActivity qv = c.recreate().get();  // e.g. rotated
        // Gives the recreated screen time to restore its state and post its updates before Stop is
        // tapped.
        idleFor(100);
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));
        tap(row(qv, WORKCODE));
        // Entry count before the two failed saves; it must be unchanged at the end.
        int entries = server.backend.timesheets.size();

        server.backend.sessions.clear();  // the server answers with an error code
        action(qv, 8, "Save");
        // An error answer shows the saving-error toast and leaves the screen open for another try.
        waitFor(() -> qv.getString(R.string.msg_saving_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qv.isFinishing());
        server.stop();  // no answer at all
        action(qv, 8, "Save");
        // A dead server shows some dialog other than the wait dialog; this waits until it is on
        // screen.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        assertFalse(qv.isFinishing());
        assertEquals(entries, server.backend.timesheets.size());
    }

    // ---------------------------------------------------------------------------------------------

    static ActivityController<QuickviewActivity> quickview(TimesheetViewActivityNG main) {
        // Picking the drawer item starts the quick view from the main screen; launch builds it
        // from that start.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_quickview));
        return launch(main, QuickviewActivity.class);
    }

    /** Clicks the action button (row pos), which must show the given label. */
    static void action(Activity qv, int pos, String label) {
        // A wrong position fails here on the label, before any tap is made.
        assertEquals(label, text(row(qv, pos), R.id.txtLabel));
        // The tap goes to the card's background view, not to the row itself.
        tap(row(qv, pos).findViewById(R.id.llCardBg));
    }

    static String time(Activity qv, int pos) {
        return time(row(qv, pos));
    }

    static String time(View row) {
        // Joins the hour, minute and second fields into "hh:mm:ss", the form saved entries use
        // after the date.
        return text(row, R.id.txtNumHour) + ":" + text(row, R.id.txtNumMin) + ":" + text(row, R.id.txtNumSec);
    }

    static void describe(Activity qv, String text) {
        // The description row is tapped before the text is set, as a user does before typing.
        tap(row(qv, DESC));
        ((EditText) row(qv, DESC).findViewById(R.id.txtDesc)).setText(text);
    }
}
