/*
 * Supplies the two pages of the timesheet edit screen: position 1 is a waypoint map and every
 * other position the entry editor. The constructor turns the entry's start and end waypoint ids
 * into the marker list handed to the map. Both fragments are created once in getItem and cached;
 * the adapter is also the editor's callback, so a waypoint picked in the editor reaches the map
 * through waypointSelected. save, check4Change and updateWaypoint delegate to the cached editor.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.melravik.android.waypointng.activities.waypoint.WaypointMapCallback;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;
import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;

import java.util.Date;

public class EditTimesheetPagerAdapter extends FragmentPagerAdapter
                                       implements EditTimesheetEntryCallback,
                                                  WaypointMapCallback
{
    private WaypointMapFragment          etmf = null;
    private EditTimesheetEntryFragment   ff;

    private WaypointRuntimeData wrd;

    /**
     * Markers for the map, filled once in the constructor and given to the map fragment when it is
     * created.
     */
    private WaypointEntryExtList arlWpe = new WaypointEntryExtList ();

    private TimesheetEntry      tse;
    private TimesheetEntry      tseRef;
    private Date                date;

    public EditTimesheetPagerAdapter (FragmentManager fm, WaypointRuntimeData wrd, TimesheetEntry tse, TimesheetEntry tseRef, Date date)
    {
        super (fm);

        this.wrd = wrd;
        this.tse = tse;
        this.tseRef = tseRef;
        this.date = date;

        // -1 means no waypoint. Example: start 7 and end 7 give one combined marker carrying both
        // times; start 7 and end -1 give only a start marker; different set ids give two markers.
        if (tse != null)
        {
            if ((tse.startWaypointId != -1) &&
                (tse.endWaypointId != -1) &&
                (tse.startWaypointId == tse.endWaypointId))
            {
                arlWpe.add (new WaypointEntryExt (WAYPOINT_TYPE.TYPE_START_END_WAYPOINT,
                                                  wrd.wbd.getWaypointById (tse.startWaypointId),
                                                  tse.startTime,
                                                  tse.endTime));
            }
            else
            {
                if (tse.startWaypointId != -1)
                {
                    arlWpe.add (new WaypointEntryExt (WAYPOINT_TYPE.TYPE_START_WAYPOINT,
                                                      wrd.wbd.getWaypointById (tse.startWaypointId),
                                                      tse.startTime));
                }

                if (tse.endWaypointId != -1)
                {
                    arlWpe.add (new WaypointEntryExt (WAYPOINT_TYPE.TYPE_END_WAYPOINT,
                                                      wrd.wbd.getWaypointById (tse.endWaypointId),
                                                      tse.endTime));
                }
            }
        }
    }

    public void updateWaypoint (WaypointRuntimeData wrd)
    {
        if (ff != null)
            ff.updateWaypoint (wrd);
    }

    /**
     * Needs the editor to exist, either created by getItem or set through setFF.
     */
    public void save ()
    {
        ff.save ();
    }

    public boolean check4Change ()
    {
        return ff != null ? ff.check4Change () : false;
    }

    public EditTimesheetEntryFragment getFF ()
    {
        return ff;
    }

    public WaypointMapFragment getMF ()
    {
        return etmf;
    }

    /**
     * Replaces the cached editor that getItem returns and that save, check4Change and
     * updateWaypoint use.
     */
    public void setFF (EditTimesheetEntryFragment ff)
    {
        this.ff = ff;
    }

    @Override
    public Fragment getItem (int pos)
    {
        Fragment f = null;

        // The default branch serves position 0 and any position other than 1.
        switch (pos)
        {
        case 1:
            {
                if (etmf == null)
                {
                    etmf = WaypointMapFragment.newInstance (wrd, arlWpe, this);
                }

                f = etmf;
            }
            break;

        default:
            {
                if (ff == null)
                {
                    // The adapter passes itself as the editor's callback so waypoint picks reach
                    // the map.
                    ff = EditTimesheetEntryFragment.newInstance (wrd, tse, tseRef, date, this);
                }

                f = ff;
            }
            break;
        }

        return f;
    }

    @Override
    public int getCount ()
    {
        // this may need to be increased, when more tabs are used
        return 2;
    }


    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and re-add every page; getItem still hands
     * back the cached fragments.
     */
    @Override
    public int getItemPosition (Object object)
    {
        return POSITION_NONE;
    }

    /**
     * Map callbacks that this adapter ignores.
     */
    @Override
    public void updateWpe (WaypointEntryExtList wpe)
    {
    }

    @Override
    public void locationChanged (WaypointEntryExt parent)
    { }

    /**
     * Ignored until the map page exists and when no waypoint is given.
     */
    @Override
    public void waypointSelected (WaypointEntry wpe, int type)
    {
        if (etmf != null)
        {
            if (wpe != null)
            {
                WAYPOINT_TYPE typeNew = WAYPOINT_TYPE.TYPE_START_WAYPOINT;

                // Only the end time row maps to the end marker. The row type is still passed to the map
                // unchanged.
                if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) // default is set to start waypoint
                {
                    typeNew = WAYPOINT_TYPE.TYPE_END_WAYPOINT;
                }

                // The map receives the marker kind, the row type unchanged and the edited entry.
                etmf.waypointSelected (new WaypointEntryExt (typeNew, wpe), type, tse);
            }
        }
    }

    @Override
    public void updateRadius (WaypointEntryExt wpe)
    { }
}
