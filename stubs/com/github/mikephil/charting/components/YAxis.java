/*
 * Stand-in for MPAndroidChart's YAxis (the library is not served by Maven Central): the value
 * range, grid style and limit lines of one side of a line chart.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis {

    public enum AxisDependency {
        LEFT
    }

    private boolean bEnabled = true;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean bCustomMax = false;
    private boolean bCustomMin = false;
    private float mAxisMax;
    private float mAxisMin;
    private float[] mGridDash = null;
    private boolean bDrawZeroLine = false;
    private boolean bLimitLinesBehindData = false;

    public void setEnabled(boolean enabled) {
        bEnabled = enabled;
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void addLimitLine(LimitLine l) {
        mLimitLines.add(l);
    }

    public void setAxisMaxValue(float max) {
        bCustomMax = true;
        mAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        bCustomMin = true;
        mAxisMin = min;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setDrawZeroLine(boolean enabled) {
        bDrawZeroLine = enabled;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        bLimitLinesBehindData = enabled;
    }

    public boolean isEnabled() {
        return bEnabled;
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    /** The set maximum, or the given data maximum when none was set. */
    public float getAxisMax(float dataMax) {
        return bCustomMax ? mAxisMax : dataMax;
    }

    /** The set minimum, or the given data minimum when none was set. */
    public float getAxisMin(float dataMin) {
        return bCustomMin ? mAxisMin : dataMin;
    }

    /** {line length, space length, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return mGridDash;
    }

    public boolean isDrawZeroLineEnabled() {
        return bDrawZeroLine;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return bLimitLinesBehindData;
    }
}
