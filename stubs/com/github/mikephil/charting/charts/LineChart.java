/*
 * Stand-in for MPAndroidChart's LineChart (the library is not served by Maven Central): keeps the
 * line data, both y axes, the legend and a marker, and draws them plainly: grid, limit lines,
 * each data set as a line with circles and values, the legend below, and the marker at the entry
 * nearest to a touch. Drag, scale and pinch zoom are kept as settings only.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int GRID_STEPS = 6;

    private LineData mData = null;
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Callers can configure the right axis, but onDraw never draws it or reads its limit lines,
     * and every data set is plotted against the left axis. MPAndroidChart's LineChart draws an
     * enabled right axis with its own labels.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private MarkerView mMarker = null;
    private Entry mHighlight = null;

    private String mDescription = "";
    private String mNoDataTextDescription = "";
    private boolean bDrawGridBackground = true;
    private boolean bTouchEnabled = true;
    /**
     * The drag, scale and pinch-zoom flags are only stored, and onTouchEvent never reads them, so
     * touches only move the highlight. MPAndroidChart's LineChart pans and zooms the view
     * according to these flags.
     */
    private boolean bDragEnabled = true;
    private boolean bScaleEnabled = true;
    private boolean bPinchZoom = false;

    /** Share of the x range drawn, 0..1, moved by animateX. */
    private float mPhaseX = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setDrawGridBackground(boolean enabled) {
        bDrawGridBackground = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        bTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        bDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        bScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        bPinchZoom = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarker = v;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        mHighlight = null;
        invalidate();
    }

    /**
     * Draws the lines from left to right within durationMillis along the given curve.
     */
    public void animateX(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(Math.max(0, durationMillis));
        anim.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                return easing.getInterpolation(t);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPhaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }

    private float dp(float v) {
        return v * mDensity;
    }

    // Plot area, set in onDraw
    private float mLeft, mTop, mRight, mBottom;
    private float mXMin, mXMax, mYMin, mYMax;

    private float toPx(float x) {
        return mLeft + (x - mXMin) / (mXMax - mXMin) * (mRight - mLeft);
    }

    private float toPy(float y) {
        return mBottom - (y - mYMin) / (mYMax - mYMin) * (mBottom - mTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setPathEffect(null);
        mPaint.setTypeface(null);

        if (mData == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        boolean bEmpty = mData.getEntryCount() == 0;
        mXMin = bEmpty ? 1f : mData.getXMin();
        mXMax = bEmpty ? 31f : mData.getXMax();
        if (mXMax <= mXMin) mXMax = mXMin + 1f;
        mYMin = mAxisLeft.getAxisMin(bEmpty ? 0f : mData.getYMin());
        mYMax = mAxisLeft.getAxisMax(bEmpty ? 1f : mData.getYMax());
        if (mYMax <= mYMin) mYMax = mYMin + 1f;

        float legendHeight = mLegend.isEnabled() ? dp(16) + mLegend.getYOffset() : 0f;
        mLeft = dp(32);
        mTop = dp(12);
        mRight = getWidth() - dp(12);
        mBottom = getHeight() - dp(20) - legendHeight;

        if (bDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
        }

        drawGrid(canvas);
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        drawDataSets(canvas);
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        drawLegend(canvas);

        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mRight, getHeight() - dp(4), mPaint);
        }

        if (mMarker != null && mHighlight != null) {
            mMarker.refreshContent(mHighlight);
            mMarker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarker.layout(0, 0, mMarker.getMeasuredWidth(), mMarker.getMeasuredHeight());
            canvas.save();
            canvas.translate(toPx(mHighlight.getX()) - mMarker.getWidth() / 2f,
                    toPy(mHighlight.getY()) - mMarker.getHeight());
            mMarker.draw(canvas);
            canvas.restore();
        }
    }

    private void drawGrid(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        float[] dash = mAxisLeft.getGridDash();
        mPaint.setTextSize(dp(9));
        for (int i = 0; i <= GRID_STEPS; i++) {
            float v = mYMin + (mYMax - mYMin) * i / GRID_STEPS;
            float y = toPy(v);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawLine(mLeft, y, mRight, y, mPaint);
            mPaint.setPathEffect(null);
            if (mAxisLeft.isEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.GRAY);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format(Locale.US, "%.0f", v), mLeft - dp(4), y + dp(3), mPaint);
            }
        }
        // x labels at the first and last entry
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.US, "%.0f", mXMin), mLeft, mBottom + dp(12), mPaint);
        canvas.drawText(String.format(Locale.US, "%.0f", mXMax), mRight, mBottom + dp(12), mPaint);
        if (mAxisLeft.isDrawZeroLineEnabled() && mYMin <= 0f && mYMax >= 0f) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawLine(mLeft, toPy(0f), mRight, toPy(0f), mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            // A limit without a value (NaN) has no place on the axis
            if (Float.isNaN(l.getLimit()) || Float.isInfinite(l.getLimit())) continue;
            float y = toPy(l.getLimit());
            float[] dash = l.getDash();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            mPaint.setColor(l.getLineColor());
            mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawLine(mLeft, y, mRight, y, mPaint);
            mPaint.setPathEffect(null);

            if (l.getLabel() == null) continue;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(dp(l.getTextSize()));
            mPaint.setTypeface(l.getTypeface());
            boolean bLeft = l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
            boolean bBelow = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            mPaint.setTextAlign(bLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(l.getLabel(), bLeft ? mLeft + dp(4) : mRight - dp(4),
                    bBelow ? y + dp(l.getTextSize()) + dp(2) : y - dp(3), mPaint);
            mPaint.setTypeface(null);
        }
    }

    private void drawDataSets(Canvas canvas) {
        float xEnd = mXMin + (mXMax - mXMin) * mPhaseX;
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            Path path = new Path();
            boolean bFirst = true;
            for (Entry e : values) {
                if (e.getX() > xEnd) break;
                if (bFirst) path.moveTo(toPx(e.getX()), toPy(e.getY()));
                else path.lineTo(toPx(e.getX()), toPy(e.getY()));
                bFirst = false;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);

            mPaint.setTextSize(dp(mData.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : values) {
                if (e.getX() > xEnd) break;
                float px = toPx(e.getX());
                float py = toPy(e.getY());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()) / 2f, mPaint);
                }
                mPaint.setColor(mData.getValueTextColor());
                canvas.drawText(String.format(Locale.US, "%.1f", e.getY()), px, py - dp(5), mPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        float x = mLeft;
        float y = mBottom + dp(20) + mLegend.getYOffset();
        mPaint.setTextSize(dp(11));
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(2));
            mPaint.setColor(set.getColor());
            canvas.drawLine(x, y - dp(4), x + dp(16), y - dp(4), mPaint);
            x += dp(20);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mLegend.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + dp(12);
        }
    }

    /**
     * A touch marks the entry nearest to it, which the marker then shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bTouchEnabled || mData == null || mData.getEntryCount() == 0 || mRight <= mLeft) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (ILineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getValues()) {
                    float dx = toPx(e.getX()) - event.getX();
                    float dy = toPy(e.getY()) - event.getY();
                    float d = dx * dx + dy * dy;
                    if (d < best) {
                        best = d;
                        nearest = e;
                    }
                }
            }
            mHighlight = nearest;
            invalidate();
        }
        return true;
    }
}
