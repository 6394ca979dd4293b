/*
 * Assigns dates to the six fragments of an infinite view pager, centred on the current page. The
 * pages from three before to two after the current one get the helper's dates from dtYest3 to
 * dtTo2. Each fragment receives a new Date built from the helper's time, so it never holds the
 * helper's own Date object.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetHelper;
import ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfiniteViewPager;

import java.util.Date;

public class PagerHelper {

    public static void setPageTitles(InfiniteViewPager mViewPager, TimesheetPagerAdapterNG mPagerAdapter, TimesheetHelper timesheetHelper) {

        // The offsets -3 to +2 give six distinct slots, one for each page in this count.
        int nPageCount = 6;
        int nCurr = mViewPager.getVirtualItem();

        // Indices wrap around the page count. For example, with current page 1: yest3 = -2+6 = 4,
        // yest2 = 5, yest = 0, to = 2, to2 = 3. A single wrap is enough only while nCurr is
        // between 0 and 5.
        int nYest3 = nCurr - 3;
        if (nYest3 < 0)
            nYest3 = nYest3 + nPageCount;

        int nYest2 = nCurr - 2;
        if (nYest2 < 0)
            nYest2 = nYest2 + nPageCount;

        int nYest = nCurr - 1;
        if (nYest < 0)
            nYest = nYest + nPageCount;

        int nTo = nCurr + 1;
        if (nTo >= nPageCount)
            nTo = nTo - nPageCount;

        int nTo2 = nCurr + 2;
        if (nTo2 >= nPageCount)
            nTo2 = nTo2 - nPageCount;

        ((TimesheetFragmentNG) mPagerAdapter.getItem(nYest3)).setDate(new Date(timesheetHelper.dtYest3.getTime()));
        ((TimesheetFragmentNG) mPagerAdapter.getItem(nYest2)).setDate(new Date(timesheetHelper.dtYest2.getTime()));
        ((TimesheetFragmentNG) mPagerAdapter.getItem(nYest)).setDate(new Date(timesheetHelper.dtYest.getTime()));

        ((TimesheetFragmentNG) mPagerAdapter.getItem(nCurr)).setDate(new Date(timesheetHelper.dtToday.getTime()));

        ((TimesheetFragmentNG) mPagerAdapter.getItem(nTo)).setDate(new Date(timesheetHelper.dtTo.getTime()));
        ((TimesheetFragmentNG) mPagerAdapter.getItem(nTo2)).setDate(new Date(timesheetHelper.dtTo2.getTime()));
    }

}
