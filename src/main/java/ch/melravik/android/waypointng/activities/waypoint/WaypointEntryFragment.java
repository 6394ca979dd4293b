/*
 * Edits one waypoint entry at a time out of a list keyed by waypoint type: a spinner picks the
 * type, and the name, latitude, longitude and radius fields show that entry. A spinner choice, or
 * a host call to wpeSelected, runs setCurrentWpe, which stores the type and fills the fields; a
 * spinner choice is also passed on through the callback. save checks the fields and starts an
 * asynchronous update, and doneUpdateWaypoint then writes the result into the entry and the stored
 * waypoints and persists them. Tapping the radius field opens a number picker, and a picked number
 * sets the radius, saves at once and notifies the callback. arlWpe must be set before the view is
 * created, because onCreateView reads it to build the spinner labels.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;
import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.NumberPickerDialog;
import ch.melravik.android.waypointng.lib.dialog.NumberPickerDialogCallback;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypoint2;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypointCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class WaypointEntryFragment extends Fragment implements AsyncUpdateWaypointCallback, NumberPickerDialogCallback {
    /**
     * Runtime data assigned by the pager adapter right after construction. save reads the user id
     * from it, and doneUpdateWaypoint updates its stored waypoints.
     */
    public WaypointRuntimeData wrd;
    /**
     * Type of the entry being shown and saved. Every lookup in arlWpe uses it, and it is kept
     * across state saves.
     */
    private WAYPOINT_TYPE waypointType = WAYPOINT_TYPE.TYPE_CURRENT_WAYPOINT;
    private WaypointEntryFragmentCallback waypointEntryFragmentCallback;
    /**
     * One entry per waypoint type, in the same order as the spinner labels, so a spinner position
     * is also an index into this list.
     */
    private WaypointEntryExtList arlWpe;
    private Spinner cmbWaypointType;
    ArrayAdapter<String> dataAdapter;
    /**
     * The running save request, kept so that doneUpdateWaypoint can read its result code and the
     * id it returns.
     */
    private AsyncUpdateWaypoint2 auwp;
    private TextView txtName;
    private TextView txtLat;
    private TextView txtLng;
    private TextView txtRnd;
    private ProgressDialog progressDialog;
    boolean bDisableUpdate = false;
    /**
     * The open radius picker, kept so that repeated touches on the radius field do not open a
     * second one.
     */
    NumberPickerDialog npd;
    public int oldId = -1;
    private boolean finishAfterSave = false;

    public void setCallback(WaypointEntryFragmentCallback waypointEntryFragmentCallback) {
        this.waypointEntryFragmentCallback = waypointEntryFragmentCallback;
    }

    /**
     * Fields are checked in order (name, latitude, longitude, radius), and only the first empty
     * one is reported. When all are filled, the values go to the server as typed text. The reply
     * arrives in doneUpdateWaypoint or onExceptionUpdateWaypoint, and both cancel the progress
     * dialog opened here.
     */
    public void save() {
        if (txtName.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.lbl_please_enter_location_address), Toast.LENGTH_LONG).show();
        } else if (txtLat.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.lbl_please_enter_latitude), Toast.LENGTH_LONG).show();
        } else if (txtLng.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.lbl_please_enter_longitude), Toast.LENGTH_LONG).show();
        } else if (txtRnd.getText().toString().equals("")) {
            Toast.makeText(getContext(), getString(R.string.lbl_please_enter_radius), Toast.LENGTH_LONG).show();
        } else {
            bDisableUpdate = true;
            progressDialog = ProgressDialogManager.show(getContext(), this.getString(R.string.msg_saving_waypoint));
            // With no entry for the current type, or a new entry whose id is still -1, the id "-1"
            // is sent. doneUpdateWaypoint then takes the new id from the reply.
            WaypointEntryExt wpe = arlWpe.getWpeByType(waypointType);
            auwp= new AsyncUpdateWaypoint2(getActivity(),
                    this,
                    wrd,
                    Integer.toString(wrd.wld.userID),
                    wpe != null ? Integer.toString(wpe.waypointId) : "-1",
                    txtName.getText().toString(),
                    txtLat.getText().toString(),
                    txtLng.getText().toString(),
                    txtRnd.getText().toString());
            auwp.execute();
        }
    }

    public void wpeSelected(WaypointEntryExt wpe) {
        setCurrentWpe(wpe);
    }

    public void setWpe(WaypointEntryExtList arlWpe) {
        this.arlWpe = arlWpe;
    }

    /**
     * Replaces the first entry of the same type with the given one. The radius field changes only
     * when that entry's index is the spinner's selected position. For example, a new radius for
     * the entry at index 2 while index 0 is shown updates only the list.
     */
    public void updateRadius(WaypointEntryExt wpe) {
        for (int i = 0; i < arlWpe.size(); i++) {
            if (arlWpe.get(i).waypointType == wpe.waypointType) {
                arlWpe.set(i, wpe);
                if(cmbWaypointType.getSelectedItemPosition() == i )
                {
                    txtRnd.setText(Double.toString(wpe.rad));
                }
                break;
            }
        }
    }

    /**
     * Always takes the new list. The spinner labels are rebuilt only while the fragment is
     * attached; otherwise onCreateView builds them from this list later.
     */
    public void updateWpe(WaypointEntryExtList arlWpe) {
        this.arlWpe=arlWpe;
        if (getContext() != null) {
            String aTypes[] = arlWpe.getWaypointTypesAsStringArray(getContext());
            setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreateView when a saved state is given.
        outState.putSerializable("arlWpe", arlWpe);
        outState.putSerializable("waypointType", waypointType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps this fragment instance, with its fields, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            arlWpe = (WaypointEntryExtList) savedInstanceState.getSerializable("arlWpe");
            waypointType = (WAYPOINT_TYPE) savedInstanceState.getSerializable("waypointType");
        }

        View v = inflater.inflate(R.layout.layout_waypoint_edit_ng, container, false);
        cmbWaypointType = (Spinner) v.findViewById(R.id.cmbWaypointType);

        // This listener also fires when the selection is set in code, such as from setCurrentWpe.
        // It selects the same position again, so no loop follows.
        cmbWaypointType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on arlWpe and the spinner labels having the same order and length.
                WaypointEntryExt wpe = arlWpe.get(position);
                setCurrentWpe(wpe);
                if (waypointEntryFragmentCallback != null) {
                    waypointEntryFragmentCallback.wpeSelected(wpe);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String aTypes[] = arlWpe.getWaypointTypesAsStringArray(getContext());
        setSpinnerAdapter(getContext(), aTypes, cmbWaypointType);

        txtName = (TextView) v.findViewById(R.id.txtName);
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtLat = (TextView) v.findViewById(R.id.txtLat);
        // Number input that allows a decimal point, so values like 47.5 can be typed. A sign is
        // not part of this input type.
        txtLat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtLat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtLng = (TextView) v.findViewById(R.id.txtLng);
        txtLng.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtLng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtRnd = (TextView) v.findViewById(R.id.txtRnd);
        txtRnd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Returning true consumes every touch, so the field does not take focus or open the
        // keyboard; the picker is the only way to change the radius here.
        txtRnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(npd ==null || !npd.isShowing()) {
                    WaypointEntryExt wpe = arlWpe.getWpeByType(waypointType);
                    // Without an entry of the current type (e.g. before the first location fix)
                    // there is no radius to set; numberSelected would drop the pick.
                    if (wpe == null)
                        return true;
                    npd = new NumberPickerDialog(getContext(), WaypointEntryFragment.this);
                    npd.setTitle(WaypointEntryFragment.this.getString(R.string.lbl_select_waypoint_radius));
                    // The stored radius is truncated for the picker. For example, 150.7 starts the
                    // picker at 150.
                    npd.setValue((int)wpe.rad);
                    npd.show();
                }
                return true;
            }
        });

        return v;
    }

    /**
     * Sets the current type first, then selects the spinner row whose entry has that type. The
     * guard skips the selection while the spinner has fewer rows than that index. The four fields
     * are always filled from the entry. For example, lat 47.5 and rad 100 show as "47.5" and
     * "100.0".
     */
    private void setCurrentWpe(WaypointEntryExt wpe) {
        waypointType = wpe.waypointType;

        for (int i = 0; i < arlWpe.size(); i++) {
            if (arlWpe.get(i).waypointType == wpe.waypointType) {
                if(cmbWaypointType.getCount() > i) {
                    cmbWaypointType.setSelection(i);
                }
                break;
            }
        }
        txtName.setText(wpe.name);
        txtLat.setText(Double.toString(wpe.lat));
        txtLng.setText(Double.toString(wpe.lng));
        txtRnd.setText(Double.toString(wpe.rad));
    }

    public void setSpinnerAdapter(Context context, String[] list, Spinner mSpinner) {
        // An adapter is attached only on the first call. Later calls put the new labels into the
        // adapter already on the spinner, which keeps its selection.
        if (mSpinner.getAdapter() == null) {
            // The labels are copied into an ArrayList because the adapter's later clear and addAll
            // need a list that can grow and shrink.
            dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new ArrayList<String>(Arrays.asList(list)));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(dataAdapter);
        } else {
            // Relies on the spinner's adapter being the one this fragment created and kept in
            // dataAdapter.
            dataAdapter.clear();
            dataAdapter.addAll(list);
        }
    }

    /**
     * Runs when the save request finishes without an exception. The entry is looked up again by
     * the current type, so a type change during the save updates that entry instead.
     */
    @Override
    public void doneUpdateWaypoint() {
        WaypointEntryExt wpe = arlWpe.getWpeByType(waypointType);
        // A save the server refused (any result but -1) changes nothing here and is reported.
        if (auwp.nResult != Constants.WP_OK)
            ToastManager.showToast(getContext(), getString(R.string.msg_saving_error));
        else if(wpe != null) {
            oldId = wpe.waypointId;
            // Only a new entry takes the id from the server's reply, which must hold an integer.
            if (oldId == -1) {
                wpe.waypointId = Integer.parseInt(auwp.mResult);
            }
            // The saved name and position go into the entry, and the waypoint into the stored
            // ones (added when new), which the list reloads.
            wpe.name = txtName.getText().toString();
            // Both fields were checked as non-empty in save, but their text still has to parse as
            // a double.
            wpe.lat = Double.parseDouble(txtLat.getText().toString());
            wpe.lng = Double.parseDouble(txtLng.getText().toString());
            // The stored waypoint with the entry's id is found in the list; indexOf returns -1
            // when it is not there.
            int i = wrd.wbd.waypoints.indexOf(wrd.wbd.getWaypointById(wpe.waypointId));
            if (i == -1)
                wrd.wbd.waypoints.add(new WaypointEntry(wpe.waypointId, wpe.name, wpe.lat, wpe.lng, wpe.rad));
            else
                wrd.wbd.waypoints.set(i, new WaypointEntry(wpe.waypointId, wpe.name, wpe.lat, wpe.lng, wpe.rad));
            // Persists the whole basic data, so that screens which reload it from preferences see
            // the saved waypoint.
            WaypointPreferenceManager.commitBasicData(getContext(), wrd.wbd);
            if (finishAfterSave) {
                Intent result = new Intent();
                result.putExtra("wpe", wpe);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        }
        // Runs on every path, including a refused save and a missing entry, so the progress dialog
        // does not stay open.
        progressDialog.cancel();
        bDisableUpdate = false;
    }

    /**
     * Failure closes the progress dialog and is shown to the user; the fields keep their edited
     * values.
     */
    @Override
    public void onExceptionUpdateWaypoint(Exception ex) {
        progressDialog.cancel();
        bDisableUpdate = false;
        DialogManager.showDialogException(getContext(), ex);
    }

    /**
     * The picked radius is stored in the current entry and shown as an integer, for example "250"
     * for 250. Then it is saved right away. With no entry for the current type, nothing happens.
     */
    @Override
    public void numberSelected(int number) {
        WaypointEntryExt wpe = arlWpe.getWpeByType(waypointType);
        if (wpe != null) {
            wpe.rad=number;
            txtRnd.setText(Integer.toString(number));
            finishAfterSave = false;
            // If a field is empty, save only reports it, but the entry keeps the new radius and
            // the callback below is still told.
            save();
            if(waypointEntryFragmentCallback != null){
                // The pager adapter passes this on to the map fragment's updateRadius.
                waypointEntryFragmentCallback.updateWpe(wpe);
            }
        }
    }
}
