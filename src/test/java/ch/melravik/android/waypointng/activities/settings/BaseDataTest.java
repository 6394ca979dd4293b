/*
 * Drives the base data pages of the settings (clients, their projects, workcodes and waypoints)
 * through the helpers of SettingsTest and checks each change in three places: the page rows, the
 * test server's backend lists and the basic data that WaypointPreferenceManager stores. Server
 * answers are not checked at once; each test hands a condition to waitFor and asserts after it.
 * The tests read the backend by list index, so they depend on the seed data: two clients, three
 * workcodes, and Globex holding the one project Support.
 */
package ch.melravik.android.waypointng.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.waypoint.WaypointEntryFragment;
import ch.melravik.android.waypointng.activities.waypoint.WaypointPickerActivity;
import ch.melravik.android.waypointng.activities.waypoint.WaypointsTest;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base data pages of the settings: clients, their projects, the workcodes and the waypoints.
 */
public class BaseDataTest extends SettingsTest {

    @Test
    public void clientsAreAddedRenamedAndDeletedOnTheServer() throws Exception {
        final WaypointSettingsActivityNG settings = openData("Clients");
        tap(settings, "+ Client");
        enter(R.id.txtConfig, "Initech");
        waitFor(() -> rows(settings).contains("Initech"));
        // The backend starts with two clients, as the size of 2 after the delete below shows, so a
        // new client is appended at index 2.
        assertEquals("Initech", server.backend.clients.get(2).client);

        longPress(settings, "Initech", "Edit");
        enter(R.id.txtConfig, "Initrode");
        waitFor(() -> rows(settings).contains("Initrode"));
        assertEquals("Initrode", server.backend.clients.get(2).client);

        // a client with projects is refused without asking the server
        longPress(settings, "ACME", "Delete");
        // The refusal is a local alert, so its title is read at once with no waitFor.
        assertEquals("Delete not possible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        longPress(settings, "Initrode", "Delete");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> !rows(settings).contains("Initrode"));
        assertEquals(2, server.backend.clients.size());
        // The delete must reach both the server and the locally stored basic data.
        assertEquals(2, WaypointPreferenceManager.getBasicData(app).clients.size());

        // the "+" row is no client: its menu only offers a new one
        assertEquals(Arrays.asList("New"), menuEntries(settings, "+ Client"));

        // with the server gone, the error names the failed connection
        server.stop();
        tap(settings, "+ Client");
        enter(R.id.txtConfig, "Umbrella");
        // With the server stopped, the failure shows up as an alert titled with the exception's
        // simple name; String.valueOf turns a still-null title into "null", so the comparison just
        // stays false instead of throwing.
        waitFor(() -> "ConnectException".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void projectsAreAddedEditedAndDeletedUnderTheirClient() throws Exception {
        final WaypointSettingsActivityNG settings = openData("Clients");
        tap(settings, "Globex");
        tap(settings, "+ Project");
        // one tap on the waypoint image opens the picker once
        View image = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgWaypoint);
        // A DOWN and an UP dispatched directly on the image form one tap; idling the main looper
        // then runs whatever the tap posted.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WaypointPickerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so a second call giving null
        // proves the picker was started exactly once.
        assertNull(shadowOf(settings).getNextStartedActivity());
        enter(R.id.txtConfig, "Hotline");
        waitFor(() -> rows(settings).contains("Hotline"));
        // Globex is the second client, and its seeded project Support sits at index 0, so the new
        // project is appended at index 1.
        final Backend.Client globex = server.backend.clients.get(1);
        assertEquals("Hotline", globex.projects.get(1).project);

        // Tapping an existing project row opens the same input dialog, now for a rename.
        tap(settings, "Support");
        enter(R.id.txtConfig, "Helpdesk");
        waitFor(() -> rows(settings).contains("Helpdesk"));
        assertEquals("Helpdesk", globex.projects.get(0).project);

        longPress(settings, "Hotline", "Delete");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Both the server list and the row are checked in one condition, so neither side can be
        // asserted before the other has caught up.
        waitFor(() -> globex.projects.size() == 1 && !rows(settings).contains("Hotline"));
        assertEquals("Helpdesk", WaypointPreferenceManager.getBasicData(app).clients.get(1).projects.get(0).project);
    }

    @Test
    public void workcodesAreAddedEditedAndDeletedUnlessInUse() throws Exception {
        final WaypointSettingsActivityNG settings = openData("Workcodes");
        tap(settings, "+ Workcode");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtConfig)).setText("Travel");
        ((EditText) dialog.findViewById(R.id.txtBillingFactor)).setText("1.5");
        ok(dialog);
        waitFor(() -> rows(settings).contains("Travel"));
        // Three workcodes are seeded, so the new one lands at index 3; the assertions below read
        // the same object after the edit.
        final Backend.Workcode travel = server.backend.workcodes.get(3);
        assertEquals(1.5, travel.billingfactor, 0);

        tap(settings, "Travel");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtConfig)).setText("Journey");
        ((EditText) dialog.findViewById(R.id.txtBillingFactor)).setText("2,5");
        ((Switch) dialog.findViewById(R.id.swtBillable)).setChecked(false);
        ok(dialog);
        waitFor(() -> rows(settings).contains("Journey"));
        assertEquals("Journey", travel.workcode);
        assertFalse(travel.billable);
        // "2,5" typed with a comma is stored as 2.5, so the billing factor accepts a comma as the
        // decimal separator as well as a point.
        assertEquals(2.5, travel.billingfactor, 0);

        // Development is the workcode of a project: the server refuses (-22)
        longPress(settings, "Development", "Delete");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // The refusal comes back as an alert whose message is msg_config_in_use, and the row must
        // stay in the list.
        waitFor(() -> settings.getString(R.string.msg_config_in_use).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(rows(settings).contains("Development"));

        longPress(settings, "Journey", "Delete");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> !rows(settings).contains("Journey"));
        assertEquals(3, server.backend.workcodes.size());
        assertEquals(3, WaypointPreferenceManager.getBasicData(app).workcodes.size());
    }

    @Test
    public void aWaypointEditedInThePickerShowsInTheListAndTheSession() throws Exception {
        // The location permission is granted before the picker opens; the radius is set on the
        // server so the picker loads 1000.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.backend.waypoints.get(0).radius = 1000;
        WaypointSettingsActivityNG settings = openData("Waypoints");
        tap(settings, "Office");
        WaypointPickerActivity picker = startNext(settings, WaypointPickerActivity.class);
        waitFor(() -> WaypointsTest.mapView(picker).getChildCount() > 0);
        View form = WaypointsTest.page(picker, WaypointEntryFragment.class).getView();
        ((EditText) form.findViewById(R.id.txtName)).setText("Head office");
        form.findViewById(R.id.txtRnd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the radius 1000 is past the wheel's last entry: the wheel starts there (900)
        Dialog radius = ShadowDialog.getLatestDialog();
        // Value 17 is the wheel's last index, where an out-of-range radius is placed.
        assertEquals(17, ((NumberPicker) radius.findViewById(R.id.numberPicker1)).getValue());
        // an emptied text entry sets nothing
        radius.findViewById(R.id.cmdToggleView).performClick();
        ((EditText) radius.findViewById(R.id.txtNumber)).setText("");
        radius.findViewById(R.id.cmdSet).performClick();
        form.findViewById(R.id.txtRnd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        WaypointsTest.pickRadius(250);
        WaypointsTest.waitForSaved();
        assertEquals("Head office", server.backend.waypoints.get(0).waypoint);

        // Back leaves the picker; its result is then delivered by hand, paired with the intent
        // that started it, because the settings activity does not receive it on its own here.
        picker.onBackPressed();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> rows(settings).contains("Head office"));
        // The new name has to reach the running session's data as well as the list rows.
        assertEquals("Head office", app.getWrd().wbd.waypoints.get(0).name);
    }
}
