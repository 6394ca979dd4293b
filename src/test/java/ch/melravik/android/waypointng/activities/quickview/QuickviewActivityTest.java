package ch.melravik.android.waypointng.activities.quickview;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import backend.Backend;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import static ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivityTest.*;
import static org.junit.Assert.assertEquals;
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
        ActivityController<QuickviewActivity> first = quickview(main);
        action(first.get(), 2, "Start");
        String start = time(first.get(), FROM);
        first.pause().stop().destroy();

        QuickviewActivity qv = quickview(main).get();
        assertEquals(start, time(qv, FROM));
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));  // ACME, and with it its project Website
        tap(row(qv, WORKCODE));  // Development
        describe(qv, "Quick");
        action(qv, 8, "Save");
        waitFor(qv::isFinishing);

        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals("Quick", e.description);
        assertEquals(1, e.idproject);
        assertEquals(1, e.idworkcode);
        assertEquals(DateManager.formatDateSql(new Date()) + " " + start, e.timeFrom);
        assertEquals(e.id, ((TimesheetEntry) shadowOf(qv).getResultIntent().getSerializableExtra("tse")).entryId);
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
        click(second.get(), R.id.fab);
        second.pause().stop().destroy();

        QuickviewActivity qv = quickview(main).get();  // the dropped entry does not come back
        action(qv, 2, "Start");
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));
        click(qv, R.id.fab);
        action(qv, 2, "Start");
        action(qv, 4, "Stop");
        tap(row(qv, CLIENT));
        select(row(qv, CLIENT), 1);  // Globex, project Support
        tap(row(qv, WORKCODE));
        describe(qv, "Fresh");
        action(qv, 8, "Save");
        waitFor(qv::isFinishing);

        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals(3, e.idproject);
        assertEquals("Fresh", e.description);
    }

    // ---------------------------------------------------------------------------------------------

    static ActivityController<QuickviewActivity> quickview(TimesheetViewActivityNG main) {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_quickview));
        return launch(main, QuickviewActivity.class);
    }

    /** Clicks the action button (row pos), which must show the given label. */
    static void action(Activity qv, int pos, String label) {
        assertEquals(label, text(row(qv, pos), R.id.txtLabel));
        tap(row(qv, pos).findViewById(R.id.llCardBg));
    }

    static String time(Activity qv, int pos) {
        return text(row(qv, pos), R.id.txtNumHour) + ":" + text(row(qv, pos), R.id.txtNumMin) + ":" + text(row(qv, pos), R.id.txtNumSec);
    }

    static void describe(Activity qv, String text) {
        tap(row(qv, DESC));
        ((EditText) row(qv, DESC).findViewById(R.id.txtDesc)).setText(text);
    }
}
