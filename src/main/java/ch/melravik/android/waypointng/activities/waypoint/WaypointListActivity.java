/*
 * Lists the user's stored waypoints, which are held in wrd.wbd.waypoints and shown through a
 * settings adapter in waypoint mode. Tapping a row, the New button or the context menu opens the
 * picker activity with the runtime data, plus the chosen entry when editing. That activity's
 * result reloads the stored data and redraws the list. Deleting asks for confirmation, sends an
 * asynchronous request and, on success, removes the row by id and persists the data. Back returns
 * the runtime data to the caller.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.settings.SettingsData2Adapter;
import ch.melravik.android.waypointng.activities.settings.SettingsData2AdapterCallback;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.types.SETTINGS_VIEW_MODE;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.dialog.ConfigDialogManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteConfigText;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteConfigTextCallback;

import java.util.Locale;

public class WaypointListActivity extends ListActivity implements SettingsData2AdapterCallback, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, AsyncDeleteConfigTextCallback {
    private WaypointRuntimeData wrd = new WaypointRuntimeData();
    private SettingsData2Adapter adapter;
    private TextView txtTitle;
    /**
     * Row chosen for deletion, kept until the confirmation dialog's onClick reads it.
     */
    private int mPosition = -1;
    private ConfigDialogManager configDialogManager;
    /**
     * Kind of data to delete, passed to the delete request. The Delete menu item sets it to 3.
     */
    private int nDelConfig = 3;
    ProgressDialog progressDialog;
    private AlertDialog dlgDeleteConfig;
    AsyncDeleteConfigText adct;
    /**
     * Id of the waypoint being deleted, kept so the finished request removes the row by id instead
     * of by position.
     */
    int nId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences(this);

        if (getIntent() != null && getIntent().getSerializableExtra("wrd") != null) {
            wrd = (WaypointRuntimeData) getIntent().getSerializableExtra("wrd");
        }
        setContentView(R.layout.activity_waypoint_list);

        this.txtTitle = (TextView) findViewById(R.id.lblTitle);

        int style = ThemeManager.getAlertDialogStyleForTheme(this, wrd);
        setTheme(style);

        // A dark theme darkens the main background, and a light theme uses the same color for the
        // title text instead.
        if (wrd.wsp.isDarkTheme()) {
            LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
            llMain.setBackgroundResource(R.color.DarkGray2);
        } else {
            txtTitle.setTextColor(getResources().getColor(R.color.DarkGray2));
        }

        registerForContextMenu(getListView());
        // Registered as this adapter's callback; its onSubItemClicked does nothing.
        adapter = new SettingsData2Adapter(this, wrd, SETTINGS_VIEW_MODE.VIEW_MODE_WAYPOINTS, this, -1);

        setListAdapter(adapter);

        getListView().setOnItemClickListener(this);

        updateTitle();

        Button cmdNewWaypoint = (Button) findViewById(R.id.cmdNewWaypoint);
        cmdNewWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WaypointListActivity.this, WaypointPickerActivity.class);
                intent.putExtra("wrd", wrd);
                startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
            }
        });
    }

    private void updateTitle() {
        // Shows the label with the row count, such as "label (3)" for three rows, so it is called
        // again after every change to the list.
        txtTitle.setText(this.getString(R.string.lbl_all_your_waypoints) + " (" + Integer.toString(this.adapter.getCount()) + ")");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_data_general, menu);
        menu.setHeaderTitle(R.string.lbl_edit_waypoint);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean bResult = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int nPos = info.position;
        int nOption = -1;

        // Menu items are matched by their literal title text, so titles that differ from "New",
        // "Edit" or "Delete" fall through to the default handling.
        if (item.getTitle().equals("New")) {
            Intent intent = new Intent(this, WaypointPickerActivity.class);
            intent.putExtra("wrd", wrd);
            startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
            bResult = true;
        } else if (item.getTitle().equals("Edit")) {
            // An edit is started only for a position inside the list, but it still reports the
            // item as handled.
            if (nPos < this.wrd.wbd.waypoints.size()) {
                Intent intent = new Intent(this, WaypointPickerActivity.class);
                intent.putExtra("wrd", wrd);
                intent.putExtra("wpe", this.wrd.wbd.waypoints.get(nPos));
                startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
            }
            bResult = true;
        } else if (item.getTitle().equals("Delete")) {
            nOption = 3;
            String sConfig = this.getString(R.string.lbl_waypoint).toLowerCase(Locale.getDefault());
            String sConfigTxt = this.wrd.wbd.waypoints.get(nPos).name;
            // Only stores the target and opens the confirmation dialog. The request itself starts
            // in onClick with the positive button.
            this.mPosition = nPos;

            this.nDelConfig = nOption;
            String sFormat = this.getString(R.string.msg_do_you_want_delete);
            String sMsg = String.format(sFormat, sConfig, sConfigTxt);

            configDialogManager = new ConfigDialogManager();
            dlgDeleteConfig = configDialogManager.showDeleteConfigDialog(this, this, sMsg, wrd);
            bResult = true;
        } else {
            bResult = super.onContextItemSelected(item);
        }
        return bResult;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bResult = false;
        switch (keyCode) {
            // Back is consumed: the possibly changed runtime data is returned with RESULT_OK, and
            // then the activity closes.
            case KeyEvent.KEYCODE_BACK:
                bResult = true;
                Intent intent = new Intent();
                intent.putExtra("wrd", wrd);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                bResult = super.onKeyDown(keyCode, event);
                break;
        }
        return bResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only edit results with RESULT_OK are handled. The stored basic data is reloaded from
        // preferences, which the entry fragment updates after each save.
        if (requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT && resultCode == Activity.RESULT_OK) {
            this.wrd.wbd = WaypointPreferenceManager.getBasicData(this);
            WaypointEntryExt wpe = (WaypointEntryExt) data.getSerializableExtra("wpe");
            // The returned entry replaces the first row with the same id. If no row has it, the
            // reloaded data is used as it is.
            if (wpe != null) {
                for (int i = 0; i < this.wrd.wbd.waypoints.size(); i++) {
                    if (this.wrd.wbd.waypoints.get(i).waypointId == wpe.waypointId) {
                        this.wrd.wbd.waypoints.set(i, wpe);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < this.wrd.wbd.waypoints.size()) {
            Intent intent = new Intent(this, WaypointPickerActivity.class);
            intent.putExtra("wrd", wrd);
            intent.putExtra("wpe", this.wrd.wbd.waypoints.get(position));
            startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
        }
    }

    @Override
    public void onSubItemClicked(SETTINGS_VIEW_MODE viewMode, int subItem, String sName) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button than the positive one cancels without a request.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            progressDialog = ProgressDialogManager.show(this, this.getString(R.string.msg_wait_deleting));
            // The id is read from the remembered position when the dialog is confirmed.
            nId = this.wrd.wbd.waypoints.get(mPosition).waypointId;
            adct = new AsyncDeleteConfigText(this, this, this.wrd, this.nDelConfig, nId);
            adct.execute();
        }
    }

    @Override
    public void doneDeleteConfigtext() {
        // Success removes the first row with the remembered id, refreshes the list and title, and
        // persists the data. A referential-integrity result explains that the waypoint is in use.
        // Any other result only closes the progress dialog.
        if (adct.result == Constants.WP_OK) {
            for (int i = 0; i < this.wrd.wbd.waypoints.size(); i++) {
                if (this.wrd.wbd.waypoints.get(i).waypointId == nId) {
                    this.wrd.wbd.waypoints.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateTitle();
            WaypointPreferenceManager.commitBasicData(this, this.wrd.wbd);
        } else if (adct.result == Constants.WP_ERROR_DB_REFERENTIAL_INTEGRITY) {
            DialogManager.showDialog(this, this.getString(R.string.msg_cannot_delete), this.getString(R.string.msg_config_in_use));
        }
        progressDialog.cancel();
    }

    @Override
    public void onExceptionDeleteConfigText(Exception ex) {
        // On an exception the list stays unchanged.
        progressDialog.cancel();
        DialogManager.showDialogException(this, ex);
    }
}
