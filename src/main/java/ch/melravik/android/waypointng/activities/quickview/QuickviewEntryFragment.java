/*
 * Shows one timesheet entry as a list through QuickviewAdapter and saves it with an asynchronous
 * update task. newInstance packs runtime data, entry, reference entry and date into the arguments;
 * onCreateView reads them back and builds the adapter on them. State calls from the pager adapter
 * are forwarded to QuickviewAdapter, whose state and date survive recreation through the
 * instance-state bundle. save() checks the entry, shows a progress dialog and starts
 * AsyncUpdateTimesheetEntry; its callbacks either hand the stored entry, labels filled in, back to
 * the activity as RESULT_OK and finish it, or report the error and leave everything for a retry.
 */
package ch.melravik.android.waypointng.activities.quickview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryCallback;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateTimesheetEntry;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateTimesheetEntryCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QuickviewEntryFragment extends Fragment implements DatePickerFragmentCallback, AsyncUpdateTimesheetEntryCallback, QuickviewAdapterCallback
{
    /**
     * Created in onCreateView; every method that reaches into it, other than check4Change, needs
     * the view to exist first.
     */
    QuickviewAdapter            mAdapter;
    ProgressDialog progressDialog;
    /**
     * Kept so doneUpdateTimesheetEntry can read its result code and the stored entry's id.
     */
    AsyncUpdateTimesheetEntry   aute;

    RecyclerView                mRecyclerView;

    WaypointRuntimeData         wrd;
    /**
     * Entry read from the arguments and shared with the adapter; save and dateSelected work on
     * this object.
     */
    TimesheetEntry              tse;
    TimesheetEntry              tseRef;
    Date                        date;
    /**
     * Not in the arguments bundle; only newInstance sets it, so a fragment rebuilt from its
     * arguments alone has it null.
     */
    EditTimesheetEntryCallback editTimesheetEntryCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_edit_timesheet, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The assignments inside the argument list load wrd, tse, tseRef and date from the
        // arguments as the adapter receives them; this is passed for two callback roles.
        mAdapter = new QuickviewAdapter(getActivity(),
                                             wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd"),
                                             tse = (TimesheetEntry) getArguments().getSerializable("tse"),
                                             tseRef = (TimesheetEntry) getArguments().getSerializable("tseRef"),
                                             date = (Date) getArguments().getSerializable("date"),
                                             this,
                                             this,
                                             editTimesheetEntryCallback);

        mRecyclerView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Ends the adapter's once-per-second refresh; onCreateView starts a new one.
        mAdapter.mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public boolean check4Change()
    {
        // False while no view, and so no adapter, exists.
        return mAdapter != null ? mAdapter.check4Change() : false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Runs after onCreateView, so the adapter exists and these saved values replace the
            // ones it got from the arguments.
            mAdapter.quickviewState = (QUICKVIEW_STATE) savedInstanceState.getSerializable("quickviewState");
            mAdapter.date = (Date) savedInstanceState.getSerializable("date");
        }
    }

    public QUICKVIEW_STATE getQuickViewState()
    {
        return mAdapter.quickviewState;
    }

    public QuickviewStateObject getQuickviewStateObject()
    {
        return mAdapter.getQuickviewStateObject();
    }

    public void setQuickviewState(QUICKVIEW_STATE quickviewState)
    {
        mAdapter.quickviewStateChange(quickviewState);
        // INITIAL replaces the adapter's entry, which save() and dateSelected() must act on.
        tse = mAdapter.tse;
    }

    public void setQuickviewStateObject(QuickviewStateObject stateObject)
    {
        mAdapter.setQuickviewStateObject(stateObject);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the keys onActivityCreated reads back.
        outState.putSerializable("quickviewState", mAdapter.quickviewState);
        outState.putSerializable("date", mAdapter.date);
    }

    /**
     * Moves start and end to the chosen day, keeping their times; an end that then falls before
     * the start moves one day on. For example, 22:00 to 01:00 becomes 22:00 that day to 01:00 the
     * next.
     */
    @Override
    public void dateSelected(Date date)
    {
        try
        {
            tse.startTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(tse.startTime, true));
            tse.endTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(tse.endTime, true));

            if (tse.endTime.before(tse.startTime))
            {
                Calendar c = new GregorianCalendar();
                c.setTime(tse.endTime);
                c.add(Calendar.DATE, 1);
                tse.endTime = c.getTime();
            }

            // Redraws the list so the new times show.
            mAdapter.notifyDataSetChanged();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All values go into the arguments bundle as Serializable; the callback is stored on the field
     * instead.
     */
    public static QuickviewEntryFragment newInstance(
            WaypointRuntimeData wrd,
            TimesheetEntry tse,
            TimesheetEntry tseRef,
            Date date,
            EditTimesheetEntryCallback editTimesheetEntryCallback)
    {
        QuickviewEntryFragment f = new QuickviewEntryFragment();

        Bundle  b = new Bundle();
        b.putSerializable("wrd", wrd);
        b.putSerializable("tse", tse);
        b.putSerializable("tseRef", tseRef);
        b.putSerializable("date", date);

        f.editTimesheetEntryCallback = editTimesheetEntryCallback;

        f.setArguments(b);
        return f;
    }

    /**
     * Checks run in order and the first failure shows its toast and returns; -1 marks an unchosen
     * client, project or workcode. An end equal to the start passes, since before() is strict.
     */
    public void save()
    {
        // Sanity-Check
        if (tse.endTime.before(tse.startTime))
        {
            Toast.makeText(getContext(), getString(R.string.err_end_time_after_start), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tse.clientId == -1)
        {
            Toast.makeText(getContext(), getString(R.string.err_missing_client), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tse.projectId == -1)
        {
            Toast.makeText(getContext(), getString(R.string.err_missing_project), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tse.workcodeId == -1)
        {
            Toast.makeText(getContext(), getString(R.string.err_missing_workcode), Toast.LENGTH_SHORT).show();
            return;
        }

        // Save
        progressDialog = ProgressDialogManager.show(getContext(), getString(R.string.msg_wait_saving));

        // The task reports back through doneUpdateTimesheetEntry or
        // onExceptionUpdateTimesheetEntry; aute is kept for the former to read.
        aute = new AsyncUpdateTimesheetEntry(getActivity(), this, wrd, tse);
        aute.execute();
    }

    @Override
    public void doneUpdateTimesheetEntry(AsyncUpdateTimesheetEntry task)
    {
        // A fragment detached meanwhile (the activity was recreated) has no activity to return to.
        if (getActivity() == null)
            return;

        // Only "-1" means stored; otherwise the entry and state stay, so the save can be retried.
        if (!aute.mResult.equals(Integer.toString(Constants.WP_OK)))
        {
            // Closes the saving dialog before reporting the error.
            progressDialog.cancel();
            Toast.makeText(getContext(), getString(R.string.msg_saving_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Marking SAVED before finishing makes the activity's onStop clear the stored quickview
        // state.
        mAdapter.quickviewStateChange(QUICKVIEW_STATE.SAVED);

        // nID holds the id of the stored entry (mResult is the result code).
        int nID = aute.nID;

        // Get client/project/workcode label from the local copy of base data
        String sClient = "", sProject = "", sWorkcode = "";

        // The project is searched only inside the matching client; a client, project or workcode
        // with no match leaves its label empty.
        for (ClientEntry ce : wrd.wbd.clients)
        {
            if (ce.clientId == tse.clientId)
            {
                sClient = ce.client;

                for (ProjectEntry pe : ce.projects)
                {
                    if (pe.projectId == tse.projectId)
                    {
                        sProject = pe.project;
                        break;
                    }
                }

                break;
            }
        }

        for (WorkcodeEntry we : wrd.wbd.workcodes)
        {
            if (we.workcodeId == tse.workcodeId)
            {
                sWorkcode = we.workcode;
                break;
            }
        }

        // The work date is the SQL date of the start time, so an entry running past midnight is
        // filed under its start day.
        TimesheetEntry tseBack = new TimesheetEntry(nID,
                                                    tse.startTime, tse.endTime, tse.workTime,
                                                    tse.description,
                                                    tse.clientId, sClient,
                                                    tse.projectId, sProject,
                                                    tse.workcodeId, sWorkcode,
                                                    tse.startWaypointId, tse.endWaypointId,
                                                    DateManager.formatDateSql(tse.startTime));
        // Pass timesheet object back to the caller
        Intent args = new Intent();
        // The caller receives the rebuilt entry under "tse" and the runtime data under "wrd".
        args.putExtra("tse", tseBack);
        args.putExtra("wrd", wrd);
        getActivity().setResult(Activity.RESULT_OK, args);

        // Finish activity
        progressDialog.cancel();
        getActivity().finish();
    }

    @Override
    public void onExceptionUpdateTimesheetEntry(AsyncUpdateTimesheetEntry asyncObject, Exception ex)
    {
        // On failure the error is shown; the entry and state stay as they were, so the save can be
        // retried.
        DialogManager.showDialogException(getContext(), ex);
        progressDialog.cancel();
    }

    @Override
    public void onSave()
    {
        // Same path as the menu's save button: checks first, then the asynchronous save.
        save();
    }
}
