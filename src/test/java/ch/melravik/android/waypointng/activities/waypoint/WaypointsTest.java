/*
 * End-to-end Robolectric tests of the waypoint screens: the waypoint list, the picker with its map
 * and form pages, the map inside the timesheet editor, and the geofence transition service. Each
 * test logs in against the fake server, drives the app with simulated locations, touch events,
 * menu choices and dialog answers, then checks the server's backend objects, the waypoints stored
 * in preferences and the views. Static helpers find the picker's pages, its map view and open info
 * window, choose context-menu items by title, fill the radius picker and answer confirmations;
 * several are public or package-visible for other tests. Saves are awaited by polling until the
 * latest progress dialog closes.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import backend.Backend;
import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivity;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivityTest;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofenceTransitionsIntentService;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.dialog.NumberPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fields app and server and the helpers login, startNext, click, waitFor, idleFor and
 * setOnline come from AppTest; every test here starts from a login, directly or through a helper.
 */
public class WaypointsTest extends AppTest {

    /** The main screen's drawer item "Waypoints". */
    private WaypointListActivity openList(TimesheetViewActivityNG main) {
        // The drawer item is fed straight to onNavigationItemSelected, so the drawer never has to
        // be opened; startNext then runs the activity the main screen started.
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_list_waypoints));
        return startNext(main, WaypointListActivity.class);
    }

    /** Picks the item with that title in the context menu just opened. */
    static void chooseMenuItem(String title) {
        // Only the latest alert dialog is searched, so this must run right after the menu opened;
        // titles are compared as displayed text, so callers pass resource strings or the literal
        // titles.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                // Idling after the click lets the work the menu handler posted finish before the
                // caller goes on.
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A title that matches no item fails the test instead of returning quietly.
        fail("no menu item " + title);
    }

    /**
     * Exact-name linear search over the fake backend's waypoints; the first match wins and null
     * means none, which the delete tests assert on.
     */
    private static Backend.Waypoint serverWaypoint(Backend backend, String name) {
        for (Backend.Waypoint w : backend.waypoints) {
            if (w.waypoint.equals(name))
                return w;
        }
        return null;
    }

    /** Location permission granted and the device at that position. */
    private void at(double lat, double lng) {
        // Permissions are granted on each call, so a test can start with this before any screen
        // exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 20 and the current time make the fix recent and precise, so position
        // consumers have no reason to skip it.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to its registered listeners; the idle runs
        // their callbacks, including geofence checks that start the transition service.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker the activity started, once its map is connected. */
    private WaypointPickerActivity openPicker(Activity from) throws Exception {
        // The wait ends once the map view has a child, i.e. an info window is open, so callers can
        // long-press it at once.
        WaypointPickerActivity picker = startNext(from, WaypointPickerActivity.class);
        waitFor(() -> mapView(picker).getChildCount() > 0);
        return picker;
    }

    /** The picker of a new waypoint, location allowed but no position yet. */
    private WaypointPickerActivity newWaypointBeforeTheFirstFix() throws Exception {
        // Permissions but no simulated fix: the picker is started without waiting for the map,
        // since no info window opens before a position exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WaypointListActivity list = openList(login());
        click(list, R.id.cmdNewWaypoint);
        return startNext(list, WaypointPickerActivity.class);
    }

    public static <T> T page(WaypointPickerActivity picker, Class<T> cls) {
        // Returns the first fragment of that class the support manager currently holds, or null;
        // callers dereference the result without a check.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f))
                return cls.cast(f);
        }
        return null;
    }

    /** The plain view of the map; its only child is the open info window. */
    public static ViewGroup mapView(WaypointPickerActivity picker) {
        // Walks picker, map page, its child fragment with id map, then that fragment's root view;
        // the cast assumes the root is a ViewGroup.
        return (ViewGroup) page(picker, WaypointMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Long-presses the open info window and picks an item of the menu it opens. */
    static void infoWindowMenu(WaypointPickerActivity picker, String item) {
        // Child 0 of the map view is the info window, so one must be open; the idle lets the
        // context menu appear before chooseMenuItem looks for it.
        mapView(picker).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooseMenuItem(item);
    }

    /** Types the number into the radius picker just opened and sets it. */
    public static void pickRadius(int radius) {
        // The radius picker must be the latest dialog; cmdToggleView switches it to typed input,
        // the number is entered as text (pickRadius(300) types "300") and cmdSet confirms, which
        // in these tests starts the save.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.cmdToggleView).performClick();
        ((EditText) picker.findViewById(R.id.txtNumber)).setText(Integer.toString(radius));
        picker.findViewById(R.id.cmdSet).performClick();
    }

    /** Waits until the app has the answer to the save it started (its progress dialog is gone). */
    public static void waitForSaved() throws Exception {
        // The dialog is captured once at the call, so the poll watches whichever dialog was shown
        // last before it, which callers expect to be the save's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Answers the dialog just shown with its positive button. */
    static void yes() {
        // The positive button is pressed on the latest alert dialog; the idle runs what the answer
        // posts, such as a save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View map, int action, float x, float y) {
        // Down time and event time are both now and the meta state is 0; dispatchTouchEvent goes
        // through the map view's own gesture handling, and the idle runs what each step posts.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View map, float x, float y) {
        // Down and up at the same point with no time passing between them stay well under the
        // long-press timeout, so the view sees a tap.
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
    }

    /** Holds the finger down until it counts as a long press (the finger stays down). */
    static void longPress(View map, float x, float y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the clock 100 ms past the long-press timeout makes the press count as long;
        // the caller ends the gesture with its own ACTION_MOVE and ACTION_UP, e.g. for a drag.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
    }

    static String infoWindowTitle(WaypointPickerActivity picker) {
        // The title view lives in the open info window, so one must be showing.
        return ((TextView) mapView(picker).findViewById(R.id.txtInfoTitle)).getText().toString();
    }

    @Test
    public void mapTapDefinesACustomWaypointThatIsSavedOnceAndMoved() throws Exception {
        // The position comes first so the picker's first fix is ready and openPicker's wait ends
        // with the current-position window open.
        at(47.36, 8.53);
        WaypointListActivity list = openList(login());
        click(list, R.id.cmdNewWaypoint);
        WaypointPickerActivity picker = openPicker(list);
        // Index 0 of this menu opens the radius picker, as the pickRadius calls after it show.
        String[] markerMenu = picker.getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window);
        ViewGroup map = mapView(picker);
        // Pixel centre of the map view; after a confirmed tap the camera centres on the new
        // marker, which is why later presses at the centre hit it.
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;

        // A tap beside the current position: "custom waypoint?" Yes places it (camera on it).
        tap(map, cx + 100, cy);
        // Answers the "custom waypoint?" question; the marker's window then shows the
        // custom-waypoint title.
        yes();
        assertEquals(picker.getString(R.string.lbl_custom_waypoint), infoWindowTitle(picker));

        // Its radius saved twice: one new waypoint on the server, in the stored ones with its id.
        infoWindowMenu(picker, markerMenu[0]);
        pickRadius(300);
        waitForSaved();
        // The second radius save must update the waypoint the first one created: the server keeps
        // four, the fixture's three plus one, the new one last.
        infoWindowMenu(picker, markerMenu[0]);
        pickRadius(400);
        waitForSaved();
        assertEquals(4, server.backend.waypoints.size());
        Backend.Waypoint custom = server.backend.waypoints.get(3);
        assertEquals(400, custom.radius, 1e-9);

        // Dragged north (a custom marker starts in move mode) and saved: the same waypoint moves.
        longPress(map, cx, cy);
        touch(map, MotionEvent.ACTION_MOVE, cx, cy - 50);
        touch(map, MotionEvent.ACTION_UP, cx, cy - 50);
        // custom is the server's own object, changed in place by the save, so its latitude is read
        // before the drag is confirmed to compare afterwards.
        double lat = custom.lat;
        yes();
        waitForSaved();
        assertTrue(custom.lat > lat);
        assertEquals(4, server.backend.waypoints.size());
        // The stored list mirrors the server's order, so index 3 is the custom waypoint with the
        // server's id, the dragged latitude and radius 400.
        List<WaypointEntry> stored = WaypointPreferenceManager.getBasicData(app).waypoints;
        assertEquals(4, stored.size());
        assertEquals(custom.id, stored.get(3).waypointId);
        assertEquals(custom.lat, stored.get(3).lat, 1e-9);
        assertEquals(400, stored.get(3).rad, 1e-9);

        // Move mode off: a long press on the marker is one on the map, which opens the map menu.
        infoWindowMenu(picker, picker.getString(R.string.lbl_turn_off_move_mode));
        longPress(map, cx, cy);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        chooseMenuItem(picker.getResources().getStringArray(R.array.contextmenu_waypoint_map)[0]);
        assertEquals(picker.getString(R.string.lbl_custom_waypoint), infoWindowTitle(picker));
        // That one's radius is saved as a tapped one's: a new waypoint.
        infoWindowMenu(picker, markerMenu[0]);
        pickRadius(200);
        waitForSaved();
        // Its radius save creates a fifth waypoint instead of updating the dragged one, which is
        // what a tapped custom marker does too.
        assertEquals(5, server.backend.waypoints.size());
        assertEquals(200, server.backend.waypoints.get(4).radius, 1e-9);
    }

    @Test
    public void markerMenuAndFenceButtonsOfAListedWaypoint() throws Exception {
        at(47.36, 8.53);
        WaypointListActivity list = openList(login());
        // Row 0 is Office; clicking it starts the picker with Office selected, whose window shows
        // the selected-waypoint title.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        WaypointPickerActivity picker = openPicker(list);
        assertEquals(picker.getString(R.string.lbl_selected_waypoint), infoWindowTitle(picker));
        String[] markerMenu = picker.getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window);

        infoWindowMenu(picker, markerMenu[0]);
        pickRadius(120);
        waitForSaved();
        assertEquals(120, serverWaypoint(server.backend, "Office").radius, 1e-9);
        // The toast confirms the save, and the stored copy at index 0 gets the same radius as the
        // server.
        assertEquals(picker.getString(R.string.msg_saving_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(120, WaypointPreferenceManager.getBasicData(app).waypoints.get(0).rad, 1e-9);

        // Office is the waypoint of ACME's Website, whose geofencing is on.
        infoWindowMenu(picker, picker.getString(R.string.lbl_turn_off_geo_fence));
        // website is the server's project object, changed in place, so reading it before the save
        // ends still shows the result.
        Backend.Project website = server.backend.clients.get(0).projects.get(0);
        waitForSaved();
        // Turning the fence off clears only the project's geofencing flag; its waypoint stays 1,
        // i.e. Office.
        assertEquals(false, website.enablegeofencing);
        assertEquals(1, website.idwaypoint);
        // Item 2 of the marker menu turns the fence back on, as the assertion after it shows.
        infoWindowMenu(picker, markerMenu[2]);
        waitForSaved();
        assertEquals(true, website.enablegeofencing);

        // These two choices only have to run without failing; nothing about them is asserted.
        infoWindowMenu(picker, picker.getString(R.string.lbl_turn_off_auto_refresh));
        infoWindowMenu(picker, markerMenu[3]);

        // The map's fence buttons: entering Office is reported only while its fence is set.
        click(picker, R.id.cmdSetFence);
        at(47.3770, 8.5418);
        assertNotNull(shadowOf(app).getNextStartedService());
        click(picker, R.id.cmdRemoveFence);
        // Leaving the area first means the re-entry is a new transition; with the fence removed,
        // no service is started.
        at(47.36, 8.53);
        at(47.3770, 8.5418);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void showWaypointsOfATimesheetEntryShowsItsStartAndEndWhoseRadiusCanChange() throws Exception {
        at(47.36, 8.53);
        TimesheetViewActivityNG main = login();
        // More than two children means the header, at least one entry and the footer are bound;
        // child 1 is the first entry.
        waitFor(() -> today(main).getChildCount() > 2);
        // The first entry of today (ACME, Website) starts and ends at Office.
        today(main).getChildAt(1).performLongClick();
        chooseMenuItem(main.getString(R.string.lbl_show_waypoints));
        WaypointPickerActivity picker = openPicker(main);
        assertEquals(main.getString(R.string.lbl_start_end_waypoint), infoWindowTitle(picker));

        infoWindowMenu(picker, picker.getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window)[0]);
        pickRadius(90);
        waitForSaved();
        assertEquals(90, serverWaypoint(server.backend, "Office").radius, 1e-9);
        assertEquals(picker.getString(R.string.msg_saving_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(90, WaypointPreferenceManager.getBasicData(app).waypoints.get(0).rad, 1e-9);

        picker.onBackPressed();
        // The result the picker set is delivered by hand to the activity that started it;
        // afterwards the app's in-memory waypoint 1 has radius 90.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(90, app.getWrd().wbd.getWaypointById(1).rad, 1e-9);
    }

    /** A tall screen here and below, so that a marker's four-line info window leaves it free. */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void startMarkerMovedAndSavedIsStoredAndTheMapStopsWithThePicker() throws Exception {
        at(47.36, 8.53);
        // With no end waypoint the picker shows only Office as start, whose window has the
        // start-waypoint title.
        server.backend.timesheets.get(0).idwpend = -1;  // today's first entry starts at Office, its end has no waypoint
        TimesheetViewActivityNG main = login();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location listeners counted before the picker exists; the final assertion needs the count
        // back at this number.
        int listeners = shadowOf(lm).getLocationUpdateListeners().size();
        waitFor(() -> today(main).getChildCount() > 2);
        today(main).getChildAt(1).performLongClick();
        chooseMenuItem(main.getString(R.string.lbl_show_waypoints));
        // Built through an ActivityController so the test can later pause, stop and destroy it.
        ActivityController<WaypointPickerActivity> shown = Robolectric.buildActivity(WaypointPickerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WaypointPickerActivity picker = shown.get();
        waitFor(() -> mapView(picker).getChildCount() > 0);
        assertEquals(picker.getString(R.string.lbl_start_waypoint), infoWindowTitle(picker));
        String[] markerMenu = picker.getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window);

        // Office in move mode; the current position's menu opened and closed (the map's type
        // spinner shows each); Office dragged north and saved: it moves on the server and in the
        // stored waypoints, and keeps its name.
        infoWindowMenu(picker, markerMenu[1]);
        Spinner types = picker.findViewById(R.id.cmbWaypointType);
        // Spinner position 1 is the current position, as the title check shows; position 0 returns
        // to the start marker and centres the camera on it.
        types.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.lbl_current_waypoint), infoWindowTitle(picker));
        mapView(picker).getChildAt(0).performLongClick();
        // The current marker's menu is opened and dismissed without a choice; only the switch of
        // the spinner's type is exercised.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        types.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup map = mapView(picker);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        longPress(map, cx, cy);
        touch(map, MotionEvent.ACTION_MOVE, cx, cy - 50);
        touch(map, MotionEvent.ACTION_UP, cx, cy - 50);
        yes();
        waitForSaved();
        Backend.Waypoint office = serverWaypoint(server.backend, "Office");
        // The northward drag must raise Office's latitude above this bound on the server, and the
        // stored copy keeps the name and the new latitude.
        assertTrue(office.lat > 47.3769);
        WaypointEntry stored = WaypointPreferenceManager.getBasicData(app).waypoints.get(0);
        assertEquals("Office", stored.name);
        assertEquals(office.lat, stored.lat, 1e-9);

        // A save the server refuses (the waypoint was deleted elsewhere) is not reported as saved.
        server.backend.waypoints.remove(office);
        infoWindowMenu(picker, markerMenu[0]);
        pickRadius(90);
        waitForSaved();
        assertEquals(picker.getString(R.string.msg_saving_error), ShadowToast.getTextOfLatestToast());

        // Leaving the picker ends the map's location updates.
        shown.pause().stop().destroy();
        assertEquals(listeners, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void editorsMapActsOnTheStartWaypointPickedInTheForm() throws Exception {
        at(47.36, 8.53);
        TimesheetViewActivityNG main = login();
        // The floating button opens the timesheet editor; its START row is tapped and choice 1
        // (Office) selected.
        click(main, R.id.fab);
        EditTimesheetActivity editor = EditTimesheetActivityTest.open(main, EditTimesheetActivity.class);
        EditTimesheetActivityTest.tap(EditTimesheetActivityTest.row(editor, EditTimesheetActivityTest.START));
        EditTimesheetActivityTest.select(EditTimesheetActivityTest.row(editor, EditTimesheetActivityTest.START), 1);  // Office
        // The loop has no break, so the last map page found is used; its map is fetched through
        // getMapAsync into a one-slot array the lambda can write.
        WaypointMapFragment mapPage = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaypointMapFragment)
                mapPage = (WaypointMapFragment) f;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera target right after Office is picked is kept as Office's position for the last
        // assertion.
        LatLng office = map[0].getCameraPosition().target;

        // The map's type stays the current position: the geofence item of Office's marker turns
        // off the fence of its project (ACME's Website), and its window says so.
        ((ViewGroup) mapFragment.getView()).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooseMenuItem(editor.getString(R.string.lbl_turn_off_geo_fence));
        waitForSaved();
        assertEquals(false, server.backend.clients.get(0).projects.get(0).enablegeofencing);
        // The window's snippet ends with the project line and the not-active label once the save
        // has finished.
        assertTrue(((TextView) mapFragment.getView().findViewById(R.id.txtInfoSnippet)).getText().toString().endsWith("Website (ACME)\n" + editor.getString(R.string.lblGeofenceNotActive)));

        // The start marker tapped makes start the map's type; the header then centres on it.
        View surface = mapFragment.getView();
        // The tap at the centre hits the start marker; the camera is then moved away to 47.36,
        // 8.53 at zoom 15 so the header click has to bring it back to Office.
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
        map[0].animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(47.36, 8.53), 15)));
        mapPage.getView().findViewById(R.id.llHeader).performClick();
        assertEquals(office, map[0].getCameraPosition().target);
    }

    @Test
    public void mapHeaderTappedBeforeTheFirstFixLeavesTheCamera() throws Exception {
        // No fix has arrived; the header click must finish without error and leave the camera with
        // a target.
        WaypointPickerActivity picker = newWaypointBeforeTheFirstFix();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page(picker, WaypointMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        click(picker, R.id.llHeader);
        assertNotNull(map[0].getCameraPosition().target);
    }

    /** The main screen's list of today's entries (header, entries, footer). */
    private static RecyclerView today(TimesheetViewActivityNG main) {
        ViewPager days = main.findViewById(R.id.pager);
        // The tag has the form "android:switcher:<pager id>:<item id>"; with the current item at
        // 8, say, the item id is 8 % 6 = 2.
        String tag = "android:switcher:" + R.id.pager + ":" + days.getCurrentItem() % 6;
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.timesheet_recycler_view);
    }

    /** Runs the geofence service for the intent the fence's PendingIntent sent. */
    private void runGeofenceService() {
        // getNextStartedService also removes the intent from the queue, so each call handles one
        // transition; the IntentService is built and run on the test thread.
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull("no geofence transition sent", sent);
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, sent).create().handleIntent();
    }

    private String notificationTitle() {
        // Reads the title extra of the notification posted with id 0, the one the transition
        // service shows.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void geofenceEnterAndExitRecordTheWorkTimeAndTheMainScreenReloads() throws Exception {
        at(47.36, 8.53);
        TimesheetViewActivityNG main = login();
        // Geofencing must be on, with fences set, before the moves below produce transitions.
        enableGeofences(main);

        // Office (r 100) is the waypoint of ACME's Website, the only project with geofencing.
        at(47.3770, 8.5418);
        runGeofenceService();
        assertEquals("Fence entered: Office", notificationTitle());
        // Entering starts one work time, kept as a quick-view state for Office until the exit ends
        // it.
        assertEquals(1, WaypointPreferenceManager.getQuickviewStatesByWaypoint(app).size());
        // Its tap opens the main screen in the app's task, with the launcher's action.
        Intent open = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, open.getFlags());

        waitFor(() -> today(main).getAdapter().getItemCount() == 4);
        // This point lies outside Office's fence; the exit adds a fifth timesheet entry with
        // client, project, work code, start and end all 1, and clears the state.
        at(47.3800, 8.5500);
        runGeofenceService();
        assertEquals("Fence exited: Office", notificationTitle());
        waitFor(() -> server.backend.timesheets.size() == 5);
        Backend.Entry entry = server.backend.timesheets.get(4);
        assertEquals(1, entry.idclient);
        assertEquals(1, entry.idproject);
        assertEquals(1, entry.idworkcode);
        assertEquals(1, entry.idwpstart);
        assertEquals(1, entry.idwpend);
        waitFor(() -> WaypointPreferenceManager.getQuickviewStatesByWaypoint(app).isEmpty());
        // The main screen reloads on its own: today's list grows from 4 to 5 items.
        waitFor(() -> today(main).getAdapter().getItemCount() == 5);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The same drawer item turns geofencing off; re-entering Office afterwards starts no
        // service.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_enable_geofences));
        waitFor(() -> !WaypointPreferenceManager.getDefaultSharedPreferences(app).isUseGeoFencing());
        at(47.3770, 8.5418);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The drawer's "enable geofences" on the main screen, once the fences are set. */
    private void enableGeofences(TimesheetViewActivityNG main) throws Exception {
        // The drawer item's effect is confirmed by polling the preference rather than assumed
        // right after the call.
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_enable_geofences));
        waitFor(() -> WaypointPreferenceManager.getDefaultSharedPreferences(app).isUseGeoFencing());
    }

    @Test
    public void overlappingFencesKeepEachWorkTimeAndExitsOfflineAreSentFromTheMenu() throws Exception {
        // ACME's App gets Station (its fence overlaps Office's) and geofencing.
        Backend.Project appProject = server.backend.clients.get(0).projects.get(1);
        // Waypoint 3 is Station; giving it to the second project with geofencing adds a second
        // fence that overlaps Office's.
        appProject.idwaypoint = 3;
        appProject.enablegeofencing = true;
        at(47.36, 8.53);
        TimesheetViewActivityNG main = login();
        enableGeofences(main);

        at(47.3770, 8.5418);
        runGeofenceService();
        // Into Station while still in Office: both work times are started.
        at(47.3775, 8.5408);
        runGeofenceService();
        assertEquals(2, WaypointPreferenceManager.getQuickviewStatesByWaypoint(app).size());

        // Out of both while offline: both entries wait in the queue; the menu sends them later.
        setOnline(false);
        at(47.3800, 8.5500);
        runGeofenceService();
        runGeofenceService();
        waitFor(() -> app.getOfflineTasks().size() == 2);
        setOnline(true);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_recreate, 0);
        waitFor(() -> server.backend.timesheets.size() == 6 && app.getOfflineTasks().isEmpty());
        waitFor(() -> WaypointPreferenceManager.getQuickviewStatesByWaypoint(app).isEmpty());
    }

    @Test
    public void aFenceWhoseWaypointLostItsProjectStartsNoWorkTime() throws Exception {
        at(47.36, 8.53);
        enableGeofences(login());
        // Elsewhere Website loses Office, which is then deleted, and Globex's Support gets geofencing.
        server.backend.clients.get(0).projects.get(0).idwaypoint = -1;
        server.backend.waypoints.remove(serverWaypoint(server.backend, "Office"));
        server.backend.clients.get(1).projects.get(0).enablegeofencing = true;
        // After a new login the map's fence button sets the fences with these data; Office's stays.
        WaypointListActivity list = openList(login());
        click(list, R.id.cmdNewWaypoint);
        // The fence button sets fences from the reloaded data; Office's fence still exists, so
        // entering it still runs the service.
        click(openPicker(list), R.id.cmdSetFence);

        at(47.3770, 8.5418);
        runGeofenceService();
        // The transition finds no project for Office, so no work time starts and no notification
        // is posted.
        assertTrue(WaypointPreferenceManager.getQuickviewStatesByWaypoint(app).isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void editFromAListRowSavesTheFormsPositionAndRadius() throws Exception {
        at(47.36, 8.53);
        WaypointListActivity list = openList(login());
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        WaypointPickerActivity picker = openPicker(list);
        View form = page(picker, WaypointEntryFragment.class).getView();
        assertEquals("Office", ((EditText) form.findViewById(R.id.txtName)).getText().toString());
        ((EditText) form.findViewById(R.id.txtLat)).setText("47.38");
        form.findViewById(R.id.txtRnd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pickRadius(250);
        waitForSaved();
        Backend.Waypoint office = serverWaypoint(server.backend, "Office");
        assertEquals(250, office.radius, 1e-9);
        assertEquals(47.38, office.lat, 1e-9);

        picker.onBackPressed();
        // The picker's result is passed back to the list by hand, which then stores the new values
        // and shows "Rad: 250.0" in row 0.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        WaypointEntry stored = WaypointPreferenceManager.getBasicData(app).waypoints.get(0);
        assertEquals(250, stored.rad, 1e-9);
        assertEquals(47.38, stored.lat, 1e-9);
        View row = list.getListView().getAdapter().getView(0, null, list.getListView());
        assertTrue(((TextView) row.findViewById(R.id.text2)).getText().toString().contains("Rad: 250.0"));
    }

    @Test
    public void addFromTheListSavesTheCurrentPositionAsAWaypoint() throws Exception {
        at(47.36, 8.53);
        WaypointListActivity list = openList(login());
        click(list, R.id.cmdNewWaypoint);
        WaypointPickerActivity picker = openPicker(list);
        // Item 0 of the current-position menu saves the fix as a new waypoint with radius 100,
        // appended as the fourth.
        infoWindowMenu(picker, picker.getResources().getStringArray(R.array.contextmenu_waypoint_map_info_window_current)[0]);
        waitForSaved();
        assertEquals(4, server.backend.waypoints.size());
        Backend.Waypoint added = server.backend.waypoints.get(3);
        assertEquals(47.36, added.lat, 1e-9);
        assertEquals(100.0, added.radius, 1e-9);

        picker.onBackPressed();
        // After the result arrives the list shows four rows and the stored copy carries the
        // server's id.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(4, list.getListView().getAdapter().getCount());
        assertEquals(added.id, WaypointPreferenceManager.getBasicData(app).waypoints.get(3).waypointId);
    }

    @Test
    public void formSavesANewWaypointByItsNameAndPositionOnceAndStoresIt() throws Exception {
        at(47.36, 8.53);
        WaypointListActivity list = openList(login());
        click(list, R.id.cmdNewWaypoint);
        WaypointPickerActivity picker = openPicker(list);
        View form = page(picker, WaypointEntryFragment.class).getView();
        ((EditText) form.findViewById(R.id.txtName)).setText("Home");
        ((EditText) form.findViewById(R.id.txtLat)).setText("47.4");
        ((EditText) form.findViewById(R.id.txtLng)).setText("8.6");
        // Two radius saves, 80 then 60: only one waypoint named Home is added, and it ends with
        // radius 60.
        for (int radius : new int[] {80, 60}) {
            form.findViewById(R.id.txtRnd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            pickRadius(radius);
            waitForSaved();
        }
        assertEquals(4, server.backend.waypoints.size());
        assertEquals(60, serverWaypoint(server.backend, "Home").radius, 1e-9);

        picker.onBackPressed();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(4, list.getListView().getAdapter().getCount());
        WaypointEntry home = WaypointPreferenceManager.getBasicData(app).waypoints.get(3);
        assertEquals("Home", home.name);
        assertEquals(serverWaypoint(server.backend, "Home").id, home.waypointId);
        assertEquals(47.4, home.lat, 1e-9);
        assertEquals(60, home.rad, 1e-9);
    }

    @Test
    public void formTakesTheFirstPositionWhenItArrivesAndReportsSavesThatFail() throws Exception {
        // Location allowed, but no position yet: the form of a new waypoint has no entry.
        WaypointPickerActivity picker = newWaypointBeforeTheFirstFix();
        View form = page(picker, WaypointEntryFragment.class).getView();
        View radius = form.findViewById(R.id.txtRnd);
        // Before a fix the form has no entry, so touching the radius field must not open a
        // NumberPickerDialog.
        radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(ShadowDialog.getLatestDialog() instanceof NumberPickerDialog);

        // The first position becomes the form's entry, listed in its type spinner.
        at(47.36, 8.53);
        waitFor(() -> mapView(picker).getChildCount() > 0);
        // The first fix becomes the form's only entry: the type spinner lists exactly one.
        assertEquals(1, ((Spinner) form.findViewById(R.id.cmbWaypointType)).getCount());

        // A save the server refuses (the session ended) and one without a connection are reported.
        ((EditText) form.findViewById(R.id.txtName)).setText("Home");
        // Clearing the server's sessions makes the next save be refused, reported by the error
        // toast.
        server.backend.sessions.clear();
        radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pickRadius(80);
        waitForSaved();
        assertEquals(picker.getString(R.string.msg_saving_error), ShadowToast.getTextOfLatestToast());
        // Offline, the save fails before reaching the server; the poll waits for an alert titled
        // with the exception's simple class name.
        setOnline(false);
        radius.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pickRadius(90);
        waitForSaved();
        waitFor(() -> "UnknownHostException".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void listShowsTheWaypointsAndDeletesAFreeOneButNotOneInUse() throws Exception {
        WaypointListActivity list = openList(login());
        ListView lv = list.getListView();
        // The fixture has three waypoints; the title shows that count in parentheses.
        assertEquals(3, lv.getAdapter().getCount());
        TextView title = list.findViewById(R.id.lblTitle);
        assertEquals(list.getString(R.string.lbl_all_your_waypoints) + " (3)", title.getText().toString());

        // Station (row 3) is free: deleted on the server, in the list and in the stored data.
        lv.showContextMenuForChild(lv.getChildAt(2));
        chooseMenuItem("Delete");
        yes();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(null, serverWaypoint(server.backend, "Station"));
        assertEquals(list.getString(R.string.lbl_all_your_waypoints) + " (2)", title.getText().toString());
        assertEquals(2, WaypointPreferenceManager.getBasicData(app).waypoints.size());

        // Office (row 1) is the waypoint of a project: "in use", nothing deleted.
        lv.showContextMenuForChild(lv.getChildAt(0));
        chooseMenuItem("Delete");
        yes();
        // Office is some project's waypoint, so the server refuses the delete; the poll waits for
        // the in-use message and nothing is removed.
        waitFor(() -> list.getString(R.string.msg_config_in_use).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(2, lv.getAdapter().getCount());
        assertNotNull(serverWaypoint(server.backend, "Office"));

        // The list's menu is matched by its titles: "New" opens the picker.
        lv.showContextMenuForChild(lv.getChildAt(0));
        // "New" from the row menu starts the picker, checked by the class name of the started
        // activity.
        chooseMenuItem("New");
        assertEquals(WaypointPickerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
