/*
 * Builds and shows the dialog for creating or editing a project, and then reads the user's choices
 * back out of it. The dialog holds a name field, a geofencing switch that shows or hides the
 * geofencing section, and two spinners for the default workcode and the waypoint. Each spinner has
 * a placeholder at position 0, so spinner position p maps to list index p - 1 in wrd.wbd.
 * showProjectDialog must run first, because it fills the view fields that the getters and onTouch
 * read. Both buttons go to the caller's listener, which can then read the values through the
 * getters.
 */
package ch.melravik.android.waypointng.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.waypoint.WaypointPickerActivity;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.KeyboardManager;
import ch.melravik.android.waypointng.lib.ThemeManager;

/**
 * Implements the touch listener so the same instance can be registered on the switch, the image
 * and both spinners.
 */
public class ProjectConfigDialogManager extends DialogManager implements
		View.OnTouchListener{
	private Switch swtGeofenceEnabled;
	private LinearLayout llGeofencing;
	private AutoCompleteTextView txtConfig;
	private ImageView imgWaypoint;
	private Spinner cmbDefaultWorkcode;
	private Spinner cmbWaypoint;
	private WaypointEntry waypointEntry;
	/**
	 * Stored by showProjectDialog so that onTouch has a context for hiding the keyboard.
	 */
	Context mContext;
	
	// ////////////////////////////////////////////////////
	// Controller Interface
	// ////////////////////////////////////////////////////
	public String getConfig() {
		// Reads the live text of the name field, so it only works after showProjectDialog has
		// inflated the view.
		return txtConfig.getText().toString();
	}
	
	public WaypointEntry getWaypointEntry(){
		return this.waypointEntry;
	}
	
	public boolean isGeofencingEnable(){
		// Returns false until showProjectDialog has assigned the switch.
		return swtGeofenceEnabled != null ? swtGeofenceEnabled.isChecked() : false;
	}
	
	public int getSelectedWaypoint(WaypointRuntimeData wrd) {
		// Position 0 is the placeholder, so position p maps to waypoints.get(p - 1). For example,
		// position 3 gives the id of waypoints.get(2). The result is -1 if no dialog has been
		// built, if the placeholder is selected, or if the list has fewer than p entries.
		return cmbWaypoint != null ? ((cmbWaypoint.getSelectedItemPosition() > 0
				&& wrd.wbd.waypoints.size() > cmbWaypoint
						.getSelectedItemPosition() - 1 ? wrd.wbd.waypoints
				.get(cmbWaypoint.getSelectedItemPosition() - 1).waypointId
				: -1)) : -1;
	}
	
	public int getSelectedWorkcode(WaypointRuntimeData wrd){
		// Uses the same offset rule as getSelectedWaypoint, applied to wrd.wbd.workcodes: position
		// 2 returns workcodes.get(1).workcodeId, and position 0 returns -1.
		return cmbDefaultWorkcode != null ? ((cmbDefaultWorkcode.getSelectedItemPosition() > 0
				&& wrd.wbd.workcodes.size() > cmbDefaultWorkcode
					.getSelectedItemPosition() - 1 ? wrd.wbd.workcodes
					.get(cmbDefaultWorkcode.getSelectedItemPosition() - 1).workcodeId
				: -1)) : -1;		
	}

	/**
	 * objConfigItem is cast to ProjectEntry throughout, and context is cast to Activity when the
	 * picker starts. A projectId of -1 selects the new-project title. Each call replaces the view
	 * fields, so the getters always read the most recently shown dialog.
	 */
	public AlertDialog showProjectDialog(final Context context, Object objConfigItem, ConfigDialogType type,
			DialogInterface.OnClickListener callback, int idHint, final WaypointRuntimeData wrd) {

		this.mContext = context;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.layout_config_project_edit, null);
		alert.setView(v);
		txtConfig = (AutoCompleteTextView) v.findViewById(R.id.txtConfig);
		TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.lblConfig);

		swtGeofenceEnabled = (Switch) v.findViewById(R.id.swtGeofenceEnabled);
		// The initial state is set before the listener is attached, so no change callback fires
		// here, and the initial label and visibility are set separately below.
		swtGeofenceEnabled.setChecked(((ProjectEntry)objConfigItem).enableGeofencing);
		
		// llGeofencing is assigned further down, which is fine because this listener only runs on
		// later toggles, after the method has finished.
		swtGeofenceEnabled	.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					swtGeofenceEnabled.setText(context.getString(R.string.lblGeofenceActive));
					llGeofencing.setVisibility(View.VISIBLE);
				}else{
					swtGeofenceEnabled.setText(context.getString(R.string.lblGeofenceNotActive));
					llGeofencing.setVisibility(View.GONE);
				}
			}
		});

		llGeofencing = (LinearLayout) v.findViewById(R.id.llGeofencing);
		if(!((ProjectEntry)objConfigItem).enableGeofencing){
			llGeofencing.setVisibility(View.GONE);
		}else{
			swtGeofenceEnabled.setText(context.getString(R.string.lblGeofenceActive));
		}
		
		cmbDefaultWorkcode = (Spinner) v.findViewById(R.id.cmbDefaultWorkcode);
		//Fill list with names of default workcodes
		String[] aWorkcodes = new String[wrd.wbd.workcodes.size() + 1];
		// Index 0 holds the placeholder text, so the array has one slot more than there are
		// workcodes.
		aWorkcodes[0] = context.getString(R.string.lbl_no_workcode_selected);
		for (int j = 1; j <= wrd.wbd.workcodes.size(); j++) {
			aWorkcodes[j] = wrd.wbd.workcodes.get(j-1).workcode;
		}
		setSpinnerAdapter(context, aWorkcodes, cmbDefaultWorkcode);
		// Finds the list index i whose id matches and selects spinner position i + 1. If no id
		// matches, the spinner stays on the placeholder.
		if (((ProjectEntry)objConfigItem).workcodeId != -1) {
			for (int i = 0; i < wrd.wbd.workcodes.size(); i++) {
				if (((ProjectEntry)objConfigItem).workcodeId == wrd.wbd.workcodes
						.get(i).workcodeId) {
					cmbDefaultWorkcode.setSelection(i + 1);
					break;
				}
			}
		}

		
		cmbWaypoint = (Spinner) v.findViewById(R.id.cmbWaypoint);
		imgWaypoint = (ImageView) v.findViewById(R.id.imgWaypoint);
		imgWaypoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole runtime data is passed as an extra. The picker's result is delivered
				// to the activity's onActivityResult under request code WP_ACTIVITY_WAYPOINT_EDIT,
				// not to this class.
				Intent intent = new Intent(context, WaypointPickerActivity.class);
				intent.putExtra("wrd",wrd);
				((Activity)context).startActivityForResult(intent,Constants.WP_ACTIVITY_WAYPOINT_EDIT);
			}
		});
		imgWaypoint.setImageDrawable(ThemeManager.getThemedImageAsDrawable(context, wrd, "gps_64"));
		//Fill list with names of waypoints
		String[] aWaypoints = new String[wrd.wbd.waypoints.size() + 1];
		aWaypoints[0] = context
				.getString(R.string.lbl_no_waypoint_selected);
		for (int j = 1; j <= wrd.wbd.waypoints.size(); j++) {
			aWaypoints[j] = wrd.wbd.waypoints.get(j-1).name;
		}
		setSpinnerAdapter(context, aWaypoints, cmbWaypoint);
		// Uses the same matching rule as the workcode spinner: a waypoint id found at index i
		// selects position i + 1.
		if (((ProjectEntry)objConfigItem).waypointId != -1) {
			for (int i = 0; i < wrd.wbd.waypoints.size(); i++) {
				if (((ProjectEntry)objConfigItem).waypointId == wrd.wbd.waypoints
						.get(i).waypointId) {
					cmbWaypoint.setSelection(i + 1);
					break;
				}
			}
		}

		
		// Routes touches on these controls through onTouch, so that the soft keyboard opened for
		// the name field is hidden.
		swtGeofenceEnabled.setOnTouchListener(this);
		imgWaypoint.setOnTouchListener(this);
		cmbDefaultWorkcode.setOnTouchListener(this);
		cmbWaypoint.setOnTouchListener(this);

		txtConfig.setText(((ProjectEntry)objConfigItem).project);
		
		alert.setTitle(((ProjectEntry)objConfigItem).projectId == -1 ? 
				context.getString(R.string.lbl_new_project) : context.getString(R.string.lbl_edit_project));
		// idHint is a string resource id, applied both to the field and to its floating label.
		txtConfig.setHint(idHint);
		textInputLayout.setHint(context.getString(idHint));
		
		// Both buttons share one listener, which tells them apart by the button argument it
		// receives.
		alert.setPositiveButton("OK", callback);
		alert.setNegativeButton("Cancel", callback);
		
		AlertDialog dlg = alert.show();
		
		// The keyboard is requested only after show(), once the dialog exists.
		KeyboardManager.showKeyboard(dlg,txtConfig);
		
		return dlg;
	}
	
	/**
	 * Wraps the strings in a plain text adapter. The item at index 0 is what an untouched spinner
	 * displays.
	 */
	public void setSpinnerAdapter(Context context, String[] list, Spinner mSpinner) {
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		mSpinner.setAdapter(dataAdapter);

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The switch only gets the keyboard hidden and still handles the event itself. The spinners
		// and the image take the whole touch here and are clicked once, when the finger lifts.
		if (v == cmbDefaultWorkcode || v == cmbWaypoint || v == swtGeofenceEnabled  || v == imgWaypoint) {

			KeyboardManager.hideKeyboard(mContext, txtConfig);
			// The click is fired only on ACTION_UP, so a single touch gesture opens the spinner or
			// the picker once.
			boolean bUp = event.getAction() == MotionEvent.ACTION_UP;
			if (bUp && v == cmbDefaultWorkcode) {
				cmbDefaultWorkcode.performClick();
			} else if (bUp && v == cmbWaypoint) {
				cmbWaypoint.performClick();
			} else if (bUp && v == imgWaypoint) {
				imgWaypoint.performClick();
			} 
			return v != swtGeofenceEnabled;
		} else {
			return false;
		}
	}

}
