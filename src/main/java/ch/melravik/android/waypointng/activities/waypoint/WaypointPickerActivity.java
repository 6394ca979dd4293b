package ch.melravik.android.waypointng.activities.waypoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.data.WaypointEntryExtList;
import ch.melravik.android.waypointng.base.gui.BaseFragmentActivity;
import ch.melravik.android.waypointng.base.types.WAYPOINT_TYPE;

/**
 * Shows waypoints on the map page and in the entry form page (WaypointPagerAdapter). Started with
 * "wrd" and optionally "wpe" (a WaypointEntry to show as the selected waypoint) or "tse" (a
 * timesheet entry whose start and end waypoints are shown). Leaving it answers RESULT_OK with
 * "wrd", "wpe" (the waypoint last chosen, a WaypointEntryExt) and "arlWpe" (all entries shown).
 */
public class WaypointPickerActivity extends BaseFragmentActivity {
    private ViewPager mViewPager;
    private WaypointPagerAdapter mPagerAdapter;
    private WaypointEntryExtList arlWpe = new WaypointEntryExtList();
    private WaypointEntryExt wpeSel = null;

    /**
     * wrd comes from the intent.
     */
    public WaypointPickerActivity() {
        super(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waypoint_picker);

        // An entry with id -1 (a new, empty one) gets no marker on the map.
        WaypointEntry wpe = (WaypointEntry) getIntent().getSerializableExtra("wpe");
        if (wpe != null) {
            wpeSel = new WaypointEntryExt(WAYPOINT_TYPE.TYPE_SELECTED_WAYPOINT, wpe);
            arlWpe.add(wpeSel);
        }

        // Start and end as the timesheet editor shows them: one START_END entry when both are the
        // same waypoint.
        TimesheetEntry tse = (TimesheetEntry) getIntent().getSerializableExtra("tse");
        if (tse != null) {
            WaypointEntry wpStart = wrd.wbd.getWaypointById(tse.startWaypointId);
            WaypointEntry wpEnd = wrd.wbd.getWaypointById(tse.endWaypointId);
            if (wpStart != null && tse.startWaypointId == tse.endWaypointId) {
                arlWpe.add(new WaypointEntryExt(WAYPOINT_TYPE.TYPE_START_END_WAYPOINT, wpStart, tse.startTime, tse.endTime));
            } else {
                if (wpStart != null)
                    arlWpe.add(new WaypointEntryExt(WAYPOINT_TYPE.TYPE_START_WAYPOINT, wpStart, tse.startTime));
                if (wpEnd != null)
                    arlWpe.add(new WaypointEntryExt(WAYPOINT_TYPE.TYPE_END_WAYPOINT, wpEnd, tse.endTime));
            }
        }

        mPagerAdapter = new WaypointPagerAdapter(getSupportFragmentManager(), wrd, arlWpe);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * The entry chosen in the map's type spinner becomes the one answered as "wpe".
     */
    public void locationChanged(WaypointEntryExt wpe) {
        wpeSel = wpe;
    }

    /**
     * Both pages store what they save, so wrd answers the stored waypoints.
     */
    @Override
    public void onBackPressed() {
        wrd.wbd = WaypointPreferenceManager.getBasicData(this);

        Intent result = new Intent();
        result.putExtra("wrd", wrd);
        result.putExtra("wpe", wpeSel);
        result.putExtra("arlWpe", arlWpe);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
