package ch.melravik.android.waypointng.activities.reports.startendng;

import android.content.Context;

import ch.melravik.android.waypointng.activities.reports.worktimeng.WorktimeReportDataEntryAdapter;

/**
 * Two-column rows of the start/end report list: the day and its start and end time.
 */
public class StartEndReportDataEntryAdapter extends WorktimeReportDataEntryAdapter {

    public StartEndReportDataEntryAdapter(Context context, int layoutResId, String[] col1, String[] col2) {
        super(context, layoutResId, col1, col2);
    }
}
