package ch.melravik.android.waypointng.activities.reports.worktimeng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

/**
 * Two-column rows of the worktime report list: the day and the time worked on it. The other
 * report lists use it as well.
 */
public class WorktimeReportDataEntryAdapter extends ArrayAdapter<String> {

    private final int mLayoutResId;
    private final String[] aCol1;
    private final String[] aCol2;

    /**
     * col1 and col2 must have the same length; the layout holds the TextViews txtCol1 and txtCol2.
     */
    public WorktimeReportDataEntryAdapter(Context context, int layoutResId, String[] col1, String[] col2) {
        super(context, layoutResId, col1);
        mLayoutResId = layoutResId;
        aCol1 = col1;
        aCol2 = col2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        }
        ((TextView) v.findViewById(R.id.txtCol1)).setText(aCol1[position]);
        ((TextView) v.findViewById(R.id.txtCol2)).setText(aCol2[position]);
        return v;
    }
}
