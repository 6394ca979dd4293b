/*
 * Callback contract reporting only the scroll direction of a page change.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

public interface TimesheetViewPagerAdapterCallbackNG {
    void pageSelected(TIMESHEET_SCROLL_DIRECTION direction);
}
