/*
 * Stand-in for MPAndroidChart's MarkerView (the library is not served by Maven Central): a view
 * inflated from a layout that the chart shows at the touched entry after refreshContent.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Called by the chart before the marker is drawn for the entry e.
     */
    public abstract void refreshContent(Entry e);
}
