/*
 * A RecyclerView row in the timesheet editor that shows a client, project or workcode, chosen by
 * type, lets the user pick one from a spinner, and can add a new item on the server. Tapping the
 * row swaps the title for the spinner. A selection writes the chosen id and name into tse, and a
 * client selection can also notify the editor callback. The plus button opens an input dialog, and
 * its positive button starts AsyncUpdateConfigText. When the task succeeds, doneUpdateConfigText
 * appends the entry to wrd.wbd, calls reloadConfig with bInit true and stores the data. The typed
 * name waits in newConfig between those two calls, and the returned id waits in sNewConfigId, so
 * an add only makes sense in that order.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit.viewholder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryClientCallback;
import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigText;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigTextCallback;

/**
 * One instance serves as the spinner's selection listener, the input dialog's button listener and
 * the server task's callback, so each of those calls arrives here.
 */
public class EditTimesheetSpinnerViewHolder extends RecyclerView.ViewHolder implements
        AdapterView.OnItemSelectedListener,
        DialogInterface.OnClickListener,
        AsyncUpdateConfigTextCallback {
    /**
     * The entry being edited. Selections and adds write into it, and reloadSpinner can swap it for
     * another entry.
     */
    private TimesheetEntry tse;
    /**
     * The entry to compare against: onItemSelected uses its clientId to tell whether the chosen
     * client differs from it.
     */
    private final TimesheetEntry tseRef;
    private WaypointRuntimeData wrd;

    /**
     * Set only when the plus button opens the input dialog; onClick reads the typed text from it.
     */
    private EditText input;
    /**
     * Progress dialog opened on a positive click and closed in doneUpdateConfigText or
     * onExceptionUpdateConfigText.
     */
    private ProgressDialog dialog;
    protected TextView vTitle;
    private EditTimesheetEntryClientCallback callback;
    private Context mContext;

    public TextView vDesc;
    public ImageView vImg;
    public Spinner mSpinner;
    protected LinearLayout llSpinner;
    protected LinearLayout llTimeCardBg;
    protected ImageView btnPlus;

    /**
     * Counts client selections; a value above 1 means an earlier client selection has already been
     * seen.
     */
    protected int count = 0;
    // 4 = client, 5 = project, 6 = workcode
    private int type;

    /**
     * Kept so that doneUpdateConfigText can read the id the server returned from mResult.
     */
    private AsyncUpdateConfigText auct;
    /**
     * Name typed for the pending add; the local entry is built from it once the server answers.
     */
    private String newConfig = "";
    /**
     * Reset on every add and only passed into the new ProjectEntry.
     */
    private int newWorkcode = -1;
    private boolean newEnableGeofence = false;
    /**
     * Stays "-1" until a successful add stores the server's id here. reloadConfig parses it when
     * bInit is true.
     */
    private String sNewConfigId = "-1";

    /**
     * Finds the row's views, colours the card, and wires the plus button, the spinner and the row
     * tap. The spinner starts hidden, so the title is what shows first.
     */
    public EditTimesheetSpinnerViewHolder(View v, final Context context, final int type, TimesheetEntry tse, TimesheetEntry tseRef, WaypointRuntimeData wrd, EditTimesheetEntryClientCallback callback) {
        super(v);

        this.mContext = context;
        this.type = type;
        this.tse = tse;
        this.tseRef = tseRef;
        this.wrd = wrd;
        this.callback = callback;

        vTitle = (TextView) v.findViewById(R.id.txtMain);
        vDesc = (TextView) v.findViewById(R.id.txtDesc);
        vImg = (ImageView) v.findViewById(R.id.img);
        mSpinner = (Spinner) v.findViewById(R.id.cmbMain);
        llSpinner = (LinearLayout) v.findViewById(R.id.llSpinner);
        llTimeCardBg = (LinearLayout) v.findViewById(R.id.llCardBg);
        llTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, this.wrd));
        btnPlus = (ImageView) v.findViewById(R.id.imgPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new project's parent id is tse.clientId, so with clientId -1 (no client
                // chosen) an error dialog appears instead of the input dialog.
                if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
                    if (EditTimesheetSpinnerViewHolder.this.tse.clientId == -1) {
                        // IF CLIENT IN NON EXISTANT, ERROR MESSSAGE, UPDATING MAKES NO SENSE NOW
                        DialogManager.showDialog(EditTimesheetSpinnerViewHolder.this.mContext,
                                EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.err_input_missing),
                                EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.err_missing_client));
                    } else {
                        // The generic new-item label is replaced by the label for the row's type.
                        String sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new);

                        if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
                            sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_client);
                        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
                            sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_project);
                        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
                            sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_workcode);
                        }

                        // The returned EditText is kept so that onClick can read the typed name
                        // later.
                        EditTimesheetSpinnerViewHolder.this.input = DialogManager.showInputDialog(EditTimesheetSpinnerViewHolder.this.mContext, sEdit, EditTimesheetSpinnerViewHolder.this);
                    }
                } else {
                    String sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new);

                    if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
                        sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_client);
                    } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
                        sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_project);
                    } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
                        sEdit = EditTimesheetSpinnerViewHolder.this.mContext.getString(R.string.lbl_new_workcode);
                    }

                    EditTimesheetSpinnerViewHolder.this.input = DialogManager.showInputDialog(EditTimesheetSpinnerViewHolder.this.mContext, sEdit, EditTimesheetSpinnerViewHolder.this);
                }
            }
        });

        // The spinner starts hidden so the row first shows only the title text.
        if (llSpinner != null) {
            llSpinner.setVisibility(View.GONE);
        }

        if (mSpinner != null) {
            mSpinner.setOnItemSelectedListener(this);
        }

        // Tapping the row toggles between title and spinner; showSpinner and hideSpinner always
        // show exactly one of the two.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llSpinner != null) {
                    if (llSpinner.getVisibility() == View.GONE) {
                        showSpinner();
                    } else {
                        hideSpinner();
                    }
                }
            }
        });

        // Only vDesc takes the theme's label colour.
        setLabelTextColor(ThemeManager.getColorForLabels(context, wrd));
    }

    private void setLabelTextColor(int color) {
        vDesc.setTextColor(color);
    }

    public void hideSpinner() {
        llSpinner.setVisibility(View.GONE);
        vTitle.setVisibility(View.VISIBLE);
    }

    public void showSpinner() {
        llSpinner.setVisibility(View.VISIBLE);
        vTitle.setVisibility(View.GONE);
    }

    /**
     * Handles the input dialog's buttons; only BUTTON_POSITIVE adds. Empty input sends
     * nothing. The progress dialog opened here is closed only by doneUpdateConfigText or
     * onExceptionUpdateConfigText.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            String value = input.getText().toString();

            if (!value.equals("")) {
                this.dialog = ProgressDialogManager.show(mContext, mContext.getString(R.string.msg_wait_saving));

                // Projects hang under the selected client; clients and workcodes hang under the
                // mandate. Example: adding client "Site work" with mandateId 7 sends idparent "7",
                // idconfig "0", idtext "-1" and text "Site work".
                String idparent = Integer.toString(type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT ? tse.clientId : wrd.wbd.mandate.mandateId);
                String idconfig = "";
                String idtext = "-1";
                String text = value;

                // Saved here because the server call is asynchronous, and doneUpdateConfigText
                // builds the local entry from these values after it returns.
                newConfig = value;
                newEnableGeofence = false;
                newWorkcode = -1;


                if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
                    idconfig = "0";
                } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
                    idconfig = "2";
                } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
                    idparent = Integer.toString(tse.clientId);
                    idconfig = "1";
                }

                // The task runs in the background and reports back through doneUpdateConfigText or
                // onExceptionUpdateConfigText on this instance.
                auct = new AsyncUpdateConfigText(null, this, wrd, idparent, idconfig, idtext, text);
                auct.execute();
            } else {
                // With empty input nothing is sent and no progress dialog opens.
                ToastManager.showToast(mContext, "Nothing to add, canceling action");
            }
        }
    }

    /**
     * An empty text clears the title so that the type-specific "select" hint shows instead.
     */
    public void setText(String text) {
        vTitle.setText(text);

        if (text.equals("")) {
            if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
                vTitle.setHint(R.string.lbl_select_client);
            } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
                vTitle.setHint(R.string.lbl_select_project);
            } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
                vTitle.setHint(R.string.lbl_select_workcode);
            }
        }
    }

    /**
     * position indexes the same list that reloadConfig turned into the adapter, so that list must
     * not change order between the reload and the selection.
     */
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
            count += 1;

            // The id and name are copied straight into the edited entry, so later editor steps see
            // the new client.
            tse.clientId = wrd.wbd.clients.get(position).clientId;
            tse.client = wrd.wbd.clients.get(position).client;

            setText(wrd.wbd.clients.get(position).client);

            // Example: with tseRef.clientId 3, a first selection of client 3 gives count 1 and
            // equal ids, so no call is made. A later selection, or a first selection of client 5,
            // calls clientSelected(position, true).
            if ((callback != null && count > 1) || tse.clientId != tseRef.clientId) {
                callback.clientSelected(position, true);
            }
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
            // While the title reads that literal placeholder text, project selections are ignored.
            if (!vTitle.getText().toString().equals("<Add a project first>")) {
                // Finds the project list of the client that matches tse.clientId, the same list
                // reloadConfig loaded into the adapter.
                for (int i = 0; i < wrd.wbd.clients.size(); i++) {
                    if (wrd.wbd.clients.get(i).clientId == tse.clientId) {
                        tse.projectId = wrd.wbd.clients.get(i).projects.get(position).projectId;
                        tse.project = wrd.wbd.clients.get(i).projects.get(position).project;

                        setText(tse.project);
                        break;
                    }
                }
            }
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
            // Workcode positions map directly onto wrd.wbd.workcodes.
            tse.workcodeId = wrd.wbd.workcodes.get(position).workcodeId;
            tse.workcode = wrd.wbd.workcodes.get(position).workcode;

            setText(wrd.wbd.workcodes.get(position).workcode);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebinds to another entry and reloads with bFromQuickviewRestart true, which makes the client
     * callback's second argument false.
     */
    public void reloadSpinner(TimesheetEntry tse) {
        this.tse = tse;

        reloadConfig(false, true);
    }

    public void reloadConfig(boolean bInit) {
        reloadConfig(bInit, false);
    }

    /**
     * bInit is true after an add. The added item then becomes tse's client, project or workcode,
     * so the selection matches sNewConfigId and the title shows newConfig, even before the row's
     * spinner was ever shown. For clients, the project is also cleared because it belonged to the
     * previous client. Integer.parseInt throws if sNewConfigId is not numeric.
     */
    public void reloadConfig(boolean bInit, boolean bFromQuickviewRestart) {
        String[] aClients;
        String[] aWorkcodes;

        if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
            if (bInit) {
                tse.clientId = Integer.parseInt(sNewConfigId);
                tse.client = newConfig;
                tse.projectId = -1;
                tse.project = "";
            }

            // Names are copied in list order, so spinner position j is clients index j, as
            // onItemSelected expects.
            aClients = new String[wrd.wbd.clients.size()];

            for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                aClients[j] = wrd.wbd.clients.get(j).client;
            }

            setSpinnerAdapter(aClients, mSpinner);

            // Stays -1 when no client is set or its id isn't in the list; the callback below is
            // then skipped.
            int pos = -1;

            if (tse != null && tse.clientId != -1) {
                for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                    if (wrd.wbd.clients.get(j).clientId == (bInit ? Integer.parseInt(sNewConfigId) : tse.clientId)) {
                        mSpinner.setSelection(j);
                        pos = j;
                        break;
                    }
                }
            }

            // After an add the new name is shown. Otherwise the entry's client is shown, and a
            // null tse yields "" and so the hint.
            setText(tse != null ? (bInit ? newConfig : tse.client) : "");

            if (callback != null && pos > -1) {
                callback.clientSelected(pos, !bFromQuickviewRestart);
            }
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
            // With no client chosen, the project adapter and title are left as they were.
            if (tse != null && tse.clientId != -1) {
                int projectPos = -1;

                if (bInit) {
                    tse.projectId = Integer.parseInt(sNewConfigId);
                    tse.project = newConfig;
                }

                for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                    if (wrd.wbd.clients.get(j).clientId == tse.clientId) {
                        String[] aPrj = new String[wrd.wbd.clients.get(j).projects.size()];

                        for (int y = 0; y < wrd.wbd.clients.get(j).projects.size(); y++) {
                            aPrj[y] = wrd.wbd.clients.get(j).projects.get(y).project;

                            // If several projects share the id, the last match wins.
                            if (wrd.wbd.clients.get(j).projects.get(y).projectId == (bInit ? Integer.parseInt(sNewConfigId) : tse.projectId)) {
                                projectPos = y;
                            }
                        }

                        setSpinnerAdapter(aPrj, mSpinner);

                        break;
                    }
                }

                // The selection is set only when the entry has a project and that project is in
                // the list.
                if (tse.projectId != -1 && projectPos != -1) {
                    mSpinner.setSelection(projectPos);
                }

                setText(tse != null ? (bInit ? newConfig : tse.project) : "");
            }
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
            aWorkcodes = new String[wrd.wbd.workcodes.size()];

            for (int j = 0; j < wrd.wbd.workcodes.size(); j++) {
                aWorkcodes[j] = wrd.wbd.workcodes.get(j).workcode;
            }

            setSpinnerAdapter(aWorkcodes, mSpinner);

            // In this branch the adapter is built before the new id is assigned, so the lookup
            // below finds the appended entry at the end of the list.
            if (bInit) {
                tse.workcodeId = Integer.parseInt(sNewConfigId);
                tse.workcode = newConfig;
            }

            if (tse != null && tse.workcodeId != -1) {
                for (int j = 0; j < wrd.wbd.workcodes.size(); j++) {
                    if (wrd.wbd.workcodes.get(j).workcodeId == (bInit ? Integer.parseInt(sNewConfigId) : tse.workcodeId)) {
                        mSpinner.setSelection(j);
                        break;
                    }
                }
            }

            setText(tse != null ? (bInit ? newConfig : tse.workcode) : "");
        }
    }

    /**
     * Wraps the array in an adapter with the platform's standard spinner layouts; the array order
     * defines the positions reported to onItemSelected.
     */
    public void setSpinnerAdapter(String[] list, Spinner mSpinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(dataAdapter);
    }

    /**
     * Runs once the server has saved the text; mResult is the new id. The entry is appended
     * locally, the base data stored, and the list reloaded with bInit, so the new item is
     * selected and shown. The editor hands wrd back with its result.
     */
    @Override
    public void doneUpdateConfigText() {
        // The id comes back as text and is parsed with Integer.parseInt in each branch and again
        // in reloadConfig.
        sNewConfigId = auct.mResult;

        if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
            wrd.wbd.clients.add(new ClientEntry(Integer.parseInt(sNewConfigId), newConfig));
            reloadConfig(true);
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) {
            // The project is added under the current client, using the geofence and workcode
            // values that onClick reset.
            wrd.wbd.getClientById(tse.clientId).projects.add(new ProjectEntry(Integer.parseInt(sNewConfigId), newConfig, newEnableGeofence, -1, newWorkcode));
            reloadConfig(true);
        } else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE) {
            wrd.wbd.workcodes.add(new WorkcodeEntry(Integer.parseInt(sNewConfigId), newConfig, true, 1.0));
            reloadConfig(true);
        }
        // Stored after the append, so the saved base data includes the new item.
        WaypointPreferenceManager.commitBasicData(mContext, wrd.wbd);

        // Closes the progress dialog that onClick opened.
        dialog.cancel();
    }

    @Override
    public void onExceptionUpdateConfigText(Exception ex) {
        dialog.cancel();
    }

}
