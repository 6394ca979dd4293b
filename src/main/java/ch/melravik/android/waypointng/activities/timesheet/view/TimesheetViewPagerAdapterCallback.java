/*
 * Callback that TimesheetPagerAdapter calls with the scroll direction and one step after each page
 * change.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

public interface TimesheetViewPagerAdapterCallback {
    public void pageSelected(TIMESHEET_SCROLL_DIRECTION mDirection, int nSteps);
}
