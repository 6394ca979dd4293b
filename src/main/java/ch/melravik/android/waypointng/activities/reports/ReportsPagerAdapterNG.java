/*
 * Feeds a two-page ViewPager for one report type. Page 0 is a chart fragment and page 1 a data
 * fragment, and the pair is chosen from START_END, WORKTIME or, for any other type, client ratio.
 * The host pushes runtime data, the date and report data through the setters, which store the
 * values and forward them to whichever fragments already exist. Pages built later by getItem pick
 * up the stored values. The adapter also listens to its own ViewPager to report the scroll
 * direction to a second callback, and passes header and item clicks from the data fragments on to
 * the first callback.
 */
package ch.melravik.android.waypointng.activities.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import ch.melravik.android.waypointng.activities.reports.clientrationg.ClientRatioReportChartFragmentNG2;
import ch.melravik.android.waypointng.activities.reports.clientrationg.ClientRatioReportDataFragment;
import ch.melravik.android.waypointng.activities.reports.startendng.StartEndReportChartFragmentNG;
import ch.melravik.android.waypointng.activities.reports.startendng.StartEndReportDataFragment;
import ch.melravik.android.waypointng.activities.reports.worktimeng.WorktimeReportChartFragmentNG;
import ch.melravik.android.waypointng.activities.reports.worktimeng.WorktimeReportDataFragment;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetViewPagerAdapterCallback;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.base.data.TimePerClientEntry;
import ch.melravik.android.waypointng.base.types.REPORT_TYPE;
import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

import java.util.ArrayList;
import java.util.Date;

public class ReportsPagerAdapterNG extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, HeaderClickListener {

    private WaypointRuntimeData wrd = null;
    private REPORT_TYPE reportType;
    private ArrayList<MinMaxEntry> vMme = null;
    private ArrayList<TimePerClientEntry> vTpc = null;

    /**
     * Cached page fragments, null until getItem creates them; every setter checks each one for
     * null and forwards data only to those that exist.
     */
    private StartEndReportDataFragment fragStartEndData = null;
    private WorktimeReportChartFragmentNG fragWorktimeChartNG = null;
    private StartEndReportChartFragmentNG fragStartEndChartNG = null;
    private WorktimeReportDataFragment fragWorktimeData = null;
    private ClientRatioReportChartFragmentNG2 fragClientRatioChartNG = null;
    private ClientRatioReportDataFragment fragClientRatioData = null;

    private HeaderClickListener mCallback = null;
    private Date mDate = null;
    /**
     * One Bundle is shared by every fragment this adapter builds; getItem and the data setters
     * keep writing wrd, vMme and vTpc into it, and each fragment is handed this same instance as
     * its arguments.
     */
    private Bundle args = new Bundle();

    private TimesheetViewPagerAdapterCallback callback2;
    private ViewPager mViewPager;

    /**
     * Index of the last selected page, starting at page 0; onPageSelected compares against it to
     * tell the direction of a page change.
     */
    int nViewPagerPos = 0;

    public ReportsPagerAdapterNG(FragmentManager fm, WaypointRuntimeData wrd, HeaderClickListener callback, Date date, REPORT_TYPE reportType, TimesheetViewPagerAdapterCallback callback2, ViewPager mViewPager) {
        super(fm);
        this.wrd = wrd;
        this.mCallback = callback;
        this.mDate = date;
        this.reportType = reportType;

        this.callback2 = callback2;

        this.mViewPager = mViewPager;

        // The adapter receives page changes for this ViewPager from construction on, which
        // onPageSelected depends on.
        this.mViewPager.addOnPageChangeListener(this);
    }

    public void setWrd(WaypointRuntimeData wrd) {
        this.wrd = wrd;

        // Only the three chart fragments receive the new runtime data; the data fragments are not
        // updated here.
        if (fragStartEndChartNG != null)
            fragStartEndChartNG.setWrd(wrd);
        if (fragWorktimeChartNG != null)
            fragWorktimeChartNG.setWrd(wrd);
        if (fragClientRatioChartNG != null)
            fragClientRatioChartNG.setWrd(wrd);
    }

    public void setDate(Date date) {
        this.mDate = date;

        // The date goes to every cached fragment that exists; fragments created later get mDate in
        // getItem.
        if (fragStartEndChartNG != null)
            fragStartEndChartNG.setDate(mDate);

        if (fragStartEndData != null)
            fragStartEndData.setDate(mDate);


        if (fragWorktimeChartNG != null)
            fragWorktimeChartNG.setDate(mDate);

        if (fragWorktimeData != null)
            fragWorktimeData.setDate(mDate);

        if (fragClientRatioChartNG != null)
            fragClientRatioChartNG.setDate(mDate);

        if (fragClientRatioData != null)
            fragClientRatioData.setDate(mDate);

    }

    public void setTimePerClientData(ArrayList<TimePerClientEntry> vTpc) {
        this.vTpc = vTpc;

        // The list is stored in the shared Bundle so that client-ratio fragments built afterwards
        // also find it there.
        args.putSerializable("vTpc", this.vTpc);

        if (fragClientRatioChartNG != null) {
            fragClientRatioChartNG.setTimePerClientData(vTpc);
        }

        if (fragClientRatioData != null) {
            fragClientRatioData.setTimePerClientData(vTpc);
            // The data fragment reloads its adapter after taking the new list, while the chart
            // fragment only receives it.
            fragClientRatioData.reloadAdapter();
        }
    }


    public void setMinMaxData(ArrayList<MinMaxEntry> vMme) {
        this.vMme = vMme;

        args.putSerializable("vMme", this.vMme);

        // Only the fragments of the current report type are updated; for the client-ratio type the
        // list is just stored and put into the Bundle.
        if (reportType == REPORT_TYPE.START_END) {
            if (fragStartEndChartNG != null) {
                fragStartEndChartNG.setMinMaxData(vMme);
                fragStartEndChartNG.setDate(mDate);
            }

            if (fragStartEndData != null) {
                fragStartEndData.setMinMaxData(vMme);
                fragStartEndData.reloadAdapter();
            }

        } else if (reportType == REPORT_TYPE.WORKTIME) {
            if (fragWorktimeChartNG != null) {
                fragWorktimeChartNG.setMinMaxData(vMme);
                fragWorktimeChartNG.setDate(mDate);
            }

            if (fragWorktimeData != null) {
                fragWorktimeData.setMinMaxData(vMme);
                fragWorktimeData.reloadAdapter();
                fragWorktimeData.setDate(mDate);
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        // The current runtime data goes into the shared Bundle on every call, before any fragment
        // is created or returned.
        args.putSerializable("wrd", wrd);


        if (reportType == REPORT_TYPE.START_END) {
            if (i == 0) {
                // The chart page is built once and cached; later calls return the same instance
                // without setting its arguments again.
                if (this.fragStartEndChartNG == null) {
                    this.fragStartEndChartNG = new StartEndReportChartFragmentNG();
                    this.fragStartEndChartNG.setWrd(wrd);
                    this.fragStartEndChartNG.setDate(mDate);

                    if (vMme != null)
                        args.putSerializable("vMme", vMme);

                    if (vMme != null)
                        this.fragStartEndChartNG.setMinMaxData(vMme);

                    this.fragStartEndChartNG.setArguments(args);
                }
                fragment = this.fragStartEndChartNG;
            } else {
                // Any position other than 0 yields the data page, and each call replaces the
                // cached data fragment with a new one, so setter updates reach only the latest
                // instance.
                fragStartEndData = new StartEndReportDataFragment();

                if (vMme != null)
                    args.putSerializable("vMme", vMme);

                fragStartEndData.setDate(mDate);
                // The adapter registers itself as the header-click listener, so clicks reach
                // mCallback through onHeaderClick and onItemClick.
                fragStartEndData.setOnHeaderClickListener(this);
                fragStartEndData.setArguments(args);
                fragment = fragStartEndData;
            }
        } else if (reportType == REPORT_TYPE.WORKTIME) {
            if (i == 0) {
                if (fragWorktimeChartNG == null) {
                    fragWorktimeChartNG = new WorktimeReportChartFragmentNG();
                    fragWorktimeChartNG.setWrd(wrd);
                    fragWorktimeChartNG.setDate(mDate);

                    if (vMme != null)
                        args.putSerializable("vMme", vMme);

                    if (vMme != null)
                        fragWorktimeChartNG.setMinMaxData(vMme);

                    fragWorktimeChartNG.setArguments(args);
                }
                fragment = fragWorktimeChartNG;
            } else {
                fragWorktimeData = new WorktimeReportDataFragment();

                if (vMme != null)
                    args.putSerializable("vMme", vMme);

                fragWorktimeData.setArguments(args);
                fragWorktimeData.setOnHeaderClickListener(this);
                fragWorktimeData.setDate(mDate);
                fragment = fragWorktimeData;
            }
        } else {
            // Any report type other than START_END and WORKTIME is shown as the client-ratio pair,
            // and both of its pages are recreated on every call.
            if (i == 0) {
                fragClientRatioChartNG = new ClientRatioReportChartFragmentNG2();
                fragClientRatioChartNG.setDate(mDate);
                fragClientRatioChartNG.setWrd(wrd);
                fragClientRatioChartNG.setArguments(args);

                if (vTpc != null)
                    fragClientRatioChartNG.setTimePerClientData(vTpc);

                fragment = fragClientRatioChartNG;
            } else {
                fragClientRatioData = new ClientRatioReportDataFragment();

                if (vTpc != null) {
                    args.putSerializable("vTpc", vTpc);
                    fragClientRatioData.setTimePerClientData(vTpc);
                }

                fragClientRatioData.setArguments(args);

                fragClientRatioData.setOnHeaderClickListener(this);
                fragClientRatioData.setDate(mDate);

                fragment = fragClientRatioData;
            }
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Always recreate pages when the adapter is notified of changes
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Two pages per report: the chart at 0 and the data at 1.
        return 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moving to a higher index reports DIRECTION_UP, while a lower or equal index reports
        // DIRECTION_DOWN; for example, going from page 0 to 1 gives UP and going back to 0 gives
        // DOWN.
        if (position > nViewPagerPos) {
            callback2.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP, 0);
        } else {
            callback2.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN, 0);
        }

        // The position is stored only after the callback, so the next selection compares against
        // this page.
        nViewPagerPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHeaderClick() {
        // Clicks are dropped when no callback was given.
        if (mCallback != null)
            mCallback.onHeaderClick();
    }

    @Override
    public void onItemClick(String sDate) {
        if (mCallback != null)
            mCallback.onItemClick(sDate);
    }
}
