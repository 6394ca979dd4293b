package ch.melravik.android.waypointng.activities.reports.startendng;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.reports.HeaderClickListener;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.base.gui.SeparatedListAdapter;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This fragment displays the start/end report data grouped by week
 */
public class StartEndReportDataFragment
extends ListFragment
implements DatePickerFragmentCallback
{

    private WaypointRuntimeData wrd;

    private ArrayList<MinMaxEntry> vMme = null;
    private ArrayList<String[]> aEntries;
    private ArrayList<String[]> aEntries2;

    private SeparatedListAdapter adapter = null;

    private ArrayList<String> aLbl = new ArrayList<>();

    private HeaderClickListener mCallback;

    private Date mDate = Calendar.getInstance().getTime();

    private View footerView;
    private View headerView;

    /**
     * Set the report date
     */
    public void setDate(Date date) {
        mDate = date;
        setHeaderText();
    }

    /**
     * Method used to set the callback for the header click
     */
    public void setOnHeaderClickListener(HeaderClickListener callback)
    {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_footer_timesheet, null, false);
        headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_header_timesheet, null, false);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");

        // Data passed earlier through setMinMaxData wins over the "vMme" argument.
        if (vMme == null && getArguments().getSerializable("vMme") != null)
        {
            vMme = (ArrayList<MinMaxEntry>) getArguments().getSerializable("vMme");
            setMinMaxData(vMme);
        }

        // setMinMaxData may already have set an adapter. On older Android versions, a header
        // cannot be added while an adapter is attached, so the adapter is detached first.
        if (adapter == null) {
            getListView().addHeaderView(headerView);
        }
        else
        {
            setListAdapter(null);
            getListView().addHeaderView(headerView);
            setListAdapter(adapter);
        }
        setHeaderText();
        
        getListView().addFooterView(footerView, null, false);

        // The adapter is built only in setMinMaxData, so without data the list has no rows.
        setFooterText();
    }

    /**
     * Set the header text
     */
    public void setHeaderText()
    {

        if (getView() == null) return;
        TextView txt = (TextView) getView().findViewById(R.id.header_1);
        if (mDate!=null) {

            txt.setText(getString(R.string.lbl_start_end_report)+ " "+DateManager.formatDateMonthYear(getActivity(), mDate));
        }
    }

    /**
     * On click on the header or on an entry, notify the callback
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header view, which is added before the adapter.
        if (position == 0)
        {
            if (mCallback==null) return;
            mCallback.onHeaderClick();
        }
        else
        // a list entry of the adapter has been clicked
        {

            SeparatedListAdapter adapter = (SeparatedListAdapter) this.getListAdapter();

            // position - 1 skips the header view of the list
            int nArrPos = adapter.getArrPos(position-1);

            String date = vMme.get(nArrPos).sDate;

            if (mCallback != null) {
                mCallback.onItemClick(date);
            }

        }

    }

    /**
     * Get the selected date from the DateTimePicker
     */
    @Override
    public void dateSelected(Date date)
    {
    }

    /**
     * Calculate the total work time of the entries and show it in the footer.
     */
    public void setFooterText()
    {
        // Build footer text
        View v = getView();
        if (v == null) return;
        TextView txt = (TextView) v.findViewById(R.id.footer_1);
        if (txt == null) return;


        // Information about workdays and total time
        // (just the relative time; ignore weeks and months)
        String sTotal = getString(R.string.lbl_zero_hour_minute_second);


        try {

            // The sum starts at the parsed zero time. Adding through Calendar lets hours roll over
            // into the day of the month.
            Date dTot = DateManager.parseTimeSql(getString(R.string.lbl_zero_hour_minute_second));

            if (vMme != null)
            {
                for (int i=0; i<vMme.size(); i++)
                {

                    // A single unparsable sWorkTime ends the loop, and the footer then shows the
                    // zero total.
                    Date dAct = DateManager.parseTimeSql(vMme.get(i).sWorkTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dTot);

                    cal.add(Calendar.HOUR_OF_DAY, dAct.getHours());
                    cal.add(Calendar.MINUTE, dAct.getMinutes());
                    cal.add(Calendar.SECOND, dAct.getSeconds());
                    dTot = cal.getTime();
                }


                    // Build the formatted time
                    Calendar cal = Calendar.getInstance();
                cal.setTime(dTot);

                // The hours total has to care about days as well
                int nHours = cal.get(Calendar.HOUR_OF_DAY);
                // Days carried past midnight count as 24 hours each, taking the zero time as the
                // first of the month. Example: 10:00 + 9:00 + 8:00 gives day 2 at 03:00, so the
                // total is 1*24 + 3 = 27 hours.
                int nDays = cal.get(Calendar.DAY_OF_MONTH) -1;
                nHours += nDays * 24;

                // Each field is padded to two digits. Hours may run to three or more digits.
                String sTmp = (nHours<10?"0":"") +Integer.toString(nHours)+":"
                        +(cal.get(Calendar.MINUTE)<10?"0":"")+Integer.toString( cal.get(Calendar.MINUTE))+":"
                        +(cal.get(Calendar.SECOND)<10?"0":"")+ Integer.toString(cal.get(Calendar.SECOND));
                sTotal = sTmp;
            }

        } catch (ParseException e) {
            // keep the zero total if a time can't be parsed
        }

        // Each entry counts as one workday.
        int nDayCount = 0;
        if (vMme != null)
        {
            nDayCount = vMme.size();
        }

        String sFooterTxt = Integer.toString(nDayCount) + " " + getResources().getString(R.string.lbl_workdays) + ", "
                + getResources().getString(R.string.lbl_time)+": " + sTotal;
        txt.setText(sFooterTxt);

    }


    public void setMinMaxData(ArrayList<MinMaxEntry> vMme)
    {

        this.vMme = vMme;
        aEntries = new ArrayList<String[]>();
        aEntries2 = new ArrayList<String[]>();

        ArrayList<String> aTmp = new ArrayList<String>();
        ArrayList<String> aTmp2 = new ArrayList<String>();
        aLbl = new ArrayList<String>();

        // An empty string means no week section is open yet. A section closes only when the next
        // entry's week label differs, so vMme must be ordered by date for each week to form one
        // section.
        String sWeek = "";

        // vMme must not be null here.
        for (MinMaxEntry mme : vMme)
        {

            try {

                String sTmp = DateManager.formatDateWeekInYear(getActivity(), DateManager.parseDateSql(mme.sDate));

                if (!sTmp.equals(sWeek))
                {

                    if (!sWeek.equals(""))
                    {
                        //  convert list to String array:
                        String[] saTmp = new String[aTmp.size()];
                        saTmp = aTmp.toArray(saTmp);
                        aEntries.add(saTmp);

                        String[] saTmp2 = new String[aTmp2.size()];
                        saTmp2 = aTmp2.toArray(saTmp2);
                        aEntries2.add(saTmp2);
                    }

                    aTmp = new ArrayList<>();
                    aTmp2 = new ArrayList<>();
                    sWeek = sTmp;
                    // The label is added when a week opens and its arrays when it closes, so aLbl,
                    // aEntries and aEntries2 share the same index per week.
                    aLbl.add(sWeek);
                }

                aTmp.add(DateManager.formatDateWithDayOfWeek(getActivity(), DateManager.parseDateSql(mme.sDate)));
                aTmp2.add(DateManager.formatTimeSql(DateManager.parseDateTimeSql(mme.sMin)) + " - " + DateManager.formatTimeSql(DateManager.parseDateTimeSql(mme.sMax)));
            } catch (ParseException e) {
                // Both columns still get a row, which keeps the row count equal to the entry count
                // used by onListItemClick. The date column has its row already when only the times
                // failed; rows before any week get a section of their own.
                if (sWeek.equals(""))
                    aLbl.add(sWeek = getString(R.string.lbl_date_parse_exception));
                if (aTmp.size() == aTmp2.size())
                    aTmp.add(getString(R.string.lbl_date_parse_exception));
                aTmp2.add(getString(R.string.lbl_date_parse_exception));
                e.printStackTrace();
            }
        }

        // add last entries
        if (!sWeek.equals(""))
        {
            //  convert list to String array:
            String[] saTmp = new String[aTmp.size()];
            saTmp = aTmp.toArray(saTmp);
            aEntries.add(saTmp);

            String[] saTmp2 = new String[aTmp2.size()];
            saTmp2 = aTmp2.toArray(saTmp2);
            aEntries2.add(saTmp2);
        }



        // setListAdapter also works before the view exists. In that case onActivityCreated
        // re-attaches the adapter after adding the header.
        reloadAdapter();

        setFooterText();

    }


    /**
     * Reload the adapter from the data
     */
    public void reloadAdapter()
    {

        // One section per week, built from the index-aligned lists aEntries, aEntries2 and aLbl.
        adapter = new SeparatedListAdapter(getActivity());

        int i=0;
        for (String[] sa : aEntries)
        {

            // one section per week
            StartEndReportDataEntryAdapter arrAdapter = new StartEndReportDataEntryAdapter(getActivity(), R.layout.list_item, sa, aEntries2.get(i));
            adapter.addSection(getResources().getString(R.string.lbl_week) + " " + aLbl.get(i), arrAdapter);
            i++;
        }

        setListAdapter(adapter);
    }

}
