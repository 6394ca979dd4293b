/*
 * RecyclerView adapter for a quick timesheet screen whose rows change with a three-way state:
 * INITIAL shows 3 rows, STARTED shows 5 and any other state shows 9, with the header first and the
 * action button last. The adapter edits one TimesheetEntry, tse, and gives that same object to the
 * row holders it creates. It keeps the latest holder of each row kind in a field, so that picker
 * callbacks, the client spinner and state changes can update rows directly instead of rebinding. A
 * Handler tick runs once per second: in INITIAL it moves the From row to the current clock, and in
 * STARTED it sets the end to now and recomputes the work time. The state and the entry's ids can
 * be exported to a QuickviewStateObject and restored from one, and check4Change compares tse with
 * the tseRef baseline.
 */
package ch.melravik.android.waypointng.activities.quickview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.quickview.viewholder.QuickviewActionButtonViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryCallback;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryClientCallback;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetSpinnerViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetTextViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetTimeViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.view.TimePickerSecondsCallback;
import ch.melravik.android.waypointng.activities.timesheet.view.viewholder.TimesheetViewHeaderViewHolder;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;
import ch.melravik.android.waypointng.lib.dialog.DateDialogManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * The adapter is its own callback for the rows it creates: the date picker, the time pickers, the
 * client spinner, the action button and waypoint selection all report back here. Date, save and
 * waypoint events are then passed on to the callbacks given to the constructor.
 */
public class QuickviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements
            EditTimesheetEntryClientCallback,
            DatePickerFragmentCallback,
            TimePickerSecondsCallback,
            QuickviewActionButtonCallback,
            EditTimesheetEntryCallback
{

    /**
     * Drives getItemCount, getItemViewType, onBindViewHolder and onCreateViewHolder together.
     * Change it through quickviewStateChange, which also calls notifyDataSetChanged; assigning the
     * field directly leaves the displayed rows out of step with the new row layout.
     */
    public QUICKVIEW_STATE quickviewState = QUICKVIEW_STATE.INITIAL;

    /**
     * The entry being edited. Holders receive this reference when they are created, so when
     * quickviewStateChange replaces it, existing holders have to be given the new object through
     * their reload methods.
     */
    TimesheetEntry tse;
    /**
     * Baseline that check4Change compares tse against. It is also passed to the spinner holders.
     */
    private TimesheetEntry tseRef;
    /**
     * Timesheet day shown in the header row. dateSelected replaces it.
     */
    public Date date;
    /**
     * Used to inflate spinner adapters and to read strings. headerSelected casts it to
     * FragmentActivity, so it must be one.
     */
    private Context mContext;

    /**
     * Receives the date picked in the header. The call is skipped when this is null.
     */
    private DatePickerFragmentCallback datePickerFragmentCallback;
    /**
     * onSave calls this without a null check, so it must be set before a save is triggered.
     */
    private QuickviewAdapterCallback adapterCallback;
    /**
     * Receives waypoint selections. The call is skipped when this is null.
     */
    private EditTimesheetEntryCallback editTimesheetEntryCallback;

    /**
     * Runs the once-per-second tick started in the constructor.
     */
    Handler mHandler;

    /**
     * wrd.wsp.isShowDescriptions() decides whether row labels are filled in. wrd.wbd supplies the
     * client, project and workcode lists used by the spinners and name lookups.
     */
    private WaypointRuntimeData wrd;

    /**
     * Holds the most recently created holder of each row kind, because onCreateViewHolder
     * overwrites these fields. Each one stays null until a row of that kind has been created,
     * which is why most uses check for null first.
     */
    TimesheetViewHeaderViewHolder       holderHeader;
    EditTimesheetTimeViewHolder         holderFrom;
    EditTimesheetTimeViewHolder         holderTo;
    EditTimesheetTimeViewHolder         holderTime;
    EditTimesheetSpinnerViewHolder      holderClient;
    EditTimesheetSpinnerViewHolder      holderProject;
    EditTimesheetSpinnerViewHolder      holderWorkcode;
    EditTimesheetTextViewHolder         holderTxt;
    QuickviewActionButtonViewHolder     holderActionButton;

    /**
     * CONSTRUCTOR
     */
    public QuickviewAdapter(Context context, WaypointRuntimeData wrd, TimesheetEntry tse,
                            TimesheetEntry tseRef, Date timesheetDate,
                            DatePickerFragmentCallback datePickerFragmentCallback,
                            QuickviewAdapterCallback callback,
                            EditTimesheetEntryCallback editTimesheetEntryCallback
    )
    {
        mContext = context;
        this.wrd = wrd;
        this.tse = tse;
        this.tseRef = tseRef;
        this.date = timesheetDate;
        this.datePickerFragmentCallback = datePickerFragmentCallback;
        this.adapterCallback = callback;
        this.editTimesheetEntryCallback = editTimesheetEntryCallback;

        // Refresh the displayed times once per second
        mHandler = new Handler();
        // Each run re-posts itself 1000 ms later, so the refresh keeps running until the fragment
        // removes it when its view is destroyed. Handler() binds to the calling thread's looper,
        // so the adapter must be constructed on a thread that has one, normally the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateStartTime();
                mHandler.postDelayed(this, 1000);
            }
        };
        // Posting the first run, instead of calling it directly, delays it to a later pass of the
        // message loop, after the constructor has returned.
        mHandler.post(runnable);
    }

    /**
     * Uses the current state to decide what the tick updates. In INITIAL only the From row's
     * display follows the clock; tse.startTime is left alone until quickviewStateChange(STARTED)
     * reads it back from that row. Any other state does nothing, so the times freeze once the
     * entry leaves STARTED.
     */
    private void updateStartTime() {
        if(quickviewState == QUICKVIEW_STATE.INITIAL) {
            if(holderFrom != null)
                holderFrom.setTime(new Date(),true);
        }
        else if(quickviewState == QUICKVIEW_STATE.STARTED) {
            // Only holderTo is checked before the block also uses holderTime.
            if(holderTo != null) {
                Date time = new Date();
                tse.endTime = time;
                // calcWorkTime may move tse.endTime to another date. For example, with a start of
                // 23:50 on day 1 and a clock of 00:10 on day 2, it first places 00:10 on day 1.
                // That is before the start, so it rolls the end to 00:10 on day 2 and sets a work
                // time of 00:20:00.
                calcWorkTime();
                holderTo.setTime(time,true);
                // workTime is a Date whose time of day holds the duration, placed on the start
                // date.
                holderTime.setTime(tse.workTime, true);
            }
        }
    }

    // Returns true if edits are found
    public boolean check4Change() {
        // Returns true on any difference. Ids are compared as numbers, and strings and dates with
        // equals. Client, project and workcode names are not compared. tseRef's description and
        // dates must be non-null, since equals is called on them. A null in tse makes equals
        // return false, which counts as a change.
        if((!tseRef.description.equals(tse.description))
                || tseRef.clientId != tse.clientId
                || tseRef.projectId != tse.projectId
                || tseRef.workcodeId != tse.workcodeId
                || tseRef.startWaypointId != tse.startWaypointId
                || tseRef.endWaypointId != tse.endWaypointId
                || !tseRef.startTime.equals(tse.startTime)
                || !tseRef.endTime.equals(tse.endTime)
                || !tseRef.workTime.equals(tse.workTime)
                || !tseRef.workdate.equals(tse.workdate)
                ) {
            return true;
        }
        else
            return false;
    }

    /**
     * --------------------------------------------------------------------------
     * ViewHolder related functions
     * --------------------------------------------------------------------------
     */


    @Override
    public int getItemViewType(int position) {
        // Each state maps positions to row kinds in a fixed order: header, From, work time, To,
        // client, project, workcode, text, then the action button. Any position after the last
        // listed one becomes the action button, so with getItemCount's totals the button is always
        // the final row. For example, in STARTED position 4 is the button.
        int itemType = 0;

        if(quickviewState == QUICKVIEW_STATE.INITIAL) {
            if (position == 0)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER;
            else if (position == 1)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM;
            else
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_ACTIONBUTTON;
        }
        else if(quickviewState == QUICKVIEW_STATE.STARTED) {
            if (position == 0)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER;
            else if (position == 1)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM;
            else if (position == 2)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME;
            else if (position == 3)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO;
            else
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_ACTIONBUTTON;
        }
        else {
            if (position == 0)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER;
            else if (position == 1)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM;
            else if (position == 2)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME;
            else if (position == 3)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO;
            else if (position == 4)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_CLIENT;
            else if (position == 5)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_PROJECT;
            else if (position == 6)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_WORKCODE;
            else if (position == 7)
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TXT;
            else
                itemType = QUICKVIEW_VIEWHOLDER_TYPE.TYPE_ACTIONBUTTON;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        // These totals must match the position tables in getItemViewType: 3 is header, From and
        // button; 5 adds work time and To; 9 adds client, project, workcode and text.
        if(quickviewState == QUICKVIEW_STATE.INITIAL)
            return 3;
        else if(quickviewState == QUICKVIEW_STATE.STARTED)
            return 5;
        else
            return 9;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, int pos) {

        // The casts assume each position holds the holder type that getItemViewType gives for the
        // same state. The action button position falls to default, because its holder gets the
        // state through its constructor and setQuickviewState.
        if(quickviewState == QUICKVIEW_STATE.INITIAL) {
            switch (pos) {
                case 0:
                    // HEADER -  TIMESHEET DATE
                    ((TimesheetViewHeaderViewHolder) contactViewHolder).vHeader.setText(
                            DateManager.formatDateWithDayOfWeekLong(mContext, date));
                    break;
                case 1:
                    // Start Date
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.startTime, true);
                    // When descriptions are turned off, vDesc is not written. A recycled holder
                    // may then still show its earlier text.
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_from));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.start_w);
                    break;
                default: break;
            }
        }
        else if(quickviewState == QUICKVIEW_STATE.STARTED) {
            switch (pos) {
                case 0:
                    // HEADER -  TIMESHEET DATE
                    ((TimesheetViewHeaderViewHolder) contactViewHolder).vHeader.setText(
                            DateManager.formatDateWithDayOfWeekLong(mContext, date));
                    break;
                case 1:
                    // Start Date
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.startTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_from));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.start_w);
                    break;
                // Shows the running duration. While STARTED, the tick also pushes new values into
                // this row through holderTime.
                case 2:
                    // Count Up Timer
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.workTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_time));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.waypoint_w);
                    break;
                case 3:
                    // End Date
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.endTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_to));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.stop_w);
                    break;
                default: break;
            }
        }
        else {
            switch (pos) {
                case 0:
                    // HEADER -  TIMESHEET DATE
                    ((TimesheetViewHeaderViewHolder) contactViewHolder).vHeader.setText(
                            DateManager.formatDateWithDayOfWeekLong(mContext, date));
                    break;
                case 1:
                    // Start Date
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.startTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_from));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.start_w);
                    break;
                case 2:
                    // Work Time
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.workTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_time));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.waypoint_w);
                    break;
                case 3:
                    // End Date
                    ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.endTime, true);
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_to));
                    ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.stop_w);
                    break;
                case 4: {
                    // Client Selection
                    String[] aClients;

                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetSpinnerViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_client));
                    ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.people_w);


                    // The names are built in the order of wrd.wbd.clients, so spinner position j
                    // and list index j refer to the same client.
                    aClients = new String[wrd.wbd.clients.size()];
                    for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                        aClients[j] = wrd.wbd.clients.get(j).client;
                    }
                    setSpinnerAdapter(aClients, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                    // A clientId of -1 means no client has been chosen. The spinner then stays on
                    // the position that setAdapter leaves it at, and only the text shows
                    // tse.client.
                    if (tse != null && tse.clientId != -1) {
                        for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                            if (wrd.wbd.clients.get(j).clientId == tse.clientId) {
                                ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner.setSelection(j);
                                break;
                            }
                        }
                    }

                    ((EditTimesheetSpinnerViewHolder) contactViewHolder).setText((tse != null) ? tse.client : "");
                    break;
                }
                case 5: {
                    // Project Selection
                    String[] aPrj;

                    ((EditTimesheetSpinnerViewHolder) contactViewHolder).setText((tse != null) ? tse.project : "");

                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetSpinnerViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_project));
                    ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.prj_w);

                    // Populate Projects Spinner --------------------------------------
                    if (tse != null && tse.clientId != -1) {
                        // projectPos stays -1 unless the chosen client owns a project with
                        // tse.projectId. If no client in the list matches tse.clientId, no project
                        // adapter is set here at all.
                        int projectPos = -1;
                        for (int j = 0; j < wrd.wbd.clients.size(); j++) {
                            if (wrd.wbd.clients.get(j).clientId == tse.clientId) {

                                aPrj = new String[wrd.wbd.clients.get(j).projects.size()];
                                for (int y = 0; y < wrd.wbd.clients.get(j).projects.size(); y++) {
                                    aPrj[y] = wrd.wbd.clients.get(j).projects.get(y).project;
                                    if (wrd.wbd.clients.get(j).projects.get(y).projectId == tse.projectId)
                                        projectPos = y;
                                }
                                setSpinnerAdapter(aPrj, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                                break;
                            }
                        }
                        if (tse.projectId != -1)
                            if (projectPos != -1) {
                                ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner.setSelection(projectPos);
                            }
                    } else {
                        // With no client chosen, the project spinner gets a single hard-coded
                        // placeholder item instead of a real list.
                        aPrj = new String[1];
                        aPrj[0] = "Select client first";
                        setSpinnerAdapter(aPrj, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                    }
                    break;
                }
                case 6: {
                    // Workcode
                    if (wrd.wsp.isShowDescriptions())
                        ((EditTimesheetSpinnerViewHolder) contactViewHolder)
                                .vDesc.setText(mContext.getString(R.string.lbl_workcode));
                    ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.qr_w);

                    // Populate Workcodes Spinner --------------------------------------
                    String[] aWorkcodes = new String[wrd.wbd.workcodes.size()];
                    // Same pattern as the client row: the list order fixes the spinner positions,
                    // then the entry's workcodeId is looked up to choose the selection.
                    for (int j = 0; j < wrd.wbd.workcodes.size(); j++)
                        aWorkcodes[j] = wrd.wbd.workcodes.get(j).workcode;
                    setSpinnerAdapter(aWorkcodes, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                    if (tse != null && tse.workcodeId != -1) {
                        for (int j = 0; j < wrd.wbd.workcodes.size(); j++) {
                            if (wrd.wbd.workcodes.get(j).workcodeId == tse.workcodeId) {
                                ((EditTimesheetSpinnerViewHolder) contactViewHolder)
                                        .mSpinner.setSelection(j);
                                break;
                            }
                        }
                    }

                    ((EditTimesheetSpinnerViewHolder) contactViewHolder)
                            .setText((tse != null) ? tse.workcode : "");
                    break;
                }
                // The text holder also received tse when it was created. Binding here only
                // refreshes the text and the icon.
                case 7: {
                    // Description
                    ((EditTimesheetTextViewHolder) contactViewHolder)
                            .setText((tse != null) ? tse.description : "");
                    ((EditTimesheetTextViewHolder) contactViewHolder)
                            .vImg.setImageResource(R.drawable.notebook_w);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Each call builds a new ArrayAdapter and replaces the spinner's previous adapter. Callers
     * therefore apply setSelection after this call, never before.
     */
    public void setSpinnerAdapter(String[] list, Spinner mSpinner) {
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    /**
     * The layout is chosen by viewType, but which types are recognised depends on the current
     * state. In INITIAL, for example, any type other than header or From gets the action button
     * layout. Each new holder is also stored in its field, replacing the previous holder of that
     * kind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder = null;

        if(quickviewState == QUICKVIEW_STATE.INITIAL) {
            if (viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.layout_header_timesheet_new, viewGroup, false);
                holderHeader = new TimesheetViewHeaderViewHolder(itemView,mContext, this);
                holder = holderHeader;
            }
            else if (viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.timesheet_edit_card_view_time, viewGroup, false);
                holder = new EditTimesheetTimeViewHolder(itemView, mContext, viewType, tse, wrd, this, this);
                if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)
                    holderFrom = (EditTimesheetTimeViewHolder)holder;
            }
            else {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.quickview_card_view_actionbutton, viewGroup, false);
                holderActionButton = new QuickviewActionButtonViewHolder(itemView, mContext, wrd, quickviewState, this);
                holder = holderActionButton;
            }
        }
        else if(quickviewState == QUICKVIEW_STATE.STARTED) {
            if (viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.layout_header_timesheet_new, viewGroup, false);
                holderHeader = new TimesheetViewHeaderViewHolder(itemView,mContext, this);
                holder = holderHeader;
            }
            else if ((viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO)) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.timesheet_edit_card_view_time, viewGroup, false);
                holder = new EditTimesheetTimeViewHolder(itemView, mContext, viewType, tse, wrd, this, this);
                if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)
                    holderFrom = (EditTimesheetTimeViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME)
                    holderTime = (EditTimesheetTimeViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO)
                    holderTo = (EditTimesheetTimeViewHolder)holder;
            }
            else {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.quickview_card_view_actionbutton, viewGroup, false);
                holderActionButton = new QuickviewActionButtonViewHolder(itemView, mContext, wrd, quickviewState, this);
                holder = holderActionButton;
            }
        }
        else {
            if (viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_HEADER) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.layout_header_timesheet_new, viewGroup, false);
                holderHeader = new TimesheetViewHeaderViewHolder(itemView,mContext, this);
                holder = holderHeader;
            }
            else if ((viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO)) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.timesheet_edit_card_view_time, viewGroup, false);
                holder = new EditTimesheetTimeViewHolder(itemView, mContext, viewType, tse, wrd, this, this);
                if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)
                    holderFrom = (EditTimesheetTimeViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME)
                    holderTime = (EditTimesheetTimeViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO)
                    holderTo = (EditTimesheetTimeViewHolder)holder;
            }
            else if ((viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_CLIENT)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_PROJECT)||(viewType==QUICKVIEW_VIEWHOLDER_TYPE.TYPE_WORKCODE)) {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.timesheet_edit_card_view_spinner, viewGroup, false);
                // Only the client spinner gets this adapter as its callback; project and workcode
                // spinners get null. As a result, only a client change reaches clientSelected.
                holder = new EditTimesheetSpinnerViewHolder(itemView, mContext, viewType, tse, tseRef, wrd, (viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_CLIENT) ? this : null);
                if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_PROJECT)
                    holderProject = (EditTimesheetSpinnerViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_CLIENT)
                    holderClient = (EditTimesheetSpinnerViewHolder)holder;
                else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_WORKCODE)
                    holderWorkcode = (EditTimesheetSpinnerViewHolder)holder;
            }
            else if(viewType == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TXT) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.timesheet_edit_card_view_text, viewGroup, false);
                holderTxt = new EditTimesheetTextViewHolder(itemView, mContext, wrd, tse);
                holder = holderTxt;
            }
            else {
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.quickview_card_view_actionbutton, viewGroup, false);
                holderActionButton = new QuickviewActionButtonViewHolder(itemView, mContext, wrd, quickviewState, this);
                holder = holderActionButton;
            }
        }
        return holder;
    }


    /**
     * Called back by the header holder. The picker's result comes back through dateSelected.
     */
    public void headerSelected()
    {
        DateDialogManager.showDateSelectorFragment(
                mContext, ((FragmentActivity) mContext).getSupportFragmentManager(), this, date);
    }

    // DatePickerFragmentCallback
    public void dateSelected(Date date) {
        // Updates the header directly instead of notifying the list. This relies on holderHeader
        // already existing, which is the case once the header row has been shown.
        this.date = date;
        holderHeader.vHeader.setText(DateManager.formatDateWithDayOfWeekLong(mContext, this.date));

        // Forward event to parent
        if(datePickerFragmentCallback != null)
            datePickerFragmentCallback.dateSelected(date);
    }

    // EditTimesheetEntryClientCallback ------------------------
    public void clientSelected(int clientPos, boolean activateSpinner) {
        // Does nothing until a project row exists, which happens only in the 9-row state. The
        // project list is rebuilt from the client at clientPos, which indexes wrd.wbd.clients.
        if(holderProject != null) {
            String[] aPrj;
            // Only when activateSpinner is true is the project spinner made visible.
            if(activateSpinner)
                holderProject.showSpinner();

            aPrj = new String[wrd.wbd.clients.get(clientPos).projects.size()];
            for (int j = 0; j < wrd.wbd.clients.get(clientPos).projects.size(); j++)
                aPrj[j] = wrd.wbd.clients.get(clientPos).projects.get(j).project;
            // A client with no projects gets a one-item placeholder list, and the entry's project
            // is cleared. Only in this case does this method change tse.
            if (aPrj.length == 0) {
                holderProject.setText("<Add a project first>");
                aPrj = new String[1];
                aPrj[0] = "<Add a project first>";
                tse.project = "";
                tse.projectId = -1;
            }

            setSpinnerAdapter(aPrj, holderProject.mSpinner);
            // Position 0 always exists at this point, because an empty list has just been replaced
            // by the placeholder. For example, projects [A, B] leave the text showing A.
            holderProject.setText(holderProject.mSpinner.getItemAtPosition(0).toString());
        }
    }


    // Time change --------------------------------------------------
    public void newTimeSelected(int id, Date time) {

        // id is the view type of the time row that picked the new time. Changing From or To
        // recomputes the work time. Changing the work time recomputes the end. All time rows are
        // refreshed afterwards.
        if(id == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {   // From
            tse.startTime = time;
            if(tse.endTime != null)
                calcWorkTime();
        }
        else if(id == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME) {   // Work Time
            tse.workTime = time;
            // calcEndTime calls tse.endTime.before(...), so it needs a non-null end.
            if(tse.endTime != null)
                calcEndTime();
        }
        else if(id == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO) {   // To
            tse.endTime = time;
            if(tse.endTime != null)
                calcWorkTime();
        }
        reloadTse();
    }

    // Reload time --------------------------------------------------
    private void reloadTse() {
        // Every state places the From row at position 1, so holderFrom is expected to be set
        // whenever a time row calls back. The other two rows exist only after STARTED.
        holderFrom.reloadTse();
        if(holderTime != null)
            holderTime.reloadTse();
        if(holderTo != null)
            holderTo.reloadTse();
    }

    // Calculate end time --------------------------------------------------
    public void calcEndTime() {
        // The check uses the end time as it is before recomputing. If the end is earlier than the
        // start, only the work time is cleared, to null. On a ParseException the end time is left
        // unchanged.
        if(tse.endTime.before(tse.startTime)) {
            tse.workTime = null;
        }
        else {
            Date dZero;
            try {
                dZero = DateManager.parseDateTimeSql(
                        DateManager.formatDateSql(tse.startTime) + " " +
                                mContext.getString(R.string.lbl_zero_hour_minute_second));
                // The duration is workTime minus dZero, the start date joined with the
                // lbl_zero_hour_minute_second time string. For instance, with dZero at 00:00:00
                // and workTime at 01:30:00 on the same date, dif is 90 minutes, and a start at
                // 08:00 gives an end of 09:30.
                long dif = tse.workTime.getTime() - dZero.getTime();
                long newEnd = tse.startTime.getTime() + dif;
                tse.endTime = new Date(newEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Calculate work time --------------------------------------------------
    public void calcWorkTime() {
        // Keeps the end's time of day but moves it to the start's date. If that is earlier than
        // the start, it rolls one day forward, so the end always lands within 24 hours after the
        // start. The difference is then written as HH:mm:ss and parsed onto the start's date, in
        // the same encoding that calcEndTime reads back.
        Calendar c1 = new GregorianCalendar();
        c1.setTime(tse.startTime);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(tse.endTime);

        c2.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));
        c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
        c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
        Date dTmp = c2.getTime();

        // For example, a start of 22:15:00 and an end clock of 01:45:30 give dTmp at 01:45:30 on
        // the start's date. That is earlier than the start, so the end moves to the next day and
        // the difference is 3 h 30 min 30 s.
        if(dTmp.before(tse.startTime)) {
            Calendar c = new GregorianCalendar();
            c.setTime(dTmp);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tse.endTime = c.getTime();

            long difference = tse.endTime.getTime() - tse.startTime.getTime();
            // Each unit is reduced to its range (hours modulo 24, minutes and seconds modulo 60)
            // and padded to two digits when it is 9 or less. The example above becomes "03:30:30".
            String workTime = (TimeUnit.MILLISECONDS.toHours(difference) % 24 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toHours(difference) % 24)
                    + ":" + (TimeUnit.MILLISECONDS.toMinutes(difference) % 60 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toMinutes(difference) % 60)
                    + ":" + (TimeUnit.MILLISECONDS.toSeconds(difference) % 60 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toSeconds(difference) % 60);

            try {
                // The start date plus the duration as a time of day becomes the stored workTime. A
                // ParseException leaves the previous workTime in place.
                tse.workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(tse.startTime) + " " + workTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // Here the end falls on the start's date at or after the start, so the difference is
            // below one day and the hours never wrap.
            tse.endTime = dTmp;
            long difference = tse.endTime.getTime() - tse.startTime.getTime();
            String workTime = (TimeUnit.MILLISECONDS.toHours(difference) % 24 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toHours(difference) % 24)
                    + ":" + (TimeUnit.MILLISECONDS.toMinutes(difference) % 60 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toMinutes(difference) % 60)
                    + ":" + (TimeUnit.MILLISECONDS.toSeconds(difference) % 60 > 9 ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toSeconds(difference) % 60);
            try {
                tse.workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(tse.startTime) + " " + workTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the state, the start and end times, the ids and the description. The work time and
     * the client, project and workcode names are not stored; setQuickviewStateObject looks the
     * names up again from the ids.
     */
    public QuickviewStateObject getQuickviewStateObject() {
        QuickviewStateObject stateObject = new QuickviewStateObject();
        stateObject.quickviewState = quickviewState;
        stateObject.start = tse.startTime;
        stateObject.end = tse.endTime;
        stateObject.client = tse.clientId;
        stateObject.project = tse.projectId;
        stateObject.workcode = tse.workcodeId;
        stateObject.startWp = tse.startWaypointId;
        stateObject.endWp = tse.endWaypointId;
        stateObject.desc = tse.description;
        return stateObject;
    }

    /**
     * Switching state changes the item count and view types, so notifyDataSetChanged must come
     * after the fields are updated. INITIAL replaces tse with a new entry and hands it to the row
     * holders; the fragment takes it from tse. STARTED takes the start time that the From row is
     * showing, which the tick keeps at the current clock. STOPPED takes the end from the To row.
     */
    public void quickviewStateChange(QUICKVIEW_STATE quickviewState) {
        // The state is set first, so that the layout queries triggered by notifyDataSetChanged at
        // the end already see the new row structure.
        this.quickviewState = quickviewState;

        if(this.quickviewState == QUICKVIEW_STATE.INITIAL) {
            // The new entry has only its start and end set to now. Its other fields keep whatever
            // TimesheetEntry's defaults are.
            tse = new TimesheetEntry();
            tse.startTime = new Date();
            tse.endTime = new Date();

            if(holderFrom != null)
                holderFrom.reloadWpSpinner(tse);
            if(holderTo != null)
                holderTo.reloadWpSpinner(tse);
            if(holderTime != null)
                holderTime.reloadWpSpinner(tse);
            if(holderClient != null) {
                holderClient.reloadSpinner(tse);
                holderClient.hideSpinner();
                holderClient.setText("");
            }
            if(holderProject != null) {
                holderProject.reloadSpinner(tse);
                holderProject.hideSpinner();
                holderProject.setText("");
            }
            if(holderWorkcode != null) {
                holderWorkcode.reloadSpinner(tse);
                holderWorkcode.hideSpinner();
                holderWorkcode.setText("");
            }
            if(holderTxt != null)
                holderTxt.reloadText(tse);
        }
        else if(this.quickviewState == QUICKVIEW_STATE.STARTED) {
            // Copies the start that the From row shows. If that row has never been created, the
            // start keeps its earlier value.
            if(holderFrom != null) {
                tse.startTime = holderFrom.getTime();
            }
        }
        else if(this.quickviewState == QUICKVIEW_STATE.STOPPED) {
            // Freezes the end at what the To row shows. Because the tick only runs in STARTED, the
            // end stops advancing from here on.
            if(holderTo != null) {
                tse.endTime = holderTo.getTime();
            }
        }
        // Rebinds every row under the new state. The item count can change between 3, 5 and 9 rows
        // here.
        notifyDataSetChanged();

        // holderActionButton is the action button created last, in whichever state.
        if(holderActionButton != null)
            holderActionButton.setQuickviewState(quickviewState);
    }


    /**
     * Copies the snapshot into the current tse, then switches state. If the snapshot's state is
     * INITIAL, quickviewStateChange replaces tse with a new entry, so the values copied here do
     * not last. In STARTED, the start is then taken from the From row when that row exists.
     */
    public void setQuickviewStateObject(QuickviewStateObject stateObject) {
        tse.startTime = stateObject.start;
        tse.endTime = stateObject.end;
        tse.clientId = stateObject.client;
        // If no client matches the id, tse.client keeps its previous name. The project and
        // workcode lookups below follow the same rule.
        for(int i = 0; i < wrd.wbd.clients.size(); i++) {
            if (wrd.wbd.clients.get(i).clientId == tse.clientId) {
                tse.client = wrd.wbd.clients.get(i).client;
                break;
            }
        }
        tse.projectId = stateObject.project;
        // The project name is searched only among the projects of the client that matches
        // tse.clientId. The inner break ends the project search, and the outer break ends the
        // client search.
        for(int i = 0; i < wrd.wbd.clients.size(); i++) {
            if (wrd.wbd.clients.get(i).clientId == tse.clientId) {
                for(int j = 0; j < wrd.wbd.clients.get(i).projects.size(); j++)
                    if (wrd.wbd.clients.get(i).projects.get(j).projectId == tse.projectId) {
                        tse.project = wrd.wbd.clients.get(i).projects.get(j).project;
                        break;
                    }
                break;
            }
        }
        tse.workcodeId = stateObject.workcode;
        for(int i = 0; i < wrd.wbd.workcodes.size(); i++)
            if (wrd.wbd.workcodes.get(i).workcodeId == tse.workcodeId) {
                tse.workcode = wrd.wbd.workcodes.get(i).workcode;
                break;
            }
        tse.startWaypointId = stateObject.startWp;
        tse.endWaypointId = stateObject.endWp;
        tse.description = stateObject.desc;

        quickviewStateChange(stateObject.quickviewState);

        // Reload spinners and text once the views are rebound
        Handler handler = new Handler();
        // The Handler created above posts to the looper of the thread that calls this method, so
        // the run happens on a later pass of that loop.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(holderClient != null)
                    holderClient.reloadSpinner(tse);
                if(holderProject != null)
                    holderProject.reloadSpinner(tse);
                if(holderWorkcode != null)
                    holderWorkcode.reloadSpinner(tse);
                if(holderTxt != null)
                    holderTxt.setText(tse.description);
            }
        };
        handler.post(runnable);

        // The waypoint spinners are reloaded right away, unlike the client, project, workcode and
        // text rows above.
        if(holderFrom != null) {
            holderFrom.reloadWpSpinner(tse);
        }
        if(holderTo != null) {
            holderTo.reloadWpSpinner(tse);
        }


    }

    /**
     * Passed on without a null check, so the callback given to the constructor must not be null.
     */
    public void onSave() {
        adapterCallback.onSave();
    }

    // EditTimesheetEntryCallback
    public void waypointSelected(WaypointEntry wpe, int id) {
        // Passes the selection and the row id on to the parent, and is skipped when no callback
        // was given.
        if(editTimesheetEntryCallback != null)
            editTimesheetEntryCallback.waypointSelected(wpe, id);
    }
}
