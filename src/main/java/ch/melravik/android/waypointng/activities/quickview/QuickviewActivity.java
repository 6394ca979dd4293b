/*
 * Hosts a quick-entry screen for one new timesheet entry: a two-tab header above a pager holding
 * one entry fragment. onCreate reads runtime data from the intent and the stored quickview state
 * from preferences, builds the working entry from that state or from the current time, snapshots
 * it into a reference entry and hands both to QuickviewPagerAdapter; after the first layout a
 * non-INITIAL stored state is pushed into the fragment. Menu items, dialog buttons and the
 * floating button act through the pager adapter. onStop writes the fragment's state back to
 * preferences, clearing it once the entry is saved.
 */
package ch.melravik.android.waypointng.activities.quickview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetCustomViewPager;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryFragment;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class QuickviewActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener
{
	/**
	 * Runtime data from the intent extra "wrd"; its GPS setting decides whether the map tab and
	 * paging are enabled.
	 */
	private WaypointRuntimeData wrd;
	private TabHost mTabHost;
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
	private FloatingActionButton fab;

	/**
	 * Working entry, built by initTse and passed to the pager adapter along with tseRef and date.
	 */
	private TimesheetEntry tse;
	/**
	 * Snapshot of tse's initial field values, kept in a separate object.
	 */
	private TimesheetEntry tseRef = null;

	private QuickviewPagerAdapter mPagerAdapter;
	private EditTimesheetCustomViewPager mViewPager;
    /**
     * Day the entry belongs to; it starts as now in onCreate, and initTse may replace it with the
     * stored start's day.
     */
    private Date date;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the entry fragment under "mContent" so onCreate can hand it back to a new pager
		// adapter through setFF.
		getSupportFragmentManager().putFragment(outState, "mContent", mPagerAdapter.getFF());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quickview_new);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		wrd = (WaypointRuntimeData) getIntent().getSerializableExtra("wrd");

		// Read before initTse and kept for the layout listener below, which pushes it into the
		// fragment later.
		final QuickviewStateObject stateObject = WaypointPreferenceManager.getQuickviewState(this);
		date = new Date();

		// A new activity instance starts with tse null, so this branch runs on each onCreate.
		if (tse == null)
		{
			initTse(stateObject);
			setTitle(getString(R.string.lbl_new));
		}

		// Keep a copy of the initial entry as reference
		tseRef = new TimesheetEntry();
		// new String(...) throws on null, so each string field copied here must be non-null after
		// initTse.
		tseRef.description = new String(tse.description);
		tseRef.clientId = tse.clientId;
		tseRef.client = new String(tse.client);
		tseRef.projectId = tse.projectId;
		tseRef.project = new String(tse.project);
		tseRef.workcodeId = tse.workcodeId;
		tseRef.workcode = new String(tse.workcode);
		tseRef.startTime = tse.startTime;
		tseRef.endTime = tse.endTime;
		tseRef.workTime = tse.workTime;
		tseRef.workdate = new String(tse.workdate);
		tseRef.startWaypointId = tse.startWaypointId;
		tseRef.endWaypointId = tse.endWaypointId;

		// Initialize TabWidget
		initialiseTabHost(savedInstanceState);

		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state

		// Disable the map tab when GPS is not used
		if (!wrd.wsp.isUseGPS())
		{
			// Index 1 is the map tab, added second in initialiseTabHost; it is disabled and its
			// title recoloured.
			mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(android.R.color.primary_text_light));
		}

		// Initialize FloatingActionButton
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);

		// Initialize Slider
		mViewPager = (EditTimesheetCustomViewPager) findViewById(R.id.viewPager);

		// After recreation the fragment saved under "mContent" is set before setAdapter, so
		// getItem returns it instead of building a new one.
		if (savedInstanceState != null)
		{
			mPagerAdapter = new QuickviewPagerAdapter(getSupportFragmentManager(), wrd, tse, tseRef, date);
			mPagerAdapter.setFF((QuickviewEntryFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent"));
			mViewPager.setAdapter(mPagerAdapter);
		}
		else
		{
			mPagerAdapter = new QuickviewPagerAdapter(getSupportFragmentManager(), wrd, tse, tseRef, date);
			mViewPager.setAdapter(mPagerAdapter);
		}

		// Paging only allowed when GPS is used
		mViewPager.setPagingEnabled(wrd.wsp.isUseGPS());

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// When swiping between different app-sections, select the corresponding tab.
				mTabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// Restore QuickViewState after view is completely drawn
		LinearLayout frame = (LinearLayout) findViewById(R.id.inner_content);
		ViewTreeObserver vto = frame.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removing the listener first makes the restore run once, not on every later
				// layout pass.
				frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// An INITIAL stored state carries nothing to restore, so the fresh entry from
				// initTse stays.
				if (stateObject.quickviewState != QUICKVIEW_STATE.INITIAL)
					mPagerAdapter.setQuickviewStateObject(stateObject);
			}
		});
	}

	/**
	 * Resumes from the stored state when it is non-null, not INITIAL and has a start time; any
	 * other case starts a fresh entry at the current time on date.
	 */
	private void initTse(QuickviewStateObject stateObject)
	{
		tse = new TimesheetEntry();

		if (stateObject != null && stateObject.quickviewState != QUICKVIEW_STATE.INITIAL && stateObject.start != null)
		{
			try
			{
				// Formatting and reparsing through the date-only SQL form keeps just the day of
				// the stored start.
				date = DateManager.parseDateSql(DateManager.formatDateSql(stateObject.start));
			}
			catch (ParseException e)
			{
				// On failure date keeps its earlier value.
				e.printStackTrace();
			}

			tse.startTime = stateObject.start;

			// A missing end gives a zero-length entry: end equals start and workTime is computed
			// from two equal times.
			if (stateObject.end != null)
				tse.endTime = stateObject.end;
			else
				tse.endTime = stateObject.start;

			tse.workTime = DateManager.calcWorkTime(tse.startTime, tse.endTime);

			tse.clientId = stateObject.client;
			tse.projectId = stateObject.project;
			tse.workcodeId = stateObject.workcode;
			tse.startWaypointId = stateObject.startWp;
			tse.endWaypointId = stateObject.endWp;

			tse.description = stateObject.desc;
		}
		else
		{
			try
			{
                // One nowTime feeds both lines below, so start and end come out identical.
                Date nowTime = new Date();

				// Joins the entry's day with the current time of day; at 14:37, for example, both
				// times become 14:37 on date, to the precision formatTimeSql gives.
				tse.startTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(nowTime, true));
				tse.endTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(nowTime, true));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// workTime becomes midnight of the entry's day: a date at 14:37 yields 00:00:00.000 of
			// that same day.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date != null ? date : new Date());
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);

			tse.workTime = calendar.getTime();
		}
	}

	/**
	 * Adds the entry tab and then the map tab, records each TabInfo under its tag, and sends
	 * header taps to onClick(View).
	 */
	private void initialiseTabHost(Bundle args)
	{
		TabInfo tabInfo = null;

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost found by id.
		mTabHost.setup();

		AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(getString(R.string.lbl_quickview)), (tabInfo = new TabInfo("Tab1", EditTimesheetEntryFragment.class, args)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(getString(R.string.lbl_map)), (tabInfo = new TabInfo("Tab2", WaypointMapFragment.class, args)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Listen for clicks on the tab headers
		this.mTabHost.getTabWidget().getChildAt(0).setOnClickListener(this);
		this.mTabHost.getTabWidget().getChildAt(1).setOnClickListener(this);
	}

	private static void AddTab(QuickviewActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
	{
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new TabFactory(activity));
		// TabHost rejects a spec without content, so setContent must come before addTab.
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onClick(View v)
	{
		// Compares by identity against the header views; index 0 is the entry tab, index 1 the map
		// tab.
		if(v == mTabHost.getTabWidget().getChildAt(0))
		{
			mViewPager.setCurrentItem(0, true);
			mTabHost.setCurrentTab(0);
		}
		else if(v == mTabHost.getTabWidget().getChildAt(1))
		{
			mViewPager.setCurrentItem(1, true);
			mTabHost.setCurrentTab(1);
		}
		else if(v == fab)
		{
			// Starts over with a new entry; the stored state of the discarded one is dropped, as
			// onStop stores nothing for INITIAL.
			WaypointPreferenceManager.commitQuickviewStateObject(this, null);
			// With null, initTse takes the fresh branch: start and end at the current time on
			// date, workTime at midnight.
			initTse(null);
			// Pushes INITIAL into the fragment, which resets its adapter and then takes the
			// adapter's entry as its own.
			mPagerAdapter.setQuickviewState(QUICKVIEW_STATE.INITIAL);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Runs the fragment's checks and, if they pass, the asynchronous save, which finishes
			// the activity on success.
			case Constants.WP_BUTTON_SAVE:
				mPagerAdapter.save();
				break;

			case android.R.id.home:
				// Leaves without saving; onStop still stores an unsaved, non-INITIAL state for the
				// next launch.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button saves; every other button closes the screen.
		if (which == DialogInterface.BUTTON_POSITIVE)
			mPagerAdapter.save();
		else
			finish();
	}

	@Override
	public void onStop()
	{
		// Save quickview state; a saved entry clears the stored state
		QuickviewStateObject stateObject = mPagerAdapter.getQuickviewStateObject();

		// A null or INITIAL state writes nothing, so preferences keep whatever was stored before.
		if (stateObject != null && stateObject.quickviewState != QUICKVIEW_STATE.INITIAL)
		{
			// SAVED clears the stored state so the next launch starts fresh; other states are
			// stored for initTse to resume.
			if (stateObject.quickviewState == QUICKVIEW_STATE.SAVED)
				WaypointPreferenceManager.commitQuickviewStateObject(this, null);
			else
				WaypointPreferenceManager.commitQuickviewStateObject(this, stateObject);
		}

		super.onStop();
	}
}
