/*
 * Shows one date's timesheet entries in a vertical list, with a footer holding their summed work
 * time. Runtime data, callbacks, date and entry list may arrive before or after onCreateView. Each
 * setter stores its value and forwards it to the adapter only once the adapter exists.
 * onCreateView then builds the adapter and replays the stored date, list and footer. The fragment
 * passes itself to the adapter as the entry holder callback and forwards itemEdit to the holder
 * callback set by the three-argument setWrd, so that method must run before the view is created
 * and before any edit.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetAdapterCallback;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewEntryViewHolderCallbackNG;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimesheetFragmentNG extends Fragment implements
                                    TimesheetAdapterCallback,
                                    TimesheetViewEntryViewHolderCallbackNG {

    private RecyclerView mRecyclerView;
    private WaypointRuntimeData wrd;
    private Date mDate;
    private ArrayList<TimesheetEntry> mVTse;
    public TimesheetAdapterNG mAdapter;
    private TimesheetAdapterCallback adapterCallback;
    private TimesheetViewEntryViewHolderCallbackNG holderCB;

    public TimesheetFragmentNG() {
    }

    /**
     * Maps the adapter's position to a list index by subtracting one, so adapter position 1 reads
     * entry 0.
     */
    public TimesheetEntry getTse() {
        return mVTse.get(getPosition()-1);
    }
    public int getPosition() {
        if (mAdapter != null)
            return mAdapter.getPosition();
        else
            return -1;
    }
    /**
     * Unlike the three-argument overload, this one also updates an adapter that already exists.
     */
    public void setWrd(WaypointRuntimeData wrd) {
        this.wrd = wrd;

        if (mAdapter != null)
            mAdapter.setWrd(wrd);
    }
    /**
     * Only stores the values; the adapter reads wrd and adapterCallback when onCreateView builds
     * it, so calling this afterwards changes the target of itemEdit but not the adapter's values.
     */
    public void setWrd(WaypointRuntimeData wrd,
                       TimesheetAdapterCallback adapterCallback,
                       TimesheetViewEntryViewHolderCallbackNG holderCB) {
        this.wrd = wrd;
        this.adapterCallback = adapterCallback;
        this.holderCB = holderCB;
    }
    public void setDate(Date date) {
        this.mDate = date;
        if (mAdapter != null)
            mAdapter.reloadDate(mDate);
    }

    /**
     * The footer total is recomputed for every new list; before the view exists the result is not
     * shown until onCreateView computes it again.
     */
    public void setVTse(ArrayList<TimesheetEntry> mVTse) {
        this.mVTse = mVTse;
        if (mAdapter != null)
            mAdapter.setVTse(this.mVTse);

        setFooterText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.content_timesheet_ng, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.timesheet_recycler_view);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Built from whatever wrd and adapterCallback hold at this point, with the fragment itself
        // as the holder callback whose itemEdit goes on to holderCB.
        mAdapter = new TimesheetAdapterNG(getActivity(), wrd, adapterCallback, this);
        mAdapter.reloadDate(mDate);

        mRecyclerView.setAdapter(mAdapter);


        if (mVTse != null) {
            mAdapter.setVTse(mVTse);
        }

        setFooterText();

        return v;
    }

    @Override
    public void headerSelected() {

    }

    @Override
    public void itemEdit(int pos) {
        holderCB.itemEdit(pos);
    }

    /**
     * Starts from midnight and adds each entry's hours, minutes and seconds through Calendar, so
     * 01:30:00 and 02:45:10 give 04:15:10. A null list or a parse failure leaves the text at
     * 00:00:00, and wrd must be set whenever the list is not null.
     */
    public void setFooterText() {
        String sTotal = "00:00:00";
        try {
            Date dTot = DateManager.parseTimeSql("00:00:00");

            if (mVTse != null) {

                // Sum up the work time of all entries
                for (int i = 0; i < mVTse.size(); i++) {
                    Date dAct = mVTse.get(i).workTime;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dTot);
                    cal.add(Calendar.HOUR_OF_DAY, dAct.getHours());
                    cal.add(Calendar.MINUTE, dAct.getMinutes());
                    cal.add(Calendar.SECOND, dAct.getSeconds());
                    dTot = cal.getTime();


                }

                sTotal = DateManager.formatTimeSql(dTot, wrd.wsp.isShowSeconds());
            }
        } catch (ParseException e) {
        }

        if (mAdapter != null)
            mAdapter.setFooterText(sTotal);
    }

}
