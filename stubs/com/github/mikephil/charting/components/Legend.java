/*
 * Stand-in for MPAndroidChart's Legend (the library is not served by Maven Central): whether and
 * how the labels of the data sets are shown under the chart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public enum LegendForm {
        LINE
    }

    private boolean bEnabled = true;
    private float mYOffset = 0f;
    private int mTextColor = Color.BLACK;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.LINE;

    public void setEnabled(boolean enabled) {
        bEnabled = enabled;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public boolean isEnabled() {
        return bEnabled;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
