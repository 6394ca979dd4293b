/*
 * Drives a fixed list of eight rows for editing one timesheet entry: a date header, start, work
 * and end times, client, project and workcode spinners, and a description. Every row is bound from
 * the working entry tse, which is also handed to the view holders, while tseRef keeps the values
 * that check4Change compares against. The view holders report back through the callback interfaces
 * this class implements. Time changes are written into tse, the other times are recalculated, and
 * all three time rows are reloaded. onCreateViewHolder stores the holder references that
 * updateWaypoint, reloadTse, clientSelected and dateSelected use, so those rows must be created
 * before these methods run.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetSpinnerViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetTextViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.edit.viewholder.EditTimesheetTimeViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.view.TimePickerSecondsCallback;
import ch.melravik.android.waypointng.activities.timesheet.view.viewholder.TimesheetViewHeaderViewHolder;
import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;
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
 * Implements the client, date, time and entry callbacks so that its own view holders and the date
 * dialog can report changes back to it.
 */
public class EditTimesheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditTimesheetEntryClientCallback, DatePickerFragmentCallback, TimePickerSecondsCallback, EditTimesheetEntryCallback {
    // Context
    private Context mContext;

    // Work data
    private WaypointRuntimeData wrd;
    private TimesheetEntry tse;
    /**
     * Compared field by field against tse in check4Change; tse is modified in place, so tseRef
     * holds the values to compare against.
     */
    private TimesheetEntry tseRef;  // Store for finding out changes

    // View Holders
    EditTimesheetTimeViewHolder holderFrom;
    /**
     * Time holders are assigned in onCreateViewHolder by view type and stay null until their rows
     * have been created.
     */
    EditTimesheetTimeViewHolder holderTime;
    EditTimesheetTimeViewHolder holderTo;
    /**
     * Kept so that clientSelected can refill the project spinner when the client changes.
     */
    EditTimesheetSpinnerViewHolder holderProject;
    TimesheetViewHeaderViewHolder holderHeader;

    // Datas
    private Date date;

    // Callbacks
    private DatePickerFragmentCallback datePickerFragmentCallback;
    /**
     * Used by waypointSelected without a null check, so it must be supplied.
     */
    private EditTimesheetEntryCallback editTimesheetEntryCallback;

    public EditTimesheetAdapter(Context context, WaypointRuntimeData wrd,TimesheetEntry tse, TimesheetEntry tseRef, Date date,
                                DatePickerFragmentCallback datePickerFragmentCallback,
                                EditTimesheetEntryCallback editTimesheetEntryCallback) {
        this.mContext = context;
        this.wrd = wrd;
        this.tse = tse;
        this.tseRef = tseRef;
        this.date = date;
        this.datePickerFragmentCallback = datePickerFragmentCallback;
        this.editTimesheetEntryCallback = editTimesheetEntryCallback;
    }

    /**
     * Delegates to the start-time row, so it only works after holderFrom has been created.
     */
    public void updateWaypoint() {
        holderFrom.updateWaypoint();
    }

    public boolean check4Change() {
        // Returns true as soon as any tracked field differs. tseRef's description and its time and
        // date fields are called with equals, so they must be non-null, while tse's may be null.
        return !tseRef.description.equals(tse.description)
                || !(tseRef.clientId == tse.clientId)
                || !(tseRef.projectId == tse.projectId)
                || !(tseRef.workcodeId == tse.workcodeId)
                || !(tseRef.startWaypointId == tse.startWaypointId)
                || !(tseRef.endWaypointId == tse.endWaypointId)
                || !tseRef.startTime.equals(tse.startTime)
                || !tseRef.endTime.equals(tse.endTime)
                || !tseRef.workTime.equals(tse.workTime)
                || !tseRef.workdate.equals(tse.workdate);
    }

    @Override
    public int getItemViewType(int position) {
        // With offset 0, positions map directly to row types; this order must match the position
        // cases in onBindViewHolder.
        int offset = 0;
        if (position == (offset + 0)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_HEADER;
        } else if (position == (offset + 1)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM;
        } else if (position == (offset + 2)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME;
        } else if (position == (offset + 3)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO;
        } else if (position == (offset + 4)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT;
        } else if (position == (offset + 5)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT;
        } else if (position == (offset + 6)) {
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE;
        } else {
            // Position 7, and any higher position, becomes the description text row.
            return EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TXT;
        }
    }

    @Override
    public int getItemCount() {
        int offset = 0;
        // Eight rows, positions 0 to 7, which matches the cases handled in getItemViewType and
        // onBindViewHolder.
        return 8 + offset;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, int position) {
        // Switches on position rather than view type and casts to the holder class that
        // onCreateViewHolder builds for that position's type.
        switch (position) {
            case 0:
                // Header
                 ((TimesheetViewHeaderViewHolder )contactViewHolder).vHeader.setText(DateManager.formatDateWithDayOfWeekLong(mContext, date));
                break;

            case 1:
                // Start time
                ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.startTime, true); // Description
                // Labels are only written when descriptions are enabled; otherwise the layout's
                // default text stays.
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_from));
                ((EditTimesheetTimeViewHolder) contactViewHolder).vDescWP.setText(mContext.getString(R.string.lbl_start_waypoint));
                ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.start_w);
                break;

            case 2:
                // Work time
                ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.workTime, true); // Description
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_time));
                ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.waypoint_w);
                break;

            case 3:
                // end time
                ((EditTimesheetTimeViewHolder) contactViewHolder).setTime(tse.endTime, true); // Description
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetTimeViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_to));
                ((EditTimesheetTimeViewHolder) contactViewHolder).vDescWP.setText(mContext.getString(R.string.lbl_end_waypoint));
                ((EditTimesheetTimeViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.stop_w);
                break;

            case 4: {
                // Client
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetSpinnerViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_client));
                ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.people_w);
                // Names are copied in list order, so spinner index j equals the index in
                // wrd.wbd.clients; clientSelected relies on this when it receives a position.
                String aClients[] = new String[wrd.wbd.clients.size()];
                int j;
                for (j = 0; j < wrd.wbd.clients.size(); j++) {
                    aClients[j] = wrd.wbd.clients.get(j).client;
                }
                setSpinnerAdapter(aClients, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                // A clientId of -1 means no client is chosen, so the spinner keeps the adapter's
                // first item.
                if (tse != null && tse.clientId != -1) {
                    // select the client position
                    for (j = 0; j < wrd.wbd.clients.size(); j++) {
                        // Selects the first client whose id matches; if none matches, the
                        // selection is left unchanged.
                        if (wrd.wbd.clients.get(j).clientId == tse.clientId) {
                            ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner.setSelection(j);
                            break;
                        }
                    }
                }

                ((EditTimesheetSpinnerViewHolder) contactViewHolder).setText(tse != null ? tse.client : "");
                break;
            }

            case 5: {
                // Project
                ((EditTimesheetSpinnerViewHolder) contactViewHolder).setText(tse != null ? tse.project : "");
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetSpinnerViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_project));
                ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.prj_w);
                String aPrj[];
                // Without a client there is no project list, so the spinner shows a single
                // placeholder item.
                if (tse == null || tse.clientId == -1) {
                    aPrj = new String[]{"Select client first"};
                    setSpinnerAdapter(aPrj, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                } else {
                    // get client position
                    int clientPos = -1;
                    int projectPos = -1;
                    int j;
                    // Looks up the client by id, fills the spinner with that client's project
                    // names and records where tse.projectId sits. If no client matches, the
                    // spinner's adapter is not replaced.
                    for (j = 0; j < wrd.wbd.clients.size(); j++) {
                        if (wrd.wbd.clients.get(j).clientId == tse.clientId) {
                            clientPos = j;
                            aPrj = new String[wrd.wbd.clients.get(clientPos).projects.size()];
                            for (int y = 0; y < wrd.wbd.clients.get(clientPos).projects.size(); y++) {
                                aPrj[y] = wrd.wbd.clients.get(clientPos).projects.get(y).project;
                                // The loop does not break, so if two projects share the id, the
                                // later index wins.
                                if (wrd.wbd.clients.get(clientPos).projects.get(y).projectId == tse.projectId) {
                                    projectPos = y;
                                }
                            }
                            setSpinnerAdapter(aPrj, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                            break;
                        }
                    }
                    // The project is only selected when tse has a project and it was found in this
                    // client's list.
                    if (!(tse.projectId == -1 || projectPos == -1)) {
                        ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner.setSelection(projectPos);
                    }
                }
                break;
            }

            case 6: {
                // Workcode
                if (wrd.wsp.isShowDescriptions()) ((EditTimesheetSpinnerViewHolder) contactViewHolder).vDesc.setText(mContext.getString(R.string.lbl_workcode));
                ((EditTimesheetSpinnerViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.qr_w);
                // Same pattern as the client row: index j in the spinner equals index j in
                // wrd.wbd.workcodes.
                String aWorkcodes[] = new String[wrd.wbd.workcodes.size()];
                int j;
                for (j = 0; j < wrd.wbd.workcodes.size(); j++) {
                    aWorkcodes[j] = wrd.wbd.workcodes.get(j).workcode;
                }
                setSpinnerAdapter(aWorkcodes, ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner);
                if (tse != null && tse.workcodeId != -1) {
                    // select the workcode position
                    for (j = 0; j < wrd.wbd.workcodes.size(); j++) {
                        if (wrd.wbd.workcodes.get(j).workcodeId == tse.workcodeId) {
                            ((EditTimesheetSpinnerViewHolder) contactViewHolder).mSpinner.setSelection(j);
                            break;
                        }
                    }
                }
                ((EditTimesheetSpinnerViewHolder) contactViewHolder).setText(tse != null ? tse.workcode : "");
                break;
            }

            case 7:
                // Description
                ((EditTimesheetTextViewHolder) contactViewHolder).setText(tse != null ? tse.description : "");
                ((EditTimesheetTextViewHolder) contactViewHolder).vImg.setImageResource(R.drawable.notebook_w);
                break;

        }
    }


    // Set spinner data (content) from array
    public void setSpinnerAdapter(String[] list, Spinner mSpinner) {
        // spinner content
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
        // Each call creates a new adapter, which replaces the spinner's items and its current
        // selection.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    // RecyclerView stuff
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder contactViewHolder;

        // A holder is created per view type; the header, project and time holders are also stored
        // in fields for later callbacks.
        if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_HEADER) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_header_timesheet_new, viewGroup, false);
            this.holderHeader = new TimesheetViewHeaderViewHolder(itemView,mContext,this);
            contactViewHolder = this.holderHeader;
        } else {
            if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME || viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM || viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.timesheet_edit_card_view_time, viewGroup, false);
                // All three time rows share the same tse and get this adapter for both callback
                // parameters, which is how newTimeSelected and waypointSelected are reached.
                contactViewHolder = new EditTimesheetTimeViewHolder(itemView, mContext, viewType, tse,
                        wrd, this, this );

                if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) holderFrom = (EditTimesheetTimeViewHolder) contactViewHolder;
                if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME) holderTime = (EditTimesheetTimeViewHolder) contactViewHolder;
                if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) holderTo = (EditTimesheetTimeViewHolder) contactViewHolder;

            } else if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT || viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_WORKCODE || viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.timesheet_edit_card_view_spinner, viewGroup, false);
                // Only the client row gets this adapter as its client callback; the project and
                // workcode rows get null, so only a client change reaches clientSelected.
                contactViewHolder = new EditTimesheetSpinnerViewHolder(itemView, mContext, viewType, tse, tseRef, wrd,
                        viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_CLIENT ? this : null);
                if (viewType == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_PROJECT) holderProject = (EditTimesheetSpinnerViewHolder) contactViewHolder;
            } else {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.timesheet_edit_card_view_text, viewGroup, false);
                // The text row gets the shared tse.
                contactViewHolder = new EditTimesheetTextViewHolder(itemView, mContext, wrd, tse);
            }
        }
        return contactViewHolder;
    }

    public void headerSelected() {
        // Casts mContext to FragmentActivity, so the adapter must be built with an activity
        // context. The chosen date comes back through dateSelected.
        DateDialogManager.showDateSelectorFragment(mContext, ((FragmentActivity) mContext).getSupportFragmentManager(), this, date);
    }

    // Report date selected
    @Override
    public void dateSelected(Date date) {
        // Updates the header view directly instead of rebinding, so holderHeader must already
        // exist. The date is then forwarded to the outer callback if one was given.
        this.date = date;
        holderHeader.vHeader.setText(DateManager.formatDateWithDayOfWeekLong(mContext, this.date));
        if (datePickerFragmentCallback != null) {
            datePickerFragmentCallback.dateSelected(date);
        }
    }

    // Called when a client is selected
    @Override
    public void clientSelected(int position, boolean showSpinner) {
        // Does nothing until the project row exists. position indexes wrd.wbd.clients in the order
        // the client spinner was filled.
        if (holderProject != null) {
            if (showSpinner) {
                holderProject.showSpinner();
            }
            String aPrj[];
            int j;
            aPrj = new String[wrd.wbd.clients.get(position).projects.size()];
            for (j = 0; j < wrd.wbd.clients.get(position).projects.size(); j++) {
                aPrj[j] = wrd.wbd.clients.get(position).projects.get(j).project;
            }
            // A client without projects gets a placeholder item, and tse's project is cleared to
            // the -1 / empty state that the project row treats as unset.
            if (aPrj.length == 0) {
                holderProject.setText("<Add a project first>");
                aPrj = new String[]{"<Add a project first>"};
                tse.project = "";
                tse.projectId = -1;
            }
            setSpinnerAdapter(aPrj, holderProject.mSpinner);
            // Shows the spinner's first item, which is either the first project or the
            // placeholder.
            holderProject.setText(holderProject.mSpinner.getItemAtPosition(0).toString());
        }
    }

    // Called when a new time is selected
    @Override
    public void newTimeSelected(int id, Date time) {
        // Time changed - check dates
        if (id == 1) {
            // Id 1 is the start time, 2 the work duration and 3 the end time. Work time is only
            // derived when both ends are known.
            tse.startTime = time;
            if (tse.endTime != null) calcWorkTime();
        } else if (id == 2) {
            tse.workTime = time;
            // calcEndTime reads endTime (only to check its order) and workTime, so it runs only
            // when an end time already exists.
            if (tse.endTime != null) calcEndTime();
        } else if (id == 3){
            tse.endTime = time;
            if (tse.startTime != null) calcWorkTime();
        }
        // One change can alter the other two times, so all three rows are refreshed; all three
        // holders must have been created.
        reloadTse();
    }

    // Reload the time view holders
    private void reloadTse() {
        holderFrom.reloadTse();
        holderTime.reloadTse();
        holderTo.reloadTse();
    }

    // Calc end time based on start and time
    public void calcEndTime() {
        // If the old end is before the start, workTime is cleared. Otherwise the duration is
        // workTime minus midnight of the start date, added to start. For example, start 08:00 and
        // workTime 02:30 give an end of 10:30. workTime must be non-null here.
        if (tse.endTime.before(tse.startTime)) {
            // Invalidate work time
            tse.workTime = null;
        } else {
            try {
                // Midnight is built by formatting the start date and parsing it with 00:00:00
                // appended. On a ParseException only the stack trace is printed, and tse is left
                // unchanged.
                Date dZero = DateManager.parseDateTimeSql(DateManager.formatDateSql(tse.startTime) + " " + "00:00:00");
                long dif = tse.workTime.getTime() - dZero.getTime();
                long newEnd = tse.startTime.getTime() + dif;
                tse.endTime = new Date(newEnd);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Called when time modified
    public void calcWorkTime() {
        // Put the end time on the date of the start time
        Calendar c1 = new GregorianCalendar();
        c1.setTime(tse.startTime);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(tse.endTime);
        c2.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));
        c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
        c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
        Date dTmp = c2.getTime();
        // An end earlier than the start means the shift crosses midnight. For example, 23:00 to
        // 02:00 moves the end to 02:00 on the next day.
        if (dTmp.before(tse.startTime)) {
            // Add one day (e.g. 11pm > 2am)
            Calendar c = new GregorianCalendar();
            c.setTime(dTmp);
            c.add(Calendar.DAY_OF_MONTH, +1);
            tse.endTime = c.getTime();

            // difference between start and end dates
            long difference = tse.endTime.getTime() - tse.startTime.getTime();
            // Formats the gap as zero-padded hh:mm:ss using hours mod 24. In the example above,
            // the 3-hour gap gives "03:00:00". Because of the day shift, the gap is always under
            // 24 hours here.
            String workTime = (((TimeUnit.MILLISECONDS.toHours(difference) % 24) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toHours(difference) % 24) + ":" +
                    (((TimeUnit.MILLISECONDS.toMinutes(difference) % 60) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toMinutes(difference) % 60) + ":" +
                    (((TimeUnit.MILLISECONDS.toSeconds(difference) % 60) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toSeconds(difference) % 60);
            try {
                // The duration is stored as a clock time on the start date, the form that
                // calcEndTime reads back by subtracting midnight.
                tse.workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(tse.startTime) + " " + workTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Same-day case: the gap is at least zero. An end equal to the start gives "00:00:00".
            tse.endTime = dTmp;
            // difference between start and endtimes
            long difference = tse.endTime.getTime() - tse.startTime.getTime();
            String workTime = (((TimeUnit.MILLISECONDS.toHours(difference) % 24) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toHours(difference) % 24) + ":" +
                    (((TimeUnit.MILLISECONDS.toMinutes(difference) % 60) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toMinutes(difference) % 60) + ":" +
                    (((TimeUnit.MILLISECONDS.toSeconds(difference) % 60) > 9) ? "" : "0") + Long.toString(TimeUnit.MILLISECONDS.toSeconds(difference) % 60);
            try {
                tse.workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(tse.startTime) + " " + workTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Forward the selected waypoint
    @Override
    public void waypointSelected(WaypointEntry wpe, int type) {
        // Passes waypoint choices from the time rows straight to the outer callback.
        editTimesheetEntryCallback.waypointSelected(wpe, type);
    }


}
