/*
 * Declares a callback through which a pager reports a page change as a scroll direction and a step
 * count.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

public interface TimesheetPagerAdapterCallback {
    public void pageSelected(TIMESHEET_SCROLL_DIRECTION mDirection, int nSteps);
}
