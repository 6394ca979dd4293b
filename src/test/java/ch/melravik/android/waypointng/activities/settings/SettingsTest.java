package ch.melravik.android.waypointng.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the settings tests: open the settings as the main screen's drawer does, and use the
 * pages as a user does (tap a header or a row, long-press a row and pick from its menu, fill an
 * input dialog).
 */
public abstract class SettingsTest extends AppTest {

    /** The main screen the settings were opened from. */
    protected TimesheetViewActivityNG main;

    /** Logs in and opens the settings from the drawer of the main screen. */
    protected WaypointSettingsActivityNG openSettings() throws Exception {
        main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings_new));
        return startNext(main, WaypointSettingsActivityNG.class);
    }

    /** The page the settings show. */
    protected static PreferenceFragment page(Activity settings) {
        List<Fragment> fragments = settings.getFragmentManager().getFragments();
        return (PreferenceFragment) fragments.get(fragments.size() - 1);
    }

    /** Taps a header of the header list (from a page, Back leads there first). */
    protected static void header(WaypointSettingsActivityNG settings, int position) {
        if (settings.getFragmentManager().getFragments().size() > 0) {
            settings.onBackPressed();
        }
        shadowOf(settings.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the base data header and there the list with this title. */
    protected WaypointSettingsActivityNG openData(String title) throws Exception {
        WaypointSettingsActivityNG settings = openSettings();
        header(settings, 4);
        tap(settings, title);
        return settings;
    }

    private static ListView list(Activity settings) {
        return (ListView) page(settings).getView().findViewById(android.R.id.list);
    }

    /** The titles of the page's rows. */
    protected static List<String> rows(Activity settings) {
        List<String> titles = new ArrayList<String>();
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private static int row(Activity settings, String title) {
        int position = rows(settings).indexOf(title);
        if (position < 0) {
            throw new AssertionError("no row " + title + " in " + rows(settings));
        }
        return position;
    }

    /** The page's row with this title. */
    protected static Preference preference(Activity settings, String title) {
        return (Preference) list(settings).getAdapter().getItem(row(settings, title));
    }

    protected static void tap(Activity settings, String title) {
        shadowOf(list(settings)).performItemClick(row(settings, title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and picks the entry of its context menu. */
    protected static void longPress(Activity settings, String title, String menuEntry) {
        AlertDialog menu = contextMenu(settings, title);
        int i = entries(menu).indexOf(menuEntry);
        if (i < 0) {
            throw new AssertionError("no menu entry " + menuEntry);
        }
        shadowOf(menu.getListView()).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and returns the entries of its context menu (then closes it). */
    protected static List<String> menuEntries(Activity settings, String title) {
        AlertDialog menu = contextMenu(settings, title);
        List<String> entries = entries(menu);
        menu.dismiss();
        return entries;
    }

    private static AlertDialog contextMenu(Activity settings, String title) {
        ListView list = list(settings);
        list.getChildAt(row(settings, title) - list.getFirstVisiblePosition()).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> entries(AlertDialog menu) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            entries.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return entries;
    }

    /** Taps a text preference, types the text into its dialog and presses OK. */
    protected static void enter(Activity settings, String title, String text) {
        tap(settings, title);
        EditTextPreference preference = (EditTextPreference) preference(settings, title);
        preference.getEditText().setText(text);
        ok((AlertDialog) preference.getDialog());
    }

    /** Types the text into the latest dialog's field (by id) and presses its OK button. */
    protected static void enter(int fieldId, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        ok(dialog);
    }

    protected static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The theme's primary colour, as the screen's bars are drawn with it. */
    protected static int primaryColour(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
