/*
 * Serves a fixed list of fragments to a ViewPager and turns each page change into a scroll
 * direction for a callback. The constructor registers the adapter as the pager's page-change
 * listener and installs a touch listener. The first selection only records the position. Each
 * later move to a higher index reports DIRECTION_UP and each move to a lower index reports
 * DIRECTION_DOWN, always with one step, and disables touch scrolling through bScrollEnabled, which
 * nothing here sets back to true.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;

import java.util.List;

/**
 * This Adapter utilizes an underlying ViewPager to scroll to the User and UI logical scroll direction
 * It calls back the caller
 */
public class TimesheetPagerAdapter
        extends FragmentPagerAdapter
        implements android.support.v4.view.ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;
    TimesheetViewPagerAdapterCallback mCallback;

    /**
     * Stays -1 until the first onPageSelected call.
     */
    int nViewPagerPos = -1;
    public boolean bScrollEnabled = true;

    ViewPager mViewPager;

    public TimesheetPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, ViewPager viewPager, TimesheetViewPagerAdapterCallback pCallback) {
        super(fragmentManager);
        this.fragments = fragments;
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        mCallback = pCallback;

        // Swallow touch events while scrolling is disabled
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the pager cannot be swiped while scrolling
                // is disabled.
                return !bScrollEnabled;
            }
        });
    }


    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (nViewPagerPos==-1){
            nViewPagerPos = position;
        } else {
            // Example: the pager goes from position 3 to 4, so UP is reported and 4 is stored.
            if (position>nViewPagerPos){
                bScrollEnabled = false;
                mCallback.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP,1);
            } else if (position<nViewPagerPos  ) {
                bScrollEnabled = false;
                mCallback.pageSelected(TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN,1);
            }

            nViewPagerPos=position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
