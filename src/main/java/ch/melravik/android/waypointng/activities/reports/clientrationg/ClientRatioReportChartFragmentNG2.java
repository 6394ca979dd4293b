/*
 * Draws one horizontal bar per client, each showing that client's share of the summed time of all
 * entries, under a title built from the report month. Data and runtime data are read from the
 * fragment arguments in onCreateView; the setters can replace them later, and setTimePerClientData
 * redraws at once. Redraw and title update do nothing until the view exists. Only the date is kept
 * across recreation, through the saved state.
 */
package ch.melravik.android.waypointng.activities.reports.clientrationg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimePerClientEntry;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * This fragment draws the chart for the time per client report: one bar per client showing its
 * share of the time of all listed clients.
 */
public class ClientRatioReportChartFragmentNG2 extends Fragment {

    /**
     * Length of a full bar.
     */
    private static final int BAR_MAX = 1000;

    /**
     * Each entry gives timesum, the number the shares are computed from, and timesum2, the text
     * shown.
     */
    private ArrayList<TimePerClientEntry> vTpc = null;
    private WaypointRuntimeData wrd;
    /**
     * Month shown in the title; while it is null the title keeps the text from the layout.
     */
    private Date mDate = null;

    private TextView txtTitle;
    private LinearLayout layoutClients;

    /**
     * Set the time per client data; may be called before the view exists and with null.
     */
    public void setTimePerClientData(ArrayList<TimePerClientEntry> vTpc) {
        // A value set before onCreateView is overwritten there by the argument.
        this.vTpc = vTpc;
        redrawChart();
    }

    public void setWrd(WaypointRuntimeData wrd) {
        this.wrd = wrd;
    }

    public void setDate(Date date) {
        mDate = date;
        reloadTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mDate", mDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The data comes from the arguments shared by the pages of the report
        vTpc = (ArrayList<TimePerClientEntry>) getArguments().getSerializable("vTpc");
        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");

        // Only the date is restored; the data is read from the arguments again.
        if (savedInstanceState != null) {
            mDate = (Date) savedInstanceState.getSerializable("mDate");
        }

        View v = inflater.inflate(R.layout.activity_client_ratio_chart, container, false);
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        layoutClients = (LinearLayout) v.findViewById(R.id.layoutClients);

        redrawChart();
        return v;
    }

    private void reloadTitle() {
        if (txtTitle != null && mDate != null) {
            txtTitle.setText(getString(R.string.lbl_time_per_client_report) + " " + DateManager.formatDateMonthYear(getContext(), mDate));
        }
    }

    /**
     * Rebuilds the bars from the data; does nothing before the view exists.
     */
    private void redrawChart() {
        if (layoutClients == null) return;
        reloadTitle();
        layoutClients.removeAllViews();

        // Sum of all timesum values; every share below is divided by it.
        double total = 0;
        if (vTpc != null) {
            for (TimePerClientEntry tpc : vTpc) {
                total += tpc.timesum;
            }
        }

        // A missing or empty list or a non-positive total shows only a message, which also keeps
        // the divisions below from dividing by zero.
        if (vTpc == null || vTpc.isEmpty() || total <= 0) {
            TextView txt = new TextView(getContext());
            txt.setText(R.string.msg_no_data_for_chart);
            layoutClients.addView(txt);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TimePerClientEntry tpc : vTpc) {
            View row = inflater.inflate(R.layout.layout_client_ratio_bar, layoutClients, false);
            TextView txt = (TextView) row.findViewById(R.id.txtClient);
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.barShare);

            // Share rounded to whole percent: clients with 3 and 1 hours give total 4, so 75 % and
            // 25 %; three equal clients give 33 % each, summing to 99.
            long nPercent = Math.round(100 * tpc.timesum / total);
            txt.setText(tpc.client + ": " + tpc.timesum2 + " (" + nPercent + " %)");
            // Needs wrd, from the arguments or setWrd, to pick the label colour for the theme.
            txt.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
            bar.setMax(BAR_MAX);
            // The bar uses BAR_MAX steps for finer resolution than percent: 3 of 4 hours gives
            // progress 750 of 1000.
            bar.setProgress((int) Math.round(BAR_MAX * tpc.timesum / total));

            layoutClients.addView(row);
        }
    }
}
