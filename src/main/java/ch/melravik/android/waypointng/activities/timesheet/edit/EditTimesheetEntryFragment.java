/*
 * Shows the timesheet entry editor as a vertical list whose rows come from EditTimesheetAdapter,
 * built in onCreateView from the runtime data, the entry, a reference entry and a date read from
 * the fragment arguments. The adapter and this fragment hold the same entry object, so row edits,
 * dateSelected and the checks in save all work on one state. save validates the entry, shows a
 * wait dialog and starts an AsyncUpdateTimesheetEntry. The task reports back through
 * doneUpdateTimesheetEntry or onExceptionUpdateTimesheetEntry, which either finish the activity
 * with the saved entry or report the failure. Waypoint picks from the rows go on to the callback
 * given to newInstance.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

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
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateTimesheetEntry;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateTimesheetEntryCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypoint2;
import ch.melravik.android.waypointng.lib.soap.AsyncUpdateWaypointCallback;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EditTimesheetEntryFragment extends Fragment
                                        implements
                                                   DatePickerFragmentCallback,
                                                   AsyncUpdateTimesheetEntryCallback,
                                                   AsyncUpdateWaypointCallback,
                                                   EditTimesheetEntryCallback
{
    private EditTimesheetAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Set directly by newInstance and not kept in the arguments, so a fragment the system
     * recreates has null here; waypointSelected checks for that.
     */
    public EditTimesheetEntryCallback editTimesheetEntryCallback;

    private WaypointRuntimeData wrd;
    /**
     * The entry being edited; the same reference is passed to the adapter, so changes made in the
     * rows are visible to save and the callbacks.
     */
    private TimesheetEntry      tse;
    private TimesheetEntry      tseRef;
    private Date                date;

    private AsyncUpdateTimesheetEntry aute;
    private AsyncUpdateWaypoint2      auwp;

    private ProgressDialog progressDialog;

    /**
     * True when the entry already had a server id (entryId != -1) at save time; returned to the
     * activity as the "update" extra.
     */
    private boolean bUpdate = false;

    // The offline queue is the application's; a replayed task reaches it after the editor closed.
    private WaypointApplication app;

    /**
     * Needs onCreateView to have run first, since mAdapter is only created there.
     */
    public void updateWaypoint (WaypointRuntimeData wrd)
    {
        this.wrd = wrd;
        mAdapter.updateWaypoint ();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v =  inflater.inflate (R.layout.fragment_edit_timesheet, container, false);

        mRecyclerView = (RecyclerView) v.findViewById (R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize (true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager (getContext ());
        mLayoutManager.setOrientation (LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager (mLayoutManager);

        // The assignments inside the argument list fill the fields in the same step; the keys must
        // match those written by newInstance.
        mAdapter = new EditTimesheetAdapter (getActivity (),
                                             wrd = (WaypointRuntimeData) getArguments ().getSerializable ("wrd"),
                                             tse = (TimesheetEntry) getArguments ().getSerializable ("tse"),
                                             tseRef = (TimesheetEntry) getArguments ().getSerializable ("tseRef"),
                                             date = (Date) getArguments ().getSerializable ("date"),
                                             this,
                                             this);
        mRecyclerView.setAdapter (mAdapter);
        // Kept for the task callbacks, which use the application's offline queue.
        app = (WaypointApplication) getActivity ().getApplication ();

        return v;
    }

    /**
     * Reports no change while the view, and so the adapter, does not exist yet.
     */
    public boolean check4Change ()
    {
        return mAdapter != null ? mAdapter.check4Change () : false;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
    }

    /**
     * Moves start and end to the picked day while keeping their clock times, by formatting the new
     * date with each old time and parsing the result back. The parameter hides the date field,
     * which is left as it was.
     */
    @Override
    public void dateSelected (Date date)
    {
        try {
            tse.startTime = (DateManager.parseDateTimeSql (DateManager.formatDateSql (date) + " " + DateManager.formatTimeSql (tse.startTime, true)));
            tse.endTime   = (DateManager.parseDateTimeSql (DateManager.formatDateSql (date) + " " + DateManager.formatTimeSql (tse.endTime, true)));

            // an end time before the start time means the entry ends on the next day
            if (tse.endTime.before (tse.startTime))
            {
                Calendar c = new GregorianCalendar ();
                c.setTime (tse.endTime);
                c.add (Calendar.DAY_OF_MONTH, 1);
                tse.endTime = c.getTime ();
            }

            mAdapter.notifyDataSetChanged ();
        }
        catch (ParseException e)
        {
            // A parse failure is only printed; if the end time fails, the start time has already
            // been moved.
            e.printStackTrace ();
        }
    }

    public static EditTimesheetEntryFragment newInstance (WaypointRuntimeData wrd, TimesheetEntry tse, TimesheetEntry tseRef, Date date, EditTimesheetEntryCallback editTimesheetEntryCallback)
    {
        EditTimesheetEntryFragment  fragment = new EditTimesheetEntryFragment ();

        Bundle bundle = new Bundle ();
        bundle.putSerializable ("wrd", wrd);
        bundle.putSerializable ("tse", tse);
        bundle.putSerializable ("tseRef", tseRef);
        bundle.putSerializable ("date", date);

        fragment.editTimesheetEntryCallback = editTimesheetEntryCallback;
        fragment.setArguments (bundle);

        return fragment;
    }

    /**
     * Checks run in a fixed order (end after start, then client, project, workcode, where -1 means
     * not chosen); the first failure shows its toast and nothing is sent.
     */
    public void save ()
    {
        if (tse.endTime.before (tse.startTime))
        {
            Toast.makeText (getContext (), getString (R.string.err_end_time_after_start), Toast.LENGTH_SHORT).show ();
        }
        else
        { if (tse.clientId == -1)
            {
                Toast.makeText (getContext (), getString (R.string.err_missing_client), Toast.LENGTH_SHORT).show ();
            }
        else
            { if (tse.projectId == -1)
                {
                    Toast.makeText (getContext (), getString (R.string.err_missing_project), Toast.LENGTH_SHORT).show ();
                }
            else
                { if (tse.workcodeId == -1)
                    {
                        Toast.makeText (getContext (), getString (R.string.err_missing_workcode), Toast.LENGTH_SHORT).show ();
                    }
                    else
                    {
                        // Shown before the task starts; the completion and exception callbacks
                        // close it.
                        progressDialog = ProgressDialogManager.show (getContext (), getString (R.string.msg_wait_saving));

                        if (tse.entryId != -1)
                            bUpdate = true;
                        else
                            bUpdate = false;

                        { aute = new AsyncUpdateTimesheetEntry (getActivity (), this, wrd, tse);
                            aute.execute ();
                        }
                    }
                }
            }
        }
    }

    /**
     * The task's result is compared as a string with Constants.WP_OK; on success nID from the task
     * becomes the id of the returned copy.
     */
    @Override
    public void doneUpdateTimesheetEntry (AsyncUpdateTimesheetEntry asyncObject)
    {
        // Only a result of "-1" leads to returning the entry. In that case nID holds the
        // entry's id, which is used for the returned copy.
        if (asyncObject.mResult.equals (Integer.toString (Constants.WP_OK)))
        {
            int         nID = asyncObject.nID;
            String      sClient = "";
            String      sProject = "";
            String      sWorkcode = "";

            // get the names for the ids
            for (ClientEntry ce : wrd.wbd.clients)
            {
                if (ce.clientId == tse.clientId)
                {
                    sClient = ce.client;

                    for (ProjectEntry pe : ce.projects)
                    { if (pe.projectId == tse.projectId)
                        {
                            sProject = pe.project;
                            break;
                        }
                    }
                    break;
                }
            }

            for (WorkcodeEntry we : wrd.wbd.workcodes)
            { if (we.workcodeId == tse.workcodeId)
                {
                    sWorkcode = we.workcode;
                    break;
                }
            }

            // A new entry with the looked-up names filled in and the day string taken from the
            // start time.
            TimesheetEntry tseBack = new TimesheetEntry (nID, tse.startTime, tse.endTime,
                                                        tse.workTime,
                                                        tse.description,
                                                        tse.clientId, sClient,
                                                        tse.projectId, sProject,
                                                        tse.workcodeId, sWorkcode,
                                                        tse.startWaypointId,
                                                        tse.endWaypointId,
                                                        DateManager.formatDateSql (tse.startTime));

            // getActivity () is null once the fragment is detached, so no result is set then.
            if (getActivity () != null)
            {
                Intent args = new Intent ();
                args.putExtra ("tse", tseBack);
                args.putExtra ("update", bUpdate);
                args.putExtra ("wrd", wrd);
                getActivity ().setResult (Activity.RESULT_OK, args);

                progressDialog.cancel ();

                getActivity ().finish ();
            }
        }
        else if (getActivity () != null)
        {
            // A refusal by the server (any other result) closes the wait dialog and says so; the
            // form stays open with the entry as it was entered.
            progressDialog.cancel ();
            ToastManager.showToast (getActivity (), getString (R.string.msg_saving_error));
        }

        // Runs for both success and refusal, so a queued copy of this task is dropped once a reply
        // arrives.
        app.removeOfflineTaskIfExists (asyncObject);
    }

    @Override
    public void onExceptionUpdateTimesheetEntry (AsyncUpdateTimesheetEntry asyncObject, Exception e)
    {
        // A host that cannot be resolved is treated as offline: any earlier queued copy of this
        // task is removed before the new one is added, so the task is not queued twice.
        if (e instanceof UnknownHostException)
        { // remove potentially existing offline tasks (a new one will be added)
            app.removeOfflineTaskIfExists (asyncObject);

            // add the current task
            app.getOfflineTasks ().add (asyncObject.createOfflineTask ());
        }

        // Every exception is shown to the user and closes the wait dialog; the form stays open.
        DialogManager.showDialogException (getContext (), e);

        progressDialog.cancel ();
    }

    @Override
    public void doneUpdateWaypoint ()
    {
        tse.startWaypointId = Integer.parseInt (auwp.mResult);

        aute = new AsyncUpdateTimesheetEntry (getActivity (), this, wrd, tse);
        aute.execute ();
    }

    @Override
    public void onExceptionUpdateWaypoint (Exception e)
    {
        progressDialog.cancel ();
    }

    /**
     * In the edit screen the pager adapter is this callback, which forwards the pick to the map
     * page.
     */
    @Override
    public void waypointSelected (WaypointEntry wpe, int type)
    {
        if (editTimesheetEntryCallback != null)
        {
            editTimesheetEntryCallback.waypointSelected (wpe, type);
        }
    }
}
