/*
 * Serves a fixed list of fragments to a ViewPager and turns each page change into an up or down
 * callback. The constructor registers the adapter as the pager's page change listener and adds a
 * touch listener. After a direction is reported, scrolling is locked by consuming touches. The
 * lock lasts until outside code sets bScrollEnabled back to true, since nothing in this class does
 * so.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

import java.util.List;

public class TimesheetPagerAdapterNG extends FragmentPagerAdapter
                    implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;
    /**
     * -1 means no page has been selected yet, so the first selection only records its position.
     */
    int nViewPagerPos = -1;
    private ViewPager mViewPager;
    private TimesheetViewPagerAdapterCallbackNG mCallback;
    public boolean bScrollEnabled = true;

    public TimesheetPagerAdapterNG(FragmentManager fm, List<Fragment> fragments,
                                  ViewPager mViewPager, TimesheetViewPagerAdapterCallbackNG callback) {

        super(fm);
        this.fragments = fragments;
        this.mViewPager = mViewPager;
        this.mViewPager.setOnPageChangeListener(this);

        mCallback = callback;

        // Consume touch events while scrolling is disabled
        this.mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !(bScrollEnabled);
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Compares with the last selected position: moving from page 1 to 2 reports DIRECTION_UP and
     * from 2 to 1 reports DIRECTION_DOWN. Selecting the same page reports nothing, but the
     * position is still recorded.
     */
    @Override
    public void onPageSelected(int position) {
        if (nViewPagerPos == -1) {
            nViewPagerPos = position;
        } else {
            if (position > nViewPagerPos) {
                bScrollEnabled = false;
                mCallback.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP);

            } else if (position < nViewPagerPos) {
                bScrollEnabled = false;
                mCallback.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN);
            }

            nViewPagerPos = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
