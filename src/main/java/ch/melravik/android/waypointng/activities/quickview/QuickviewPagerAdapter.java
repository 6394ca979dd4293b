/*
 * Feeds the activity's pager a single page, one QuickviewEntryFragment, and forwards state, save
 * and change-check calls to it. getItem builds the fragment from the runtime data, entry,
 * reference entry and date on its first call and returns that same one afterwards, passing itself
 * as the fragment's EditTimesheetEntryCallback; setFF lets the activity put back a restored
 * fragment instead. check4Change alone tolerates a missing fragment; the other forwards need it
 * set.
 */
package ch.melravik.android.waypointng.activities.quickview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryCallback;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;

import java.util.Date;

public class QuickviewPagerAdapter extends FragmentPagerAdapter implements EditTimesheetEntryCallback
{
    QuickviewEntryFragment ff;
    WaypointMapFragment etmf;
    WaypointRuntimeData wrd;
    TimesheetEntry tse;
    TimesheetEntry tseRef;
    Date date;

    public QuickviewPagerAdapter(FragmentManager fm, WaypointRuntimeData wrd, TimesheetEntry tse, TimesheetEntry tseRef, Date date)
    {
        super(fm);

        this.wrd = wrd;
        this.tse = tse;
        this.tseRef = tseRef;
        this.date = date;
    }

    public QUICKVIEW_STATE getQuickViewState()
    {
        return ff.getQuickViewState();
    }

    public QuickviewStateObject getQuickviewStateObject()
    {
        return ff.getQuickviewStateObject();
    }

    public void setQuickviewState(QUICKVIEW_STATE quickviewState)
    {
        ff.setQuickviewState(quickviewState);
    }

    public void setQuickviewStateObject(QuickviewStateObject stateObject)
    {
        ff.setQuickviewStateObject(stateObject);
    }

    public void save()
    {
        ff.save();
    }

    public boolean check4Change()
    {
        return ff != null ? ff.check4Change() : false;
    }

    public QuickviewEntryFragment getFF()
    {
        return ff;
    }

    /**
     * Must run before the pager first asks for an item, or getItem builds a new fragment.
     */
    public void setFF(QuickviewEntryFragment ff)
    {
        this.ff = ff;
    }

    @Override
    public Fragment getItem(int pos)
    {
        if(ff == null)
            ff = QuickviewEntryFragment.newInstance(wrd, tse, tseRef, date, this);

        return ff;
    }

    @Override
    public int getCount()
    {
        return 1;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager treat the page as gone on each notifyDataSetChanged and
        // request it again.
        return POSITION_NONE;
    }

    @Override
    public void waypointSelected(WaypointEntry wpe, int wpType)
    {
    }
}
