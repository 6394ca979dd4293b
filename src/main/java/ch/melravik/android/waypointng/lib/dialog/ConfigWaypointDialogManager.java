/*
 * Shows dialogs that edit a waypoint's name, latitude, longitude and radius, and starts the
 * waypoint picker activity. showConfigWaypointDialog fills four text fields from the given entry,
 * or from a blank entry with id -1 when none is given, and the getters return that text unparsed.
 * showConfigWaypointDialog2 instead inflates a layout with a waypoint tab and a map tab, built by
 * initialiseTabHost. The view fields, the entry, the context and the tab map are instance state
 * that each show call replaces.
 */
package ch.melravik.android.waypointng.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetCustomViewPager;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryFragment;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.activities.waypoint.WaypointPickerActivity;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.KeyboardManager;

import java.util.HashMap;

public class ConfigWaypointDialogManager extends DialogManager {
    private EditText txtName;
    private EditText txtLat;
    private EditText txtLng;
    private EditText txtRad;
    /**
     * Holds the same object passed to the last show call, or the blank entry created there.
     */
    private WaypointEntry waypointEntry;
    private TabHost mTabHost;
    /**
     * Maps tab tag to TabInfo. The tags "Tab1" and "Tab2" are fixed, so repeated calls overwrite
     * the same two keys.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
    /**
     * Set only by showConfigWaypointDialog2, and read by initialiseTabHost for tab contents and
     * labels.
     */
    Context context;

    /**
     * These getters return raw text such as "47.5", and the caller parses it. They are valid after
     * showConfigWaypointDialog has bound the fields.
     */
    public String getName() {
        return txtName.getText().toString();
    }

    public String getLat() {
        return txtLat.getText().toString();
    }

    public String getLng() {
        return txtLng.getText().toString();
    }

    public String getRad() {
        return txtRad.getText().toString();
    }

    public WaypointEntry getWaypointEntry() {
        return waypointEntry;
    }

    public void showWaypointPicker(Activity activity, WaypointRuntimeData wrd, WaypointEntry wpe) {
        Intent intent = new Intent(activity, WaypointPickerActivity.class);
        intent.putExtra("wrd", wrd);
        intent.putExtra("wpe", wpe);
        // The result comes back to the activity's onActivityResult with request code
        // Constants.WP_ACTIVITY_WAYPOINT_EDIT. The inputs travel as the extras "wrd" and "wpe".
        activity.startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
    }

    public AlertDialog showConfigWaypointDialog(Context context
            , WaypointEntry waypointEntry
            , DialogInterface.OnClickListener callback) {
        // A null entry becomes a blank one with id -1, so the fields open as "" and "0.0".
        if (waypointEntry != null) {
            this.waypointEntry = waypointEntry;
        } else {
            this.waypointEntry = new WaypointEntry(-1, "", 0.0, 0.0, 0.0);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.layout_waypoint_edit, null);
        txtName = (EditText) v.findViewById(R.id.txtName);
        txtLat = (EditText) v.findViewById(R.id.txtLat);
        txtLng = (EditText) v.findViewById(R.id.txtLng);
        txtRad = (EditText) v.findViewById(R.id.txtRnd);
        txtName.setText(this.waypointEntry.name);
        // Double.toString shows 47.5 as "47.5" and 0 as "0.0".
        txtLat.setText(Double.toString(this.waypointEntry.lat));
        txtLng.setText(Double.toString(this.waypointEntry.lng));
        txtRad.setText(Double.toString(this.waypointEntry.rad));
        alert.setView(v);
        alert.setTitle(context.getString(R.string.lbl_edit_waypoint));
        alert.setPositiveButton("OK", callback);
        alert.setNegativeButton("Cancel", callback);
        AlertDialog dlg = alert.show();
        KeyboardManager.showKeyboard(dlg, txtName);
        return dlg;
    }

    public AlertDialog showConfigWaypointDialog2(Context context
            , WaypointEntry waypointEntry
            , WaypointRuntimeData wrd
            , DialogInterface.OnClickListener callback) {
        // Must come before initialiseTabHost, which reads this.context. Without it, the first call
        // would pass a null context to the tab factory and the label lookup.
        this.context = context;
        if (waypointEntry != null) {
            this.waypointEntry = waypointEntry;
        } else {
            this.waypointEntry = new WaypointEntry(-1, "", 0.0, 0.0, 0.0);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.layout_waypoint_edit2, null);
        initialiseTabHost(null, v);
        EditTimesheetCustomViewPager pager = (EditTimesheetCustomViewPager) v.findViewById(R.id.viewPager);
        alert.setView(v);
        alert.setTitle(context.getString(R.string.lbl_edit_waypoint));
        alert.setPositiveButton("OK", callback);
        alert.setNegativeButton("Cancel", callback);
        AlertDialog dlg = alert.show();
        return dlg;
    }

    /**
     * initialise the tab host
     */
    private void initialiseTabHost(Bundle args, View v) {
        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        mTabHost.setup();
        TabInfo tabInfo = null;
        // tabInfo is assigned inside the call so the next line can key the map by its tag.
        AddTab(this.context, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(context.getString(R.string.lbl_waypoint)), (tabInfo = new TabInfo("Tab1", EditTimesheetEntryFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        // Tab for Map
        AddTab(this.context, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(context.getString(R.string.lbl_map)), (tabInfo = new TabInfo("Tab2", WaypointMapFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
    }

    /**
     * add a tab to the tab host
     */
    private static void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent((new TabFactory(context)));
        tabHost.addTab(tabSpec);
    }

}
