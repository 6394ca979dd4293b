/*
 * Lists work-time entries in one section per calendar week, under a clickable header with the
 * month and year of mDate and above a footer with the day count and the summed time. setMinMaxData
 * turns the entry list into parallel per-week lists of day labels, work times, week labels and
 * week totals. reloadAdapter then builds a sectioned adapter from these lists. onCreateView
 * inflates the header and footer, and onActivityCreated reads the arguments, applies any entry
 * list and attaches both views. A click on the header or on an entry goes to the registered
 * HeaderClickListener; an entry click passes the entry's date string.
 */
package ch.melravik.android.waypointng.activities.reports.worktimeng;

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

public class WorktimeReportDataFragment extends ListFragment implements DatePickerFragmentCallback {
    /**
     * Holds one array of day labels per week. It stays in step with aEntries2 (work time strings),
     * aLbl (week labels) and aLbl2 (week totals), so index i means the same week in all four.
     */
    ArrayList<String[]> aEntries;
    ArrayList<String[]> aEntries2;
    ArrayList<MinMaxEntry> vMme = null;
    SeparatedListAdapter adapter = null;
    ArrayList<String> aLbl = new ArrayList<String>();
    ArrayList<String> aLbl2 = new ArrayList<String>();
    View footerView;
    View headerView;
    /**
     * Defaults to the current time, so the header shows the current month until setDate is called.
     */
    Date mDate =  Calendar.getInstance().getTime();
    HeaderClickListener mCallback;
    WaypointRuntimeData wrd;
    /**
     * Updates the header only if the view exists; otherwise onActivityCreated applies the date
     * through setHeaderText.
     */
    public void setDate(Date date) {
        this.mDate = date;
        setHeaderText();
    }

    public void setOnHeaderClickListener(HeaderClickListener listener)    {
        mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header and footer are inflated without a parent, so they can be given to the list view
        // in onActivityCreated once it exists.
        footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_footer_timesheet, null, false);
        headerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_header_timesheet, null, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // wrd is read before setMinMaxData runs, because reloadAdapter reads wrd.wsp to decide
        // whether week totals are shown.
        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");
        // An entry list already set through setMinMaxData takes precedence over the one in the
        // arguments.
        if(vMme == null && getArguments().getSerializable("vMme") != null) {
            vMme = (ArrayList<MinMaxEntry>) getArguments().getSerializable("vMme");
            setMinMaxData(vMme);
        }

        // The adapter is removed and set again around addHeaderView, because on older Android
        // versions a ListView accepts a header only while no adapter is set.
        if(adapter != null) {
            setListAdapter(null);
            getListView().addHeaderView(headerView);
            setListAdapter(adapter);
        } else
            getListView().addHeaderView(headerView);
        setHeaderText();
        // The footer is added with isSelectable false, so it does not take part in list clicks.
        getListView().addFooterView(footerView, null, false);
        setFooterText();
    }

    public void setHeaderText() {
        View v = getView();
        if(v != null) {
            TextView txt = (TextView) v.findViewById(R.id.header_1);
            if(mDate != null) {
                txt.setText(getString(R.string.lbl_worktime_report) + " " + DateManager.formatDateMonthYear(getActivity(), mDate));
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header view added in onActivityCreated. Other positions are shifted
        // down by one to give an adapter position, which getArrPos maps to an index into vMme.
        if(position == 0) {
            if(mCallback != null) {
                mCallback.onHeaderClick();
            }
        } else {
            int nArrPos = ((SeparatedListAdapter)getListAdapter()).getArrPos(position - 1);
            String date = vMme.get(nArrPos).sDate;
            if(mCallback != null) {
                mCallback.onItemClick(date);
            }
        }
    }

    @Override
    public void dateSelected(Date date) {

    }

    public void setFooterText() {
        String sFooterTxt = "";
        View v = getView();
        if(v != null) {
            TextView txt = (TextView) v.findViewById(R.id.footer_1);
            if(txt != null) {
                // This resource text stays as the total when vMme is null or a time fails to
                // parse.
                String sTotal = getString(R.string.lbl_zero_hour_minute_second);
                try {
                    Date dTot = DateManager.parseTimeSql(sTotal);
                    if (vMme != null) {
                        for (int i = 0; i < vMme.size(); i++) {
                            Date dAct = DateManager.parseTimeSql(vMme.get(i).sWorkTime);
                            // Each time is added field by field to a Calendar, so minutes and
                            // hours carry over into the next day instead of being cut off.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dTot);
                            cal.add(Calendar.HOUR_OF_DAY, dAct.getHours());
                            cal.add(Calendar.MINUTE, dAct.getMinutes());
                            cal.add(Calendar.SECOND, dAct.getSeconds());
                            dTot = cal.getTime();
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dTot);
                        int nHours = cal.get(Calendar.HOUR_OF_DAY);
                        // Each day past the first counts as 24 hours. For example, a sum that
                        // reaches day 2 at 02:15 gives 2 + 1 × 24 = 26 hours, shown as 26:15:00.
                        int nDays = cal.get(Calendar.DAY_OF_MONTH) - 1;
                        nHours += nDays * 24;

                        // Each part below 10 gets a leading zero; hours of 100 or more simply
                        // print wider.
                        String sTmp = (nHours < 10 ? "0" : "") + Integer.toString(nHours) + ":" +
                                (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + Integer.toString(cal.get(Calendar.MINUTE)) + ":" +
                                (cal.get(Calendar.SECOND) < 10 ? "0" : "") + Integer.toString(cal.get(Calendar.SECOND));
                        sTotal = sTmp;
                    }
                } catch (ParseException ePex) {
                }
                int nDayCount = 0;
                if (vMme != null) {
                    // The day count is the number of entries, or 0 when there is no list.
                    nDayCount = vMme.size();
                }
                sFooterTxt = Integer.toString(nDayCount) + " " + getResources().getString(R.string.lbl_workdays) + ", " + getResources().getString(R.string.lbl_time) + ": " + sTotal;
                txt.setText(sFooterTxt);
            }
        }
    }

    /**
     * Entries join one section only while their week label matches the previous entry's label. A
     * week's entries must therefore be adjacent in vMme; a label seen again later opens a new
     * section.
     */
    public void setMinMaxData(ArrayList<MinMaxEntry> vMme) {
        this.vMme = vMme;
        aEntries = new ArrayList<String[]>();
        aEntries2 = new ArrayList<String[]>();
        ArrayList<String> aTmp = new ArrayList<String>();
        ArrayList<String> aTmp2 = new ArrayList<String>();
        aLbl = new ArrayList<String>();
        aLbl2 = new ArrayList<String>();
        String sWeek = "";
        try {
            // dTot holds the running work time of the open week and is reset whenever a new week
            // starts.
            Date dTot = DateManager.parseTimeSql(getString(R.string.lbl_zero_hour_minute_second));
            for (int i = 0; i < vMme.size(); i++) {
                MinMaxEntry mme = vMme.get(i);
                String sTmp = DateManager.formatDateWeekInYear(getActivity(), DateManager.parseDateSql(mme.sDate));
                boolean bNewWeek = false;
                // A changed label closes the open week by storing its lists, except for the first
                // week. It then starts new lists and appends the new label with a placeholder
                // total.
                if (!sTmp.equals(sWeek)) {
                    if (!sWeek.equals("")) {
                        String[] saTmp = new String[aTmp.size()];
                        saTmp = aTmp.toArray(saTmp);
                        aEntries.add(saTmp);
                        String[] saTmp2 = new String[aTmp2.size()];
                        saTmp2 = aTmp2.toArray(saTmp2);
                        aEntries2.add(saTmp2);
                        bNewWeek = true;
                    }
                    aTmp = new ArrayList<String>();
                    aTmp2 = new ArrayList<String>();
                    sWeek = sTmp;
                    aLbl.add(sWeek);
                    aLbl2.add("test: ");

                    // When a week has just closed, its total replaces the placeholder at size - 2,
                    // because the new week's placeholder is already at size - 1. For example, when
                    // week B starts after A, A's total goes into index 0. dTot is reset only after
                    // this.
                    if (bNewWeek && aLbl2.size() > 1) {
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(dTot);
                        int nHours = cal2.get(Calendar.HOUR_OF_DAY);
                        // Same conversion as in setFooterText: each day past the first adds 24
                        // hours.
                        int nDays = cal2.get(Calendar.DAY_OF_MONTH) - 1;
                        nHours += nDays * 24;
                        String sTmp2 = (nHours < 10 ? "0" : "") + Integer.toString(nHours) + ":" +
                                (cal2.get(Calendar.MINUTE) < 10 ? "0" : "") + Integer.toString(cal2.get(Calendar.MINUTE)) + ":" +
                                (cal2.get(Calendar.SECOND) < 10 ? "0" : "") + Integer.toString(cal2.get(Calendar.SECOND));
                        aLbl2.set(aLbl2.size() - 2, "(" + sTmp2 + ")");
                    }

                    dTot = DateManager.parseTimeSql(getString(R.string.lbl_zero_hour_minute_second));
                }
                Date dAct = DateManager.parseTimeSql(mme.sWorkTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dTot);
                cal.add(Calendar.HOUR_OF_DAY, dAct.getHours());
                cal.add(Calendar.MINUTE, dAct.getMinutes());
                cal.add(Calendar.SECOND, dAct.getSeconds());
                dTot = cal.getTime();

                aTmp.add(DateManager.formatDateWithDayOfWeek(getActivity(), DateManager.parseDateSql(mme.sDate)));
                aTmp2.add(mme.sWorkTime);
            }

            // The last week is never followed by a new label, so its total is written into the
            // final slot here. With an empty list there is no slot and nothing is written.
            if (aLbl2.size() > 0) {
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(dTot);
                int nHours = cal2.get(Calendar.HOUR_OF_DAY);
                int nDays = cal2.get(Calendar.DAY_OF_MONTH) - 1;
                nHours += nDays * 24;
                String sTmp2 = (nHours < 10 ? "0" : "") + Integer.toString(nHours) + ":" +
                        (cal2.get(Calendar.MINUTE) < 10 ? "0" : "") + Integer.toString(cal2.get(Calendar.MINUTE)) + ":" +
                        (cal2.get(Calendar.SECOND) < 10 ? "0" : "") + Integer.toString(cal2.get(Calendar.SECOND));
                aLbl2.set(aLbl2.size() - 1, "(" + sTmp2 + ")");
            }
        } catch (ParseException ePex) {
            // On a parse failure the message is added to the open week's lists, which the flush
            // below stores if a week had been started.
            aTmp.add(getString(R.string.lbl_date_parse_exception));
            aTmp2.add(getString(R.string.lbl_date_parse_exception));
            ePex.printStackTrace();
        }
        // Stores the last open week, which the loop never closes. This is skipped when no week was
        // started, for example on an empty list.
        if (!sWeek.equals("")) {
            String[] saTmp = new String[aTmp.size()];
            saTmp = aTmp.toArray(saTmp);
            aEntries.add(saTmp);
            String[] saTmp2 = new String[aTmp2.size()];
            saTmp2 = aTmp2.toArray(saTmp2);
            aEntries2.add(saTmp2);
        }
        reloadAdapter();
        setFooterText();
    }

    public void reloadAdapter() {
        adapter = new SeparatedListAdapter(getActivity());
        int i = 0;
        for (String[] sa : aEntries) {
            // aEntries2, aLbl and aLbl2 are read with the same i, which relies on setMinMaxData
            // having kept the four lists in step.
            WorktimeReportDataEntryAdapter arrAdapter = new WorktimeReportDataEntryAdapter(getActivity(), R.layout.list_item, sa, aEntries2.get(i));
            // The week total is appended to the section title only when the settings enable it.
            adapter.addSection(getResources().getString(R.string.lbl_week) + " " + aLbl.get(i) + (wrd.wsp.isShowWeekTotal() ? " " + aLbl2.get(i) : ""), arrAdapter);
            i++;
        }
        setListAdapter(adapter);

    }
}
