/*
 * Shows one base-data list (clients, workcodes, the projects of one client, or waypoints) as a
 * preference screen and lets the user add, edit and delete its entries. The list to show follows
 * nViewMode, and the whole screen is rebuilt from the shared runtime data by initOrReloadData
 * after each change. A row click or context-menu choice opens a dialog; onClick matches the
 * confirmed dialog by instance and starts an async server call; the matching done callback then
 * changes the in-memory lists, stores them with WaypointPreferenceManager and reloads. Fields set
 * before a dialog (position, type code, entered values) carry the request's context over to the
 * later callback.
 */
package ch.melravik.android.waypointng.activities.settings.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.AppCompatPreferenceActivity;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.OfferEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.dialog.ConfigDialogManager;
import ch.melravik.android.waypointng.lib.dialog.ConfigDialogType;
import ch.melravik.android.waypointng.lib.dialog.ConfigWaypointDialogManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProjectConfigDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteConfigText;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteConfigTextCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigProject;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigProjectCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigText;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateConfigTextCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypoint2;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypointCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWorkcode;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * One object serves as the button listener for every dialog it opens and as the callback for every
 * async task it starts, so the fields below must still describe the pending request when a
 * callback arrives.
 */
public class BaseDataPreferenceFragment extends BasePreferenceFragment implements DialogInterface.OnClickListener,
        AsyncDeleteConfigTextCallback, AsyncUpdateConfigTextCallback, AsyncUpdateWaypointCallback, AsyncUpdateConfigProjectCallback  {

    /**
     * Opened when a dialog is confirmed and cancelled in each done callback and exception handler.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept after the dialog is shown so onClick can read the values the user entered.
     */
    private ConfigDialogManager configDialogManager;
    private ConfigWaypointDialogManager configWaypointDialogManager;

    /**
     * Shared runtime data; its wbd lists are read for display and changed in place by the
     * callbacks.
     */
    private WaypointRuntimeData wrd;

    /**
     * Kept so the done callbacks can read each task's mResult (and, for deletes, nID).
     */
    private AsyncDeleteConfigText adct;
    private AsyncUpdateConfigText auct;
    private AsyncUpdateWaypoint2 auw;
    private AsyncUpdateConfigProject aucp;
    private AsyncUpdateWorkcode auwc;

    /**
     * Type code of the pending delete: 0 client, 1 project, 2 workcode, 3 waypoint. Sent to the
     * server and used by doneDeleteConfigtext to choose the list.
     */
    private int nDelConfig = -1;
    /**
     * Index, in the list being shown, of the entry being edited or deleted; the callbacks use it
     * to find the entry to update.
     */
    private int nPos = -1;

    /**
     * When set, a client-mode add or edit takes the project branch instead of the client branch.
     */
    private boolean bNew = false;

    /**
     * Kind of the pending add or edit: 0 client, 1 workcode, 2 project, 3 waypoint, 4 offer. This
     * numbering differs from the server type codes (workcode is "2", project "1").
     */
    private int nInputFor = -1;
    /**
     * Index of the client whose projects are shown; -1 on the top-level lists, where the mandate
     * id is the parent.
     */
    protected int mSelected = -1;

    /**
     * Entered values saved at confirm time, because the callback that applies them runs later.
     */
    private String mNewConfigText = "";
    private String mNewBillingFactor = "";
    private boolean bNewBillable = true;

    /**
     * Compared by identity in onClick to tell which dialog a button press came from.
     */
    private AlertDialog dlgUpdateConfig;
    private AlertDialog dlgDeleteConfig;
    private AlertDialog dlgAddConfig;
    private AlertDialog dlgAddWaypoint;
    /**
     * Chooses in the done callbacks between appending a new entry and updating the one at nPos.
     */
    private boolean bAdding = false;

    /**
     * Set before onCreate runs, since onCreate builds the list from it; clients by default.
     */
    protected SETTINGS_VIEW_MODE nViewMode = SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS;

    /**
     * Project settings picked in the dialog, kept for doneUpdateConfigProject.
     */
    int nNewWaypoint = -1;
    int nNewWorkcode = -1;
    boolean bNewGeofencing = false;


    private ProjectConfigDialogManager projectConfigDialogManager;

    /**
     * Takes the runtime data from the application object and builds the list at once, so wrd must
     * be set before initOrReloadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

        wrd = ((WaypointApplication)getActivity().getApplication()).getWrd();
        initOrReloadData();
    }

    /**
     * Clients get a menu of their own (it offers projects); every other list shares the general
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getActivity().getMenuInflater();
        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) {
            menuInflater.inflate(R.menu.settings_data_client, menu);
        } else {
            menuInflater.inflate(R.menu.settings_data_general, menu);
        }
        // The header row and the trailing "+" row are no entries: only "new" applies to them.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // With 3 clients the list holds the header (0), entries 1..3 and the "+" row (4) for a
        // count of 5; positions 0 and 4 fail the test, so only "new" stays.
        if (position < 1 || position >= lv.getCount() - 1) {
            menu.removeItem(R.id.edit);
            menu.removeItem(R.id.projects);
            menu.removeItem(R.id.delete);
        }

        // The header names the kind of entry being edited, following the view mode.
        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) {
                menu.setHeaderTitle(R.string.lbl_edit_client);
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
            menu.setHeaderTitle(R.string.lbl_edit_workcode);
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
            menu.setHeaderTitle(R.string.lbl_edit_project);
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
            menu.setHeaderTitle(R.string.lbl_edit_waypoint);
        }
    }

    /**
     * Maps a menu choice on a list row to the matching action, using the entry index rather than
     * the list position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // the first list row is the category header
        int index = info.position - 1;

        switch (item.getItemId()) {
            case R.id.edit: {
                editConfig(index);
                break;
            }
            case R.id.projects: {
                showProjects(index);
                break;
            }
            case R.id.new_entry: {
                newConfig();
                break;
            }
            case R.id.delete: {
                deleteConfig(index);
                break;
            }
            default:
                break;
        }
        // The item goes on to the options-menu handler, which only acts on the home button.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the projects page of the client at pos, with the client's name as the page title and
     * this fragment as the caller.
     */
    private void showProjects(int pos) {
        Bundle args = new Bundle();
        args.putInt("clientPos", pos);
        ProjectDataPreferenceFragment frag = new ProjectDataPreferenceFragment();
        frag.mSelected = pos;

        String client = "";
        // pos -1 leaves the title empty instead of reading the client list.
        if (pos > -1) {
            client = wrd.wbd.clients.get(pos).client;
        }
        ((AppCompatPreferenceActivity) getActivity()).startPreferencePanel(ProjectDataPreferenceFragment.class.getName(),
                args, 0, client, this, Constants.WP_PREFERENCE_FRAGMENT_PROJECTS);
    }

    /**
     * Opens an empty dialog for a new entry of the shown kind and sets nInputFor so onClick knows
     * what the values are for.
     */
    private void newConfig() {
        // Waypoints use a picker with no entry given, which marks the request as new.
        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
            configWaypointDialogManager = new ConfigWaypointDialogManager();
            configWaypointDialogManager.showWaypointPicker(getActivity(), wrd, null);
        } else {
            configDialogManager = new ConfigDialogManager();

            Object config = null;

            ConfigDialogType configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_CLIENT;
            int idHint = R.string.lbl_client;

            // The checks run in this order, so the clients branch only wins while bNew is false; a
            // set bNew falls through to the project branch, and a mode matching no branch leaves a
            // client type with a null config.
            if ((nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) && !bNew) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_CLIENT;
                idHint = R.string.lbl_client;
                config = new ClientEntry(-1, "");
                nInputFor = 0;
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_WORKCODE;
                idHint = R.string.lbl_workcode;
                config = new WorkcodeEntry(-1, "", true, 1.0);
                nInputFor = 1;
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS || bNew) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_PROJECT;
                idHint = R.string.lbl_project;
                config = new ProjectEntry(-1, "", false, -1, -1);
                nInputFor = 2;
            }

            // Workcodes get a dialog with a billing factor field, projects a dialog that also
            // reads waypoints and workcodes from wrd, and other kinds a plain text dialog.
            if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                dlgAddConfig = configDialogManager.showConfigWorkcodeDialog(getActivity(), config, configDialogType, this, idHint, R.string.lbl_billing_factor);
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
                projectConfigDialogManager = new ProjectConfigDialogManager();
                dlgAddConfig = projectConfigDialogManager.showProjectDialog(getActivity(), config, configDialogType, this, idHint, wrd);
            } else {
                dlgAddConfig = configDialogManager.showConfigDialog(getActivity(), config, configDialogType, this, idHint);
            }
        }
    }

    /**
     * Same branching as newConfig, but fills the dialog from the existing entry at pos and keeps
     * pos in nPos for the update callback.
     */
    private void editConfig(int pos) {
        nPos = pos;
        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
            configWaypointDialogManager = new ConfigWaypointDialogManager();
            configWaypointDialogManager.showWaypointPicker(getActivity(), wrd, wrd.wbd.waypoints.get(nPos));
        } else {
            configDialogManager = new ConfigDialogManager();

            Object config = null;

            ConfigDialogType configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_CLIENT;
            int idHint = R.string.lbl_client;

            if ((nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) && !bNew) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_CLIENT;
                idHint = R.string.lbl_client;
                config = wrd.wbd.clients.get(nPos);
                nInputFor = 0;
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_WORKCODE;
                idHint = R.string.lbl_workcode;
                config = wrd.wbd.workcodes.get(nPos);
                nInputFor = 1;
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS || bNew) {
                configDialogType = ConfigDialogType.CONFIG_DIALOG_TYPE_PROJECT;
                idHint = R.string.lbl_project;
                // On the projects list the entry comes from the selected client's project list, so
                // mSelected must be a valid client index.
                config = wrd.wbd.clients.get(mSelected).projects.get(nPos);
                nInputFor = 2;
            }

            if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                dlgUpdateConfig = configDialogManager.showConfigWorkcodeDialog(getActivity(), config, configDialogType, this, idHint, R.string.lbl_billing_factor);

            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
                projectConfigDialogManager = new ProjectConfigDialogManager();
                dlgUpdateConfig = projectConfigDialogManager.showProjectDialog(getActivity(), config, configDialogType, this, idHint, wrd);
            } else {
                dlgUpdateConfig = configDialogManager.showConfigDialog(getActivity(), config, configDialogType, this, idHint);
            }
        }
    }

    /**
     * Builds the confirmation text for the entry at pos and opens the delete dialog; the delete
     * itself starts only when that dialog is confirmed.
     */
    private void deleteConfig(int pos) {
        nPos = pos;

        String sConfig = "";
        String sConfigTxt = "";
        int idConfig = -1;

        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) {
            // A client that still has projects is refused here, before any dialog or server call.
            if (wrd.wbd.clients.get(pos).projects.size() > 0) {
                DialogManager.showDialog(getActivity(), "Delete not possible", "The client has associated projects and therefore cannot be deleted! Delete all associated projects first.");
                return;
            }
            sConfig = getActivity().getString(R.string.lbl_client).toLowerCase(Locale.getDefault());
            sConfigTxt = wrd.wbd.clients.get(pos).client;
            idConfig = 0;
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
            sConfig = getActivity().getString(R.string.lbl_workcode).toLowerCase(Locale.getDefault());
            sConfigTxt = wrd.wbd.workcodes.get(nPos).workcode;
            idConfig = 2;
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
            sConfig = getActivity().getString(R.string.lbl_waypoint).toLowerCase(Locale.getDefault());
            sConfigTxt = wrd.wbd.waypoints.get(nPos).name;
            idConfig = 3;
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
            sConfig = getActivity().getString(R.string.lbl_project).toLowerCase(Locale.getDefault());
            sConfigTxt = wrd.wbd.clients.get(mSelected).projects.get(nPos).project;
            idConfig = 1;
        }

        nDelConfig = idConfig;
        String sFormat = getActivity().getString(R.string.msg_do_you_want_delete);
        // The format gets the lower-cased kind first and the entry's text second, e.g. "client"
        // and the client's name.
        String sMsg = String.format(sFormat, sConfig, sConfigTxt);

        configDialogManager = new ConfigDialogManager();
        dlgDeleteConfig = configDialogManager.showDeleteConfigDialog(getActivity(), this, sMsg, wrd);

    }

    /**
     * Dispatches a button press by dialog instance; only the positive button starts work, and each
     * branch shows a progress dialog that the later callback closes.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialogInterface == dlgAddWaypoint) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                progressDialog = ProgressDialogManager.show(getActivity(), getActivity().getString(R.string.msg_wait_saving));

                String text = configWaypointDialogManager.getName();
                mNewConfigText = text;
                String idtext = Integer.toString(configWaypointDialogManager.getWaypointEntry().waypointId);
                String idparent = Integer.toString(wrd.wld.userID);
                // A waypoint id of -1 marks a new waypoint, so doneUpdateWaypoint appends rather
                // than updating the entry at nPos.
                if (configWaypointDialogManager.getWaypointEntry().waypointId == -1) {
                    bAdding = true;
                } else {
                    bAdding = false;
                }

                // Coordinates and radius are passed as the dialog's text, and doneUpdateWaypoint
                // parses them with Double.parseDouble.
                auw = new AsyncUpdateWaypoint2(getActivity(), this, wrd, idparent, idtext, text, configWaypointDialogManager.getLat(), configWaypointDialogManager.getLng(), configWaypointDialogManager.getRad());
                auw.execute();

                dlgAddWaypoint.dismiss();
            }
        } else if (dialogInterface == dlgUpdateConfig) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                progressDialog = ProgressDialogManager.show(getActivity(), getActivity().getString(R.string.msg_wait_saving));

                String text = "";

                // Project text comes from the project dialog manager, since newConfig and
                // editConfig only create it for projects.
                if (nInputFor == 2) {
                    text = projectConfigDialogManager.getConfig();
                } else {
                    text = configDialogManager.getConfig();
                }

                // On the top-level lists the parent is the mandate id, on the projects list the
                // selected client's id.
                String idparent = Integer.toString(mSelected == -1 ? wrd.wbd.mandate.mandateId : wrd.wbd.clients.get(mSelected).clientId);
                String idconfig = "";
                String idtext = "";

                mNewConfigText = text;

                // idconfig is the server type code (0 client, 2 workcode, 1 project) and idtext
                // the id of the entry being changed.
                if (nInputFor == 0) {
                    idtext = Integer.toString(wrd.wbd.clients.get(nPos).clientId);
                    idconfig = "0";
                } else if (nInputFor == 1) {
                    idtext = Integer.toString(wrd.wbd.workcodes.get(nPos).workcodeId);
                    idconfig = "2";
                } else if (nInputFor == 2) {
                    idtext = Integer.toString(wrd.wbd.clients.get(mSelected).projects.get(nPos).projectId);
                    idconfig = "1";
                }

                bAdding = false;

                if (nInputFor == 1) {
                    String billingFactor;
                    // The billing factor is kept as text, with a decimal point (see getBillingFactor);
                    // the callback parses it with Double.parseDouble.
                    mNewBillingFactor = billingFactor = configDialogManager.getBillingFactor();
                    // Booleans go to the server as "1" or "0" while the field keeps the value for
                    // the callback.
                    String isBillable = (bNewBillable = configDialogManager.isBillable()) ? "1" : "0";
                    auwc = new AsyncUpdateWorkcode(getActivity(), this, wrd, idparent, idconfig, idtext, text, billingFactor, isBillable);
                    auwc.execute();
                } else if (nInputFor == 2) {
                    String geofencingEnable = (bNewGeofencing = projectConfigDialogManager.isGeofencingEnable()) ? "1" : "0";
                    // The picked waypoint and workcode ids are stored in fields as well as sent,
                    // so doneUpdateConfigProject can apply them.
                    String waypointId = Integer.toString(nNewWaypoint = projectConfigDialogManager.getSelectedWaypoint(wrd));
                    String workcodeId = Integer.toString(nNewWorkcode = projectConfigDialogManager.getSelectedWorkcode(wrd));
                    aucp = new AsyncUpdateConfigProject(getActivity(), this, wrd, idparent, idconfig, idtext, text, geofencingEnable, waypointId, workcodeId);
                    aucp.execute();
                } else {
                    auct = new AsyncUpdateConfigText(getActivity(), this, wrd, idparent, idconfig, idtext, text);
                    auct.execute();
                }

                // The dialog is closed once the request has started; the result arrives later in a
                // callback.
                dlgUpdateConfig.dismiss();
            }
        } else if (dialogInterface == dlgDeleteConfig) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                progressDialog = ProgressDialogManager.show(getActivity(), getString(R.string.msg_wait_deleting));
                // The id is read from the entry at nPos in the shown list; doneDeleteConfigtext
                // later finds the entry again by this id.
                int nId = -1;
                if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS) {
                    nId = wrd.wbd.clients.get(nPos).clientId;
                } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                    nId = wrd.wbd.workcodes.get(nPos).workcodeId;
                } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
                    nId = wrd.wbd.waypoints.get(nPos).waypointId;
                } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
                    nId = wrd.wbd.clients.get(mSelected).projects.get(nPos).projectId;
                }
                adct = new AsyncDeleteConfigText(getActivity(), this, wrd, nDelConfig, nId);
                adct.execute();
            }
        } else if (dialogInterface == dlgAddConfig) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                progressDialog = ProgressDialogManager.show(getActivity(), getString(R.string.msg_wait_saving));
                String text = "";

                if (nInputFor == 2) {
                    text = projectConfigDialogManager.getConfig();
                } else {
                    text = configDialogManager.getConfig();
                }

                // For new entries the parent starts as the mandate id on top-level lists; projects
                // replace it with the selected client's id below.
                String idparent = Integer.toString(mSelected == -1 ? wrd.wbd.mandate.mandateId : mSelected);
                String idconfig = "";
                // An entry id of -1 asks the server to create an entry instead of updating one.
                String idtext = "-1";

                mNewConfigText = text;

                if (nInputFor == 0) {
                    idconfig = "0";
                } else if (nInputFor == 1) {
                    idconfig = "2";
                } else if (nInputFor == 2) {
                    idparent = Integer.toString(wrd.wbd.clients.get(mSelected).clientId);
                    idconfig = "1";
                } else if (nInputFor == 3) {
                    // Kinds 3 and 4 take the user's id as parent.
                    idparent = Integer.toString(wrd.wld.userID);
                    idconfig = "3";
                } else if (nInputFor == 4) {
                    idparent = Integer.toString(wrd.wld.userID);
                    idconfig = "4";
                }

                // Tells the callback to append an entry with the returned id.
                bAdding = true;

                if (nInputFor == 1) {
                    String billingFactor;
                    mNewBillingFactor = billingFactor = configDialogManager.getBillingFactor();
                    String isBillable = (bNewBillable = configDialogManager.isBillable()) ? "1" : "0";
                    auwc = new AsyncUpdateWorkcode(getActivity(), this, wrd, idparent, idconfig, idtext, text, billingFactor, isBillable);
                    auwc.execute();
                } else if (nInputFor == 2) {
                    String geofencingEnable = (bNewGeofencing = projectConfigDialogManager.isGeofencingEnable())  ? "1" : "0";
                    String waypointId = Integer.toString(nNewWaypoint = projectConfigDialogManager.getSelectedWaypoint(wrd));
                    String workcodeId = Integer.toString(nNewWorkcode = projectConfigDialogManager.getSelectedWorkcode(wrd));
                    aucp = new AsyncUpdateConfigProject(getActivity(), this, wrd, idparent, idconfig, idtext, text, geofencingEnable, waypointId, workcodeId);
                    aucp.execute();
                } else {
                    auct = new AsyncUpdateConfigText(getActivity(), this, wrd, idparent, idconfig, idtext, text);
                    auct.execute();
                }

                dlgAddConfig.dismiss();
            }
        }
    }


    /**
     * Applies a finished text or workcode save to the in-memory lists, rebuilds the screen and
     * stores the base data.
     */
    public void doneUpdateConfigText() {

        String result = "";

        // Workcode saves run through auwc and other text saves through auct, so the result is read
        // from the task nInputFor points to.
        if (nInputFor == 1) {
            result = auwc.mResult;
        } else {
            result = auct.mResult;
        }

        // When adding, the result is the new entry's id; "-1" means nothing was created and the
        // lists stay as they are.
        if (bAdding) {
            if (!result.equals("-1")) {
                if (nInputFor == 0) {
                    // The entry is made from the saved text and the returned id, e.g. result "42"
                    // gives a client with id 42.
                    wrd.wbd.clients.add(new ClientEntry(Integer.parseInt(result), mNewConfigText));
                } else if (nInputFor == 1) {
                    wrd.wbd.workcodes.add(new WorkcodeEntry(Integer.parseInt(result), mNewConfigText, bNewBillable, Double.parseDouble(mNewBillingFactor)));
                } else if (nInputFor == 2) {
                    wrd.wbd.clients.get(mSelected).projects.add(new ProjectEntry(Integer.parseInt(result), mNewConfigText, false, -1, -1));
                } else if (nInputFor == 4) {
                    wrd.wbd.clients.get(mSelected).offers.add(new OfferEntry(Integer.parseInt(result), mNewConfigText, "", ""));
                }
                initOrReloadData();
            }
            // The progress dialog closes on success and on "-1" alike.
            progressDialog.cancel();
        } else {
            // When updating, any result other than "-1" counts as success and the entry at nPos
            // takes the saved values.
            if (!result.equals("-1")) {
                if (nInputFor == 0) {
                    wrd.wbd.clients.get(nPos).client = mNewConfigText;
                } else if (nInputFor == 1) {
                    wrd.wbd.workcodes.get(nPos).workcode = mNewConfigText;
                    wrd.wbd.workcodes.get(nPos).billingFactor = Double.parseDouble(mNewBillingFactor);
                    wrd.wbd.workcodes.get(nPos).billable = bNewBillable;
                } else if (nInputFor == 2) {
                    wrd.wbd.clients.get(mSelected).projects.get(nPos).project = mNewConfigText;
                } else if (nInputFor == 3) {
                    wrd.wbd.waypoints.get(nPos).name = mNewConfigText;
                } else if (nInputFor == 4) {
                    wrd.wbd.clients.get(mSelected).offers.get(nPos).offer = mNewConfigText;
                }
                initOrReloadData();
            }
            progressDialog.cancel();
        }

        // Stores the base data whether or not anything changed.
        WaypointPreferenceManager.commitBasicData(getActivity(), wrd.wbd);
    }

    /**
     * A failed request closes the progress dialog and shows the exception; the lists stay
     * unchanged.
     */
    public void onExceptionUpdateConfigText(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(getActivity(), ex);
    }


    /**
     * Reacts to a finished delete by its result: the referential-integrity code shows a message,
     * "-1" removes the entry, and any other result only closes the progress dialog.
     */
    public void doneDeleteConfigtext() {

        // The server reports an entry still in use with this error code, compared as text.
        if (adct.mResult.equals(Integer.toString(Constants.WP_ERROR_DB_REFERENTIAL_INTEGRITY))) {
            progressDialog.cancel();
            DialogManager.showDialog(getActivity(), getString(R.string.msg_cannot_delete), getString(R.string.msg_config_in_use));
        } else {
            // a result of "-1" means the entry was deleted
            if (adct.mResult.equals("-1")) {
                if (nDelConfig == 0) {
                    // The entry is found by the id sent with the delete, not by nPos, and the loop
                    // stops at the first match.
                    for (int i = 0; i < wrd.wbd.clients.size(); i++) {
                        if (wrd.wbd.clients.get(i).clientId == adct.nID) {
                            Toast.makeText(getActivity(), "Client " +wrd.wbd.clients.get(i).client + " deleted!", Toast.LENGTH_SHORT).show();
                            wrd.wbd.clients.remove(i);
                            break;
                        }
                    }
                    // For clients the screen is rebuilt even if no id matched; the other kinds
                    // only rebuild on a match.
                    initOrReloadData();
                } else if (nDelConfig == 1) {
                    for (int i = 0; i < wrd.wbd.clients.get(mSelected).projects.size(); i++) {
                        if (wrd.wbd.clients.get(mSelected).projects.get(i).projectId == adct.nID) {
                            Toast.makeText(getActivity(), "Project " +wrd.wbd.clients.get(mSelected).projects.get(i).project + " deleted!", Toast.LENGTH_SHORT).show();
                            wrd.wbd.clients.get(mSelected).projects.remove(i);
                            initOrReloadData();
                            break;
                        }
                    }
                } else if (nDelConfig == 2) {
                    for (int i = 0; i < wrd.wbd.workcodes.size(); i++) {
                        if (wrd.wbd.workcodes.get(i).workcodeId == adct.nID) {
                            Toast.makeText(getActivity(), "Workcode " +wrd.wbd.workcodes.get(i).workcode + " deleted!", Toast.LENGTH_SHORT).show();
                            wrd.wbd.workcodes.remove(i);
                            initOrReloadData();
                            break;
                        }
                    }
                } else if (nDelConfig == 3) {
                    for (int i = 0; i < wrd.wbd.waypoints.size(); i++) {
                        if (wrd.wbd.waypoints.get(i).waypointId == adct.nID) {
                            Toast.makeText(getActivity(), "Waypoint " +wrd.wbd.waypoints.get(i).name + " deleted!", Toast.LENGTH_SHORT).show();
                            wrd.wbd.waypoints.remove(i);
                            initOrReloadData();
                            break;
                        }
                    }
                }
                // Stores the base data only after a successful delete.
                WaypointPreferenceManager.commitBasicData(getActivity(), wrd.wbd);
            }
            // Reached for every result except the referential-integrity code, which closes the
            // dialog itself.
            progressDialog.cancel();
        }
    }

    /**
     * Applies a finished waypoint save, reading name, coordinates and radius back from the
     * picker's text.
     */
    public void doneUpdateWaypoint() {
        if (bAdding) {
            // A result of -1 means the save failed; a result that is not an integer makes parseInt
            // throw.
            int result = Integer.parseInt(auw.mResult);
            if (result != -1) {
                wrd.wbd.waypoints.add(new WaypointEntry(result, configWaypointDialogManager.getName(), Double.parseDouble(configWaypointDialogManager.getLat()), Double.parseDouble(configWaypointDialogManager.getLng()), Double.parseDouble(configWaypointDialogManager.getRad())));
                initOrReloadData();
            }
        } else {
            int result = Integer.parseInt(auw.mResult);
            if (result != -1) {
                wrd.wbd.waypoints.get(nPos).name = configWaypointDialogManager.getName();
                wrd.wbd.waypoints.get(nPos).lat = Double.parseDouble(configWaypointDialogManager.getLat());
                wrd.wbd.waypoints.get(nPos).lng = Double.parseDouble(configWaypointDialogManager.getLng());
                wrd.wbd.waypoints.get(nPos).rad = Double.parseDouble(configWaypointDialogManager.getRad());
                initOrReloadData();
            }
        }
        // Stores the base data even when the result was -1.
        WaypointPreferenceManager.commitBasicData(getActivity(), wrd.wbd);
        progressDialog.cancel();
    }

    /**
     * Same handling as the other exception callbacks: close the progress dialog, show the error.
     */
    public void onExceptionUpdateWaypoint(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(getActivity(), ex);
    }

    public void onExceptionDeleteConfigText(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(getActivity(), ex);
    }

    /**
     * The settings activity hands on the waypoint picker's result after it took over the stored
     * base data, so the page shows its rows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful waypoint edit reloads; the runtime data is taken from the application
        // again before the rebuild.
        if (requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT && resultCode == Activity.RESULT_OK) {
            wrd = ((WaypointApplication) getActivity().getApplication()).getWrd();
            initOrReloadData();
        }
    }

    /**
     * The preference list view, kept so the context menu can check a row against its count.
     */
    ListView lv = null;

    /**
     * Registers the preference list for long-press menus, which leads to onCreateContextMenu.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        lv = (ListView) v.findViewById(android.R.id.list);
        registerForContextMenu(lv);

        return v;
    }

    /**
     * Adds a "Delete" item with no id, then lets the base class add its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(getString(R.string.lbl_delete));
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the report screen and passes the runtime data as an extra.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), ReportActivityNG.class).putExtra("wrd", wrd));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the screen from wrd: a header with the entry count, one row per entry and a
     * trailing "+" row for a new entry.
     */
    protected void initOrReloadData() {
        // A fresh screen replaces the old one, so no rows from earlier calls are left.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        PreferenceCategory fakeHeader = new PreferenceCategory(getActivity());

        int nSize = 0;
        String dataType = "";

        if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
            fakeHeader.setTitle(getString(R.string.lbl_workcodes) + " (" + Integer.toString(wrd.wbd.workcodes.size()) + ")");
            nSize = wrd.wbd.workcodes.size();
            dataType = getString(R.string.lbl_workcode);
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
            // The projects header names the selected client, e.g. "Projects of ACME (3)" with
            // localized labels.
            fakeHeader.setTitle(getString(R.string.lbl_projects) + " " + getString(R.string.lbl_of) + " " + wrd.wbd.clients.get(mSelected).client +" (" + Integer.toString(wrd.wbd.clients.get(mSelected).projects.size()) + ")");
            nSize = wrd.wbd.clients.get(mSelected).projects.size();
            dataType = getString(R.string.lbl_project);
        } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
            fakeHeader.setTitle(getString(R.string.lbl_waypoints) + " (" + Integer.toString(wrd.wbd.waypoints.size()) + ")");
            nSize = wrd.wbd.waypoints.size();
            dataType = getString(R.string.lbl_waypoint);
        } else {
            fakeHeader.setTitle(getString(R.string.lbl_clients) + " (" + Integer.toString(wrd.wbd.clients.size()) + ")");
            nSize = wrd.wbd.clients.size();
            dataType = getString(R.string.lbl_client);
        }

        root.addPreference(fakeHeader);

        // The category numbers its children in the order added, starting at 0, so getOrder() in
        // the click handlers equals the entry's list index and the "+" row gets nSize.
        for (int i = 0; i < nSize; i++) {
            PreferenceScreen entryPref = getPreferenceManager().createPreferenceScreen(getActivity());
            String sTitle = "";
            String sDesc = "";

            if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WORKCODES) {
                sTitle = wrd.wbd.workcodes.get(i).workcode;
                // A billable workcode shows its factor and the hourly rate, base value times
                // factor: a base of 120 and factor 1.5 give "x1.5" and 180 in the device's
                // currency format.
                sDesc = "Billable: " + (wrd.wbd.workcodes.get(i).billable ? getString(R.string.lbl_yes) : getString(R.string.lbl_no)) + (wrd.wbd.workcodes.get(i).billable ? ", x" + Double.toString(wrd.wbd.workcodes.get(i).billingFactor) + " (" + NumberFormat.getCurrencyInstance().format(wrd.wbd.mandate.billingBaseValue * wrd.wbd.workcodes.get(i).billingFactor) + " " + getString(R.string.lbl_per_hour) + ")" : "");
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS) {
                sTitle = wrd.wbd.waypoints.get(i).name;
                sDesc = "Lat: " + Double.toString(wrd.wbd.waypoints.get(i).lat) + " Lng: " + Double.toString(wrd.wbd.waypoints.get(i).lng) + " Rad: " + Double.toString(wrd.wbd.waypoints.get(i).rad);
            } else if (nViewMode == SETTINGS_VIEW_MODE.VIEW_MODE_PROJECTS) {
                sTitle = wrd.wbd.clients.get(mSelected).projects.get(i).project;
                sDesc = "";
                // A waypoint name is shown only when geofencing is on and a waypoint is set, since
                // -1 means none.
                if ((wrd.wbd.clients.get(mSelected).projects.get(i).enableGeofencing) && (wrd.wbd.clients.get(mSelected).projects.get(i).waypointId != -1)) {
                    sDesc = wrd.wbd.getWaypointById(wrd.wbd.clients.get(mSelected).projects.get(i).waypointId).name;
                }
            } else {
                // Client rows open that client's projects; the edit handler below is set only for
                // the other kinds.
                entryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showProjects(preference.getOrder());
                        return true;
                    }
                });
                sTitle = wrd.wbd.clients.get(i).client;
                sDesc = Integer.toString(wrd.wbd.clients.get(i).projects.size()) + " projects";
            }
            entryPref.setTitle(sTitle);
            entryPref.setSummary(sDesc);
            // For non-client lists a row click edits the entry at the row's order.
            if (nViewMode != SETTINGS_VIEW_MODE.VIEW_MODE_CLIENTS)
                entryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        editConfig(preference.getOrder());
                        return true;
                    }
                });
            fakeHeader.addPreference(entryPref);
        }

        // The "+" row sits after all entries, which is why the context menu treats the last
        // position as no entry.
        Preference prefNew = new Preference(getActivity());
        prefNew.setTitle("+ " + dataType);
        prefNew.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                newConfig();
                return true;
            }
        });
        fakeHeader.addPreference(prefNew);

        // Showing the new screen replaces the list adapter the context menu reads from.
        setPreferenceScreen(root);

    }

    /**
     * Applies a finished project save to the selected client's project list, using the values kept
     * in fields when the dialog was confirmed.
     */
    public void doneUpdateConfigProject() {

        String result = aucp.mResult;

        if (bAdding) {
            if (!result.equals("-1")) {
                // A new project gets the returned id plus the saved geofencing, waypoint and
                // workcode choices.
                wrd.wbd.clients.get(mSelected).projects.add(new ProjectEntry(Integer.parseInt(result), mNewConfigText, bNewGeofencing, nNewWaypoint, nNewWorkcode));
                initOrReloadData();
            }
            progressDialog.cancel();
        } else {
            if (!result.equals("-1")) {
                wrd.wbd.clients.get(mSelected).projects.get(nPos).project = mNewConfigText;
                wrd.wbd.clients.get(mSelected).projects.get(nPos).enableGeofencing = bNewGeofencing;
                wrd.wbd.clients.get(mSelected).projects.get(nPos).waypointId = nNewWaypoint;
                wrd.wbd.clients.get(mSelected).projects.get(nPos).workcodeId = nNewWorkcode;
                initOrReloadData();
            }
            progressDialog.cancel();
        }

        // Stores the base data whatever the result.
        WaypointPreferenceManager.commitBasicData(getActivity(), wrd.wbd);
    }

    /**
     * Closes the progress dialog and shows the error; the project list stays unchanged.
     */
    public void onExceptionUpdateConfigProject(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(getActivity(), ex);
    }

}
