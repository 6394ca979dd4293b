/*
 * Serves two pages: position 1 is the entry form, and every other position is the map. Each
 * fragment is created the first time the pager asks for it, is given the shared runtime data and
 * entry list, and is cached. The adapter is the callback for both fragments and relays between
 * them: map events (location, new list, radius) go to the entry fragment, and entry events
 * (selection, picked radius) go to the map fragment. Until the target fragment exists, a relayed
 * event is dropped.
 */
package ch.melravik.android.waypointng.activities.waypoint;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;

public class WaypointPagerAdapter extends FragmentPagerAdapter implements WaypointMapCallback, WaypointEntryFragmentCallback {
    private WaypointRuntimeData wrd;
    private WaypointMapFragment waypointMapFragment = null;
    private WaypointEntryFragment waypointEntryFragment=null;
    private WaypointEntryExtList arlWpe;

    public WaypointPagerAdapter(FragmentManager fm,WaypointRuntimeData wrd,WaypointEntryExtList arlWpe) {
        super(fm);
        this.wrd=wrd;
        this.arlWpe=arlWpe;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment waypointFragment = null;
        switch(pos){
            case 1:
                if(this.waypointEntryFragment == null){
                    this.waypointEntryFragment=new WaypointEntryFragment();
                    // The callback and fields are set before the pager attaches the fragment, so
                    // they are in place before its onCreateView, which reads the list.
                    this.waypointEntryFragment.setCallback(this);
                    this.waypointEntryFragment.wrd=this.wrd;
                    waypointEntryFragment.setWpe(this.arlWpe);

                }
                waypointFragment=waypointEntryFragment;
                break;
            default:
                if(this.waypointMapFragment == null){
                    this.waypointMapFragment = WaypointMapFragment.newInstance(wrd,arlWpe,this);
                }
                waypointFragment=this.waypointMapFragment;
                break;
        }
        return waypointFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition (Object object )
    {
        // Reports every page as changed, so notifyDataSetChanged makes the pager reload both pages
        // instead of keeping them in place.
        return POSITION_NONE;
    }

    @Override
    public void locationChanged(WaypointEntryExt wpe) {
        if(this.waypointEntryFragment != null) {
            this.waypointEntryFragment.wpeSelected(wpe);
        }
    }

    @Override
    public void updateWpe(WaypointEntryExtList wpe) {
        if(this.waypointEntryFragment != null) {
            this.waypointEntryFragment.updateWpe(wpe);
        }
    }

    @Override
    public void updateRadius(WaypointEntryExt wpe) {
        if(this.waypointEntryFragment != null) {
            this.waypointEntryFragment.updateRadius(wpe);
        }
    }

    /**
     * The entry fragment's radius pick goes to the map fragment's updateRadius.
     */
    @Override
    public void updateWpe(WaypointEntryExt wpe) {
        if(this.waypointMapFragment != null){
            this.waypointMapFragment.updateRadius(wpe);
        }
    }

    @Override
    public void wpeSelected(WaypointEntryExt wpe) {
        if(this.waypointMapFragment != null) {
            this.waypointMapFragment.wpeSelected(wpe);
        }
    }
}
