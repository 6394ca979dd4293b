/*
 * A ViewPager whose swiping by the user can be turned off while page changes made in code keep
 * working.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. Paging is enabled by default; setCurrentItem
 * still works while swiping is disabled.
 */
public class EditTimesheetCustomViewPager extends ViewPager
{
    private boolean bPagingEnabled = true;

    public EditTimesheetCustomViewPager (Context context)
    {
        super (context);
    }

    public EditTimesheetCustomViewPager (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public void setPagingEnabled (boolean bPagingEnabled)
    {
        this.bPagingEnabled = bPagingEnabled;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // When disabled, returns false without calling the superclass, so the pager neither
        // consumes a drag nor changes page.
        return bPagingEnabled && super.onTouchEvent (event);
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event)
    {
        // Not intercepting leaves touches with the child views instead of taking a horizontal drag
        // over as a page swipe.
        return bPagingEnabled && super.onInterceptTouchEvent (event);
    }
}
