/*
 * Draws a line chart of daily start and end values, with two dashed limit lines at the stipulated
 * start and end taken from wrd.wsp, on a left axis fixed to 0–24. Data comes from the "vMme"
 * argument in onCreateView or later from setMinMaxData, and both paths end in redrawChart.
 * redrawChart uses mChart and wrd, so it needs onCreateView to have run first.
 * ReportDataHelper.getDataSetFromMme turns the entries and mDate into two entry lists. setData
 * creates the two datasets on the first draw and replaces their values on later draws. mDate
 * drives the title, and it is saved and restored across instance state.
 */
package ch.melravik.android.waypointng.activities.reports.startendng;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.reports.base.MyMarkerView;
import ch.melravik.android.waypointng.activities.reports.base.ReportDataHelper;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;

/**
 * This fragment draws the chart for the start/end report
 */
public class StartEndReportChartFragmentNG extends Fragment{

    private LineChart mChart;
    private TextView txtTitle;
    /**
     * While null, setData leaves the chart as it is, so the chart shows its no-data text.
     */
    private ArrayList<MinMaxEntry> vMme = null;
    private WaypointRuntimeData wrd;
    /**
     * While null, reloadTitle leaves the title text unchanged.
     */
    private Date mDate = null;

    private Typeface tf;
    private YAxis leftAxis;

    /**
     * Method used to set the start/end times for the chart
     */
    public void setMinMaxData(ArrayList<MinMaxEntry> vMme)
    {

        this.vMme = vMme;

        // redraw the chart with the new data
        redrawChart();
    }

    public void setWrd(WaypointRuntimeData wrd) {
        this.wrd = wrd;
    }

    public void setDate(Date date)
    {
        mDate = date;
        // Only the title changes; the plotted values use mDate only on the next redrawChart, for
        // example through setMinMaxData.
        reloadTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are saved, but onCreateView restores only mDate from this bundle and takes
        // vMme from the fragment arguments again.
        super.onSaveInstanceState(outState);

        // The start/end data object
        outState.putSerializable("vMme", vMme);

        // The date object
        outState.putSerializable("mDate", mDate);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // This is used to retrieve the data from the calling fragment
        vMme = (ArrayList<MinMaxEntry>) getArguments().getSerializable("vMme");
        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");

        // On a first creation there is no saved state, so mDate keeps whatever setDate stored, or
        // stays null.
        if (savedInstanceState != null) {

            // date
            mDate = (Date) savedInstanceState.getSerializable("mDate");
        }

        View v = inflater.inflate(R.layout.activity_linechart, container, false);

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);

        mChart = (LineChart) v.findViewById(R.id.chart1);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription("");
        mChart.setNoDataTextDescription(getString(R.string.msg_no_data_for_chart));

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // The marker view shows details for a tapped value.
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mChart.setMarkerView(mv);

        // Draws at once with the argument data; txtTitle now exists, so the title is also filled.
        redrawChart();

        return v;
    }

    private void reloadTitle()
    {
        // Before onCreateView, txtTitle is null, so calls from setDate or redrawChart do nothing
        // here.
        if (txtTitle == null) return;
        if (mDate!=null) {
            txtTitle.setText(getString(R.string.lbl_start_end_report) + " "+DateManager.formatDateMonthYear(getContext(), mDate));
        }
    }

    /**
     * Method used to redraw the chart, e.g. when the chart has changed.
     */
    private void redrawChart()
    {

        reloadTitle();

        // The typeface is loaded from the assets again on every redraw and is used for both limit
        // line labels.
        tf = Typeface.createFromAsset(getActivity().getAssets(), Constants.REPORT_CHART_FONT_REGULAR);

        // The line sits at the y value getReportStipulatedStart returns, on the left axis, which
        // is fixed to the range 0 to 24.
        LimitLine ll1 = new LimitLine(wrd.wsp.getReportStipulatedStart(), getString(R.string.lbl_stipulated_start_time));
        ll1.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
        // Dashes and gaps are each 10 long, with no phase shift.
        ll1.enableDashedLine(10f, 10f, 0f);
        // The start label sits above its line and the end label below its own, so the two labels
        // point away from each other.
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(Constants.REPORT_CHART_LIMITLINE_TEXT_SIZE);
        ll1.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
        ll1.setTypeface(tf);

        LimitLine ll2 = new LimitLine(wrd.wsp.getReportStipulatedEnd(), getString(R.string.lbl_stipulated_end_time));
        ll2.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll2.setTextSize(Constants.REPORT_CHART_LIMITLINE_TEXT_SIZE);
        ll2.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
        ll2.setTypeface(tf);


        leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        // Fixed bounds keep the whole 0–24 range visible, whatever the data contains.
        leftAxis.setAxisMaxValue(24f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(true);

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        // All datasets depend on the left axis, so the right axis is not needed.
        mChart.getAxisRight().setEnabled(false);

        // Data is set before the animation and the legend, because the legend entries come from
        // the datasets.
        setData();

        // The animation length comes from the user settings in wrd.wsp.
        mChart.animateX(wrd.wsp.getDurationChartAnimation(), Easing.EasingOption.EaseInOutQuart);


        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();

        l.setEnabled(true);
        l.setYOffset(Constants.REPORT_CHART_LEGEND_OFFSET);
        l.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Method to set the dataset
     */
    private void setData()
    {

        if (vMme != null)
        {

            // Index 0 holds the start values and index 1 the end values; they become the datasets
            // labelled start and end below.
            ArrayList<Entry> aRet[] = ReportDataHelper.getDataSetFromMme(vMme, mDate);

            // A null result returns early and leaves the chart as it was.
            if (aRet == null) return;

            ArrayList<Entry> yVals = aRet[0];
            ArrayList<Entry> yVals2 = aRet[1];

            // create a dataset and give it a type
            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0) {

                // The chart already has data sets, just update their values
                LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                // This assumes that index 1 is the end dataset, as created in the else branch
                // below.
                LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
                set1.setValues(yVals);
                set2.setValues(yVals2);
                // Both notifications are needed: the first recomputes the data bounds, and the
                // second makes the chart recompute its axes from them.
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();

            } else {

                // The first draw creates start in green and end in red, both on the left axis,
                // with filled circles in the theme's label color.
                LineDataSet set1 = new LineDataSet(yVals, getString(R.string.lbl_start));

                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(Color.GREEN);
                set1.setCircleColor(ThemeManager.getChartLabelColorForTheme(wrd));
                set1.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
                set1.setCircleRadius(Constants.REPORT_CHART_CIRCLE_RADIUS);
                set1.setDrawCircleHole(false);

                LineDataSet set2 = new LineDataSet(yVals2, getString(R.string.lbl_end));
                set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                set2.setColor(Color.RED);
                set2.setCircleColor(ThemeManager.getChartLabelColorForTheme(wrd));
                set2.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
                set2.setCircleRadius(Constants.REPORT_CHART_CIRCLE_RADIUS);
                set2.setDrawCircleHole(false);

                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set1);
                dataSets.add(set2);

                // create a data object with the datasets
                LineData data = new LineData(dataSets);
                // The value labels use the same theme color as the axis and legend text.
                data.setValueTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
                data.setValueTextSize(Constants.REPORT_CHART_VALUE_TEXT_SIZE);

                // set data
                mChart.setData(data);
            }
        }
    }

}
