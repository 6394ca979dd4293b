/*
 * Callback contract reporting a page change with its scroll direction and the new page position.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

public interface TimesheetPagerAdapterCallbackNG {
    void pageSelected(TIMESHEET_SCROLL_DIRECTION direction, int position);
}
