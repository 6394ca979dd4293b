package ch.melravik.android.waypointng.activities.reports.base;

import android.content.Context;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

/**
 * Marker shown by the report charts at the touched point: the value in hours.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    /**
     * The layout must hold a TextView with the id tvContent.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e) {
        tvContent.setText(String.format(Locale.getDefault(), "%.2f", e.getY()));
    }
}
