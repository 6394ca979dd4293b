/*
 * Tests the timesheet entry editor opened from the main screen: creating through the fab or
 * context menu, editing through a card's icon, the validation messages, the "+" icons that add
 * clients, projects and workcodes on the server, two-finger presses on the time buttons and a save
 * the server refuses. Its public static helpers pass the main screen's started intent through a
 * Parcel into a real editor activity, drive the editor's RecyclerView rows by adapter position,
 * save and wait for the editor to finish, then parcel the result back to the main screen and
 * search its day pages for the entry's text. The tall screen qualifier matters because row() only
 * finds rows that have a view holder.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.Backend;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry editor as the main screen opens it: add, edit, its checks and the "+" icons.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class EditTimesheetActivityTest extends AppTest {

    /** Form rows (adapter positions): header, start, work time, end, client, project, workcode, description. */
    public static final int HEADER = 0, START = 1, WORK = 2, END = 3, CLIENT = 4, PROJECT = 5, WORKCODE = 6, DESC = 7;

    @Test
    public void newEntryFromTheFabReachesServerAndItsDay() throws Exception {
        TimesheetViewActivityNG main = login();
        click(main, R.id.fab);
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        // The expected start is today's date plus the hour, minute and second the start row shows
        // when it opens.
        Calendar start = Calendar.getInstance();
        start.setTime(DateManager.parseDateTimeSql(DateManager.formatDateSql(new Date()) + " "
                + text(row(editor, START), R.id.txtNumHour) + ":" + text(row(editor, START), R.id.txtNumMin) + ":"
                + text(row(editor, START), R.id.txtNumSec)));

        // work time held two steps (02:00), end one hour up (03:00), start one hour down (04:00)
        tap(row(editor, WORK));
        hold(row(editor, WORK).findViewById(R.id.cmdUpHour), 500);
        hold(row(editor, END).findViewById(R.id.cmdUpHour), 0);
        hold(row(editor, START).findViewById(R.id.cmdDownHour), 0);
        // The start moved one hour down, so the expected hour wraps within the same date: an hour
        // of 0 becomes (0 + 23) % 24 = 23.
        start.set(Calendar.HOUR_OF_DAY, (start.get(Calendar.HOUR_OF_DAY) + 23) % 24);

        tap(row(editor, CLIENT));
        // Client index 1 is Globex; the saved ids below are client 2, project 3 and workcode 2.
        select(row(editor, CLIENT), 1);  // Globex, whose project Support the project row then shows
        tap(row(editor, WORKCODE));
        select(row(editor, WORKCODE), 1);  // Meeting
        tap(row(editor, DESC));
        ((EditText) row(editor, DESC).findViewById(R.id.txtDesc)).setText("Planning");
        save(editor);

        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals("Planning", e.description);
        assertEquals(2, e.idclient);
        assertEquals(3, e.idproject);
        assertEquals(2, e.idworkcode);
        assertEquals(DateManager.formatDateTimeSql(start.getTime()), e.timeFrom);
        // The saved end is four hours after the moved start, matching the 04:00 work time.
        start.add(Calendar.HOUR_OF_DAY, 4);
        assertEquals(DateManager.formatDateTimeSql(start.getTime()), e.timeTo);

        returnResult(main, editor);
        assertTrue(dayShows(main, new Date(), "Planning"));
    }

    @Test
    public void editFromTheCardIconMovesTheEntryToThePickedDay() throws Exception {
        TimesheetViewActivityNG main = login();
        Date today = new Date();
        card(main, today, "Start page").findViewById(R.id.imgMore).performClick();
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        // The card being edited is the seeded Start page entry of ACME, Website and Development
        // starting at 08.
        assertEquals("08", text(row(editor, START), R.id.txtNumHour));
        assertEquals("ACME", text(row(editor, CLIENT), R.id.txtMain));
        assertEquals("Website", text(row(editor, PROJECT), R.id.txtMain));
        assertEquals("Development", text(row(editor, WORKCODE), R.id.txtMain));
        assertEquals("Start page", text(row(editor, DESC), R.id.lblDesc));

        tap(row(editor, HEADER));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The date picker lives in a DialogFragment tagged "datePicker"; picking yesterday and
        // pressing OK moves the entry's date.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(row(editor, END));
        // One minute up on the end turns the seeded 12:00 end into 12:01.
        hold(row(editor, END).findViewById(R.id.cmdUpMin), 0);
        tap(row(editor, DESC));
        ((EditText) row(editor, DESC).findViewById(R.id.txtDesc)).setText("Start page, menu");
        save(editor);

        Backend.Entry e = server.backend.timesheets.get(0);
        // The count stays at 4, so the edit updated the entry rather than adding one.
        assertEquals(4, server.backend.timesheets.size());
        String day = DateManager.formatDateSql(yesterday.getTime());
        assertEquals(day + " 08:00:00", e.timeFrom);
        assertEquals(day + " 12:01:00", e.timeTo);
        assertEquals("Start page, menu", e.description);
        assertEquals(1, e.idproject);

        returnResult(main, editor);
        assertTrue(dayShows(main, yesterday.getTime(), "Start page, menu"));
        assertFalse(dayShows(main, today, "Start page, menu"));
    }

    @Test
    public void eachMistakeGivesItsMessageAndNothingIsSaved() throws Exception {
        // The extra client Initech has no projects, and the extra entry ends at 17:00 before it
        // starts at 18:00; both exist only to provoke messages.
        Backend.Client initech = new Backend.Client();
        initech.id = 9;
        initech.mandate = 1;
        initech.client = "Initech";  // no projects yet
        server.backend.clients.add(initech);
        Backend.Entry backwards = new Backend.Entry();
        backwards.id = 50;
        backwards.user = 1;
        backwards.timeFrom = DateManager.formatDateSql(new Date()) + " 18:00:00";
        backwards.timeTo = DateManager.formatDateSql(new Date()) + " 17:00:00";
        backwards.description = "Backwards";
        backwards.idclient = backwards.idproject = backwards.idworkcode = 1;
        server.backend.timesheets.add(backwards);
        TimesheetViewActivityNG main = login();

        click(main, R.id.fab);
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        // The checks come in this order: client first, then workcode, then project.
        saveFails(editor, R.string.err_missing_client);
        tap(row(editor, CLIENT));  // shows the clients: ACME, and with it its project Website, is taken
        saveFails(editor, R.string.err_missing_workcode);
        // Index 2 is Initech, which has no project to pick, so saving now reports the missing
        // project.
        select(row(editor, CLIENT), 2);
        saveFails(editor, R.string.err_missing_project);

        card(main, new Date(), "Backwards").performLongClick();
        // The context menu item is chosen by its title lbl_edit; the id 0 plays no part.
        main.onContextItemSelected(new RoboMenuItem(0).setTitle(main.getString(R.string.lbl_edit)));
        saveFails(open(main, EditTimesheetActivity.class), R.string.err_end_time_after_start);
        // None of the refused saves may reach the server as an update.
        assertFalse(server.backend.calls.contains("UpdateTimesheetEntry"));
    }

    @Test
    public void clientAndProjectAddedByThePlusIconsAreStoredAndHandedOn() throws Exception {
        TimesheetViewActivityNG main = login();
        main.onContextItemSelected(new RoboMenuItem(0).setTitle(main.getString(R.string.lbl_new)));
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        tap(row(editor, CLIENT));
        add(row(editor, CLIENT), "Initech");
        // Initech is appended after the two seeded clients, so it sits at index 2.
        Backend.Client client = server.backend.clients.get(2);
        assertEquals("Initech", client.client);
        add(row(editor, PROJECT), "Roadmap");
        assertEquals("Roadmap", client.projects.get(0).project);
        tap(row(editor, WORKCODE));
        save(editor);

        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals(client.id, e.idclient);
        assertEquals(client.projects.get(0).id, e.idproject);
        assertEquals("Initech", WaypointPreferenceManager.getBasicData(app).getClientById(client.id).client);
        returnResult(main, editor);
        click(main, R.id.fab);
        EditTimesheetActivity next = open(main, EditTimesheetActivity.class);
        // A new editor lists Initech at spinner position 2, so the added client was kept in the
        // locally stored data.
        assertEquals("Initech", ((Spinner) row(next, CLIENT).findViewById(R.id.cmbMain)).getItemAtPosition(2));
    }

    @Test
    public void plusIconsOfRowsNeverOpenedSelectWhatTheyAdd() throws Exception {
        TimesheetViewActivityNG main = login();
        click(main, R.id.fab);
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        add(row(editor, CLIENT), "Initech");
        tap(row(editor, PROJECT));  // closes the project list the new client opened
        add(row(editor, PROJECT), "Roadmap");
        add(row(editor, WORKCODE), "Review");
        save(editor);

        Backend.Client client = server.backend.clients.get(2);
        Backend.Entry e = server.backend.timesheets.get(server.backend.timesheets.size() - 1);
        assertEquals(client.id, e.idclient);
        assertEquals(client.projects.get(0).id, e.idproject);
        // The workcode added by the "+" icon follows the three seeded ones at index 3.
        assertEquals(server.backend.workcodes.get(3).id, e.idworkcode);
    }

    @Test
    public void aSecondFingerOnAnotherTimeButtonLeavesTheHeldOneCounting() throws Exception {
        TimesheetViewActivityNG main = login();
        click(main, R.id.fab);
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        View start = row(editor, START);
        tap(start);
        int hour = Integer.parseInt(text(start, R.id.txtNumHour));
        String min = text(start, R.id.txtNumMin);
        long t = SystemClock.uptimeMillis();
        View held = start.findViewById(R.id.cmdUpHour);
        // The up-hour button is pressed and kept down while a full press and release happens on
        // up-minute.
        held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        hold(start.findViewById(R.id.cmdUpMin), 0);
        idleFor(500);
        held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(500);

        // The held button must end exactly two hours up (23 becomes (23 + 2) % 24 = 1, shown as
        // "01"), while the minutes stay unchanged, so the second finger's press changed nothing,
        // and the 500 ms idled after release add nothing.
        assertEquals(String.format("%02d", (hour + 2) % 24), text(start, R.id.txtNumHour));
        assertEquals(min, text(start, R.id.txtNumMin));
    }

    @Test
    public void aSaveTheServerRefusesEndsTheWaitAndSaysSo() throws Exception {
        TimesheetViewActivityNG main = login();
        card(main, new Date(), "Start page").findViewById(R.id.imgMore).performClick();
        EditTimesheetActivity editor = open(main, EditTimesheetActivity.class);
        // The entry is removed from the server before saving, so the server refuses the update.
        server.backend.timesheets.remove(0);  // deleted elsewhere meanwhile
        editor.onOptionsItemSelected(new RoboMenuItem(Constants.WP_BUTTON_SAVE));
        waitFor(() -> editor.getString(R.string.msg_saving_error).equals(ShadowToast.getTextOfLatestToast()));
        // The waiting dialog must be closed, and the editor stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the activity the given one started, its extras passed through a Parcel as Android does. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // launch builds and sets up the activity; get returns the live instance.
        return launch(from, cls).get();
    }

    public static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built with the parcelled copy, so extras that cannot go through a Parcel
        // fail here as they would on a device.
        return Robolectric.buildActivity(cls, parcelled(intent)).setup();
    }

    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be rewound to 0 after writing, or the read would start at the end and
        // find no data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle();
        return copy;
    }

    /** The "+" icon of a client, project or workcode row: types the name and waits for the row to show it. */
    public static void add(final View row, final String name) throws Exception {
        // The dialog's own view is the EditText the name is typed into; the test then waits until
        // the row's main text shows the new name.
        tap(row.findViewById(R.id.imgPlus));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> name.equals(text(row, R.id.txtMain)));
    }

    public static View row(Activity editor, int position) {
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.my_recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so reading
        // itemView then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a time button, keeps it down for the given time and lets it go. */
    public static void hold(View button, long millis) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With 0 ms the press is still a separate DOWN and UP; the UP keeps the DOWN's time t as
        // its down time, as one gesture needs.
        idleFor(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item in the row's spinner (shown by a tap on the row). */
    public static void select(View row, int position) {
        // A row without cmbMain uses the cmbLocation spinner instead.
        Spinner spinner = (Spinner) row.findViewById(row.findViewById(R.id.cmbMain) != null ? R.id.cmbMain : R.id.cmbLocation);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The save item of the editor's tool bar; waits until the saved entry is handed back. */
    public static void save(final Activity editor) throws Exception {
        editor.onOptionsItemSelected(new RoboMenuItem(Constants.WP_BUTTON_SAVE));
        // The save is done once the editor is finishing, which happens only after the server has
        // answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    public static void saveFails(Activity editor, int message) {
        editor.onOptionsItemSelected(new RoboMenuItem(Constants.WP_BUTTON_SAVE));
        // The check must not wait: idling the main looper once is enough for the local checks to
        // show their toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** Hands the editor's result to the main screen, as Android does when the editor finishes. */
    public static void returnResult(Activity main, Activity editor) {
        // The result intent is parcelled too, so the main screen reads it as it would after a real
        // finish.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), parcelled(shadowOf(editor).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the main screen's page of the given day lists an entry with this description. */
    public static boolean dayShows(Activity main, Date day, String description) {
        // A day page is recognised by its long date header; only fragments that have a view are
        // searched.
        String header = DateManager.formatDateWithDayOfWeekLong(main, day);
        for (android.support.v4.app.Fragment f : ((TimesheetViewActivityNG) main).getSupportFragmentManager().getFragments()) {
            // The header and the description must both match the full text of some TextView; a
            // partial match does not count.
            if (f.getView() != null && hasText(f.getView(), header) && hasText(f.getView(), description)) {
                return true;
            }
        }
        return false;
    }

    /** The main screen's card of the entry with this description on that day's page. */
    public static View card(Activity main, Date day, String description) {
        String header = DateManager.formatDateWithDayOfWeekLong(main, day);
        for (android.support.v4.app.Fragment f : ((TimesheetViewActivityNG) main).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && hasText(f.getView(), header)) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.timesheet_recycler_view);
                // Only cards that currently have child views are searched, so a card scrolled out
                // of view is not found.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (hasText(list.getChildAt(i), description)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        // When no page and card match, the test fails with the description in its message.
        throw new AssertionError("no card " + description);
    }

    public static boolean hasText(View view, String text) {
        // Depth-first search over the view tree; a TextView matches only when its whole text
        // equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
