package ch.melravik.android.waypointng.activities.reports.clientrationg;

import android.content.Context;

import ch.melravik.android.waypointng.activities.reports.worktimeng.WorktimeReportDataEntryAdapter;

/**
 * Two-column rows of the time per client list: the client and its time.
 */
public class ClientRatioDataEntryAdapter extends WorktimeReportDataEntryAdapter {

    public ClientRatioDataEntryAdapter(Context context, int layoutResId, String[] col1, String[] col2) {
        super(context, layoutResId, col1, col2);
    }
}
