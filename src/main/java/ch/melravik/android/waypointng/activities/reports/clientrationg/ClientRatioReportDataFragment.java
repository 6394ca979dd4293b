/*
 * Shows a list of clients, each with a time value, between a header that carries the report month
 * and a footer that counts the clients. Data arrives through setTimePerClientData or, in
 * onActivityCreated, from the "vTpc" argument. It is split into two parallel string lists, and
 * reloadAdapter wraps them into one section of a SeparatedListAdapter. The header and footer views
 * are inflated in onCreateView and attached to the list in onActivityCreated, and the text setters
 * do nothing while the fragment has no view. A click on list position 0, the header, is passed to
 * the HeaderClickListener.
 */
package ch.melravik.android.waypointng.activities.reports.clientrationg;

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
import ch.melravik.android.waypointng.base.data.TimePerClientEntry;
import ch.melravik.android.waypointng.base.gui.SeparatedListAdapter;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This fragment displays the "Time per client" data
 */
public class ClientRatioReportDataFragment
        extends ListFragment
        implements DatePickerFragmentCallback
{

    WaypointRuntimeData wrd;

    /**
     * Stays null until data is set; onActivityCreated reads the "vTpc" argument only while this is
     * null, so data set earlier takes precedence.
     */
    ArrayList<TimePerClientEntry> vTpc = null;

    /**
     * Parallel with aEntries2: the same index holds one client's name here and its timesum2 value
     * there.
     */
    ArrayList<String> aEntries = new ArrayList<>();
    ArrayList<String> aEntries2 = new ArrayList<>();

    SeparatedListAdapter adapter = null;

    ArrayList<String> aLbl = new ArrayList<>();

    HeaderClickListener mCallback;

    /**
     * Starts as the moment the fragment object is created, so the header shows the current month
     * until setDate is called.
     */
    Date mDate = Calendar.getInstance().getTime();

    View footerView;
    View headerView;

    public void setDate(Date date) {
        mDate = date;
        // Has no effect before the view exists; onActivityCreated calls setHeaderText again once
        // it does.
        setHeaderText();
    }

    /**
     * Method to set the callback for the header click
     */
    public void setOnHeaderClickListener(HeaderClickListener callback)
    {
        mCallback = callback;
    }

    /**
     *  Set the time per client data
     */
    public void setTimePerClientData(ArrayList<TimePerClientEntry> vTpc)
    {

        this.vTpc = vTpc;

        // Fresh lists replace the old ones, so repeated calls never pile up rows; only the footer
        // is refreshed here, and the rows change when reloadAdapter runs.
        aEntries = new ArrayList<String>();
        aEntries2 = new ArrayList<>();

        for (TimePerClientEntry tpc : this.vTpc)
        {
            aEntries.add(tpc.client);
            aEntries2.add(tpc.timesum2);
        }

        setFooterText();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both views are inflated without a parent and attached later through addHeaderView and
        // addFooterView in onActivityCreated.
        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_footer_timesheet, null, false);
        headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_header_timesheet, null, false);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");

        if (vTpc == null && getArguments().getSerializable("vTpc") != null)
        {
            vTpc = (ArrayList<TimePerClientEntry>) getArguments().getSerializable("vTpc");
            setTimePerClientData(vTpc);
        }

        // Older ListView versions accept addHeaderView only while no adapter is set, so an
        // existing adapter is detached, the header is added, and the adapter is put back.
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
        
        getListView().addFooterView(footerView);

        // Runs after the footer is attached, so the new adapter is wrapped together with the
        // header and footer.
        reloadAdapter();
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
            txt.setText(getString(R.string.lbl_time_per_client_report)+ " " +DateManager.formatDateMonthYear(getActivity(), mDate));
        }
    }

    /**
     * On click on the header, notify the header click callback
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The header was the first view added, so it sits at position 0, and every other position
        // is ignored.
        if (position == 0)
        {
            if (mCallback==null) return;
            mCallback.onHeaderClick();
            return;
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
     * Show the number of clients in the footer
     */
    public void setFooterText()
    {
        View v = getView();
        if (v == null) return;
        TextView txt = (TextView) v.findViewById(R.id.footer_1);
        if (txt == null) return;
        // With three entries, for example, the footer shows "3 " followed by the clients label.
        txt.setText(Integer.toString(aEntries.size())+" "+getString(R.string.lbl_clients));
    }



    /**
     * Reload the adapter from the data
     */
    public void reloadAdapter()
    {

        adapter = new SeparatedListAdapter(getActivity());

        // convert list to String array:
        String[] array = aEntries.toArray(new String[aEntries.size()]);
        String[] array2 = aEntries2.toArray(new String[aEntries2.size()]);
        ClientRatioDataEntryAdapter arrAdapter = new ClientRatioDataEntryAdapter(getActivity(), R.layout.list_item, array, array2);

        // The client count replaces the format placeholder in the section title.
        String sHeader = String.format(getString(R.string.lbl_top_n_clients), aEntries.size());
        adapter.addSection(sHeader, arrAdapter);

        setListAdapter(adapter);

    }

}
