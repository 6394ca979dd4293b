/*
 * Shows daily work times from a list of entries as a line chart, with a dashed line for the
 * stipulated work time and a coloured line for the average. The runtime data and the entry list
 * come from the fragment arguments in onCreateView, which sets up the chart once and then draws
 * it. setMinMaxData and setDate later replace the list or the date and refresh the chart or the
 * title. Each redraw clears the left axis limit lines, lets setData add the average line and fill
 * or update the single data set, then adds the stipulated line and animates.
 */
package ch.melravik.android.waypointng.activities.reports.worktimeng;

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
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;

public class WorktimeReportChartFragmentNG extends Fragment {
    private LineChart mChart;
    private Typeface tf;

    private ArrayList<MinMaxEntry> vMme = null;
    private WaypointRuntimeData wrd;

    private Date mDate = null;
    private TextView txtTitle;
    private YAxis leftAxis;

    /**
     * Redraws at once, so the view must already be created and wrd set, because redrawChart uses
     * mChart, wrd and the activity.
     */
    public void setMinMaxData(ArrayList<MinMaxEntry> vMme) {
        this.vMme = vMme;
        redrawChart();
    }

    public void setWrd(WaypointRuntimeData wrd) {
        this.wrd = wrd;
    }

    /**
     * Before the view exists only the date is stored, because reloadTitle does nothing while
     * txtTitle is null; redrawChart applies the title later.
     */
    public void setDate(Date date) {
        this.mDate= date;
        reloadTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("vMme", vMme);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment must be created with arguments. wrd is used on every redraw, while a
        // missing vMme only leaves the chart without data.
        vMme = (ArrayList<MinMaxEntry>) getArguments().getSerializable("vMme");
        wrd = (WaypointRuntimeData) getArguments().getSerializable("wrd");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_linechart, container, false);

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        mChart = (LineChart) v.findViewById(R.id.chart1);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription(getString(R.string.msg_no_data_for_chart));


        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mChart.setMarkerView(mv);

        // The first draw comes here, after mChart and txtTitle are bound, because redrawChart and
        // reloadTitle read both of them.
        redrawChart();
        return v;

    }

    private void reloadTitle() {
        if(txtTitle != null && mDate != null) {
            txtTitle.setText(getString(R.string.lbl_worktime_report) + " " + DateManager.formatDateMonthYear(getContext(), mDate));
        }
    }

    private void redrawChart() {
        reloadTitle();
        tf = Typeface.createFromAsset(getActivity().getAssets(), Constants.REPORT_CHART_FONT_REGULAR);

        // The stipulated work time line is built here but added only after setData, once the axis
        // has been cleared.
        LimitLine ll1 = new LimitLine(wrd.wsp.getReportStipulatedWorktime(), getString(R.string.lbl_stipulated_work_time));
        ll1.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(Constants.REPORT_CHART_LIMITLINE_TEXT_SIZE);
        ll1.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
        ll1.setTypeface(tf);

        leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // The axis is fixed to 0..24, so the scale stays the same for every data set instead of
        // following the data.
        leftAxis.setAxisMaxValue(24f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(true);
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        mChart.getAxisRight().setEnabled(false);

        // setData runs after removeAllLimitLines, so the average line it adds is kept. Without
        // that reset, every redraw would stack another copy of both lines.
        setData();

        leftAxis.addLimitLine(ll1);

        // The animation length is read from the settings on each redraw, so every update animates
        // again.
        mChart.animateX(wrd.wsp.getDurationChartAnimation(), Easing.EasingOption.EaseInOutQuart);

        // get the legend
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setEnabled(true);
        l.setYOffset(Constants.REPORT_CHART_LEGEND_OFFSET);
        l.setTextColor(ThemeManager.getChartLabelColorForTheme(wrd));

        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
    }

    private void setData() {
        // With no entry list nothing is added, neither an average line nor a data set. The chart
        // then keeps any earlier data or shows its no-data text.
        if(vMme != null) {

            ReportDataHelper.DataSetClass cRet = ReportDataHelper.getDataSetFromMme2(vMme, mDate);

            // The average is the helper's hour sum divided by the entry count. For example, a sum
            // of 170 over 20 entries puts the line at 8.5.
            LimitLine ll1 = new LimitLine((cRet.hourSum / vMme.size()), getString(R.string.lbl_average));
            ll1.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            ll1.setTextSize(Constants.REPORT_CHART_LIMITLINE_TEXT_SIZE);
            ll1.setTypeface(tf);
            // Only an average strictly above the stipulated time turns green. An equal value, such
            // as 8.5 against 8.5, is red.
            if ((cRet.hourSum / vMme.size()) > wrd.wsp.getReportStipulatedWorktime()) {
                ll1.setLineColor(Color.GREEN);
                ll1.setTextColor(Color.GREEN);
            } else {
                ll1.setLineColor(Color.RED);
                ll1.setTextColor(Color.RED);
            }
            leftAxis.addLimitLine(ll1);

            // Once a data set exists, its values are replaced in place and both the data and the
            // chart are told of the change, so its styling is kept. A new set is built only on the
            // first draw.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                set1.setValues(cRet.arl);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(cRet.arl, getString(R.string.lbl_worktime));
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(Color.BLUE);
                set1.setCircleColor(ThemeManager.getChartLabelColorForTheme(wrd));
                set1.setLineWidth(Constants.REPORT_CHART_LINE_WIDTH);
                set1.setCircleRadius(Constants.REPORT_CHART_CIRCLE_RADIUS);
                set1.setDrawCircleHole(false);

                // create a data object with the datasets
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                LineData data = new LineData(dataSets);
                data.setValueTextColor(ThemeManager.getChartLabelColorForTheme(wrd));
                data.setValueTextSize(Constants.REPORT_CHART_VALUE_TEXT_SIZE);

                // set data
                mChart.setData(data);

            }
        }

    }

}
