package ch.melravik.android.waypointng.activities.timesheet.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TabhostHelper;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Adds (extra "tse" null) or edits a timesheet entry. Page 0 is the entry form, page 1 the waypoint
 * map. The form fragment saves the entry and returns it with the result, so this activity only
 * starts the save and asks whether to save changes when leaving.
 */
public class EditTimesheetActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener
{
	private WaypointRuntimeData wrd;
	private TabHost mTabHost;
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();

	private TimesheetEntry tse;
	private TimesheetEntry tseRef = null;

	private EditTimesheetPagerAdapter mPagerAdapter;
	private EditTimesheetCustomViewPager mViewPager;
	private Date date;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the form fragment so that after recreation save() and check4Change() act on it.
		if (mPagerAdapter.getFF() != null)
			getSupportFragmentManager().putFragment(outState, "mContent", mPagerAdapter.getFF());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_timesheet);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		wrd = (WaypointRuntimeData) getIntent().getSerializableExtra("wrd");
		tse = (TimesheetEntry) getIntent().getSerializableExtra("tse");
		date = (Date) getIntent().getSerializableExtra("date");

		if (tse == null)
		{
			initTse();
			setTitle(getString(R.string.lbl_new));
		}
		else
		{
			// An existing entry is shown under its own day.
			date = tse.startTime;
			setTitle(getString(R.string.lbl_edit));
		}

		// Keep a copy of the initial entry as reference for check4Change
		tseRef = new TimesheetEntry(tse);

		initialiseTabHost(savedInstanceState);

		// Disable the map tab when GPS is not used
		if (!wrd.wsp.isUseGPS())
		{
			mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(android.R.color.primary_text_light));
		}

		mViewPager = (EditTimesheetCustomViewPager) findViewById(R.id.viewPager);

		mPagerAdapter = new EditTimesheetPagerAdapter(getSupportFragmentManager(), wrd, tse, tseRef, date);
		// A restored FragmentPagerAdapter does not call getItem, so the form is handed over here.
		if (savedInstanceState != null)
			mPagerAdapter.setFF((EditTimesheetEntryFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent"));
		mViewPager.setAdapter(mPagerAdapter);

		// Paging only allowed when GPS is used
		mViewPager.setPagingEnabled(wrd.wsp.isUseGPS());

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				mTabHost.setCurrentTab(position);
			}
		});
	}

	/**
	 * A new entry starts and ends at the current time of day on the given date, so its work time
	 * is zero (midnight).
	 */
	private void initTse()
	{
		tse = new TimesheetEntry();

		if (date == null)
			date = new Date();

		try
		{
			Date nowTime = new Date();

			tse.startTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(nowTime, true));
			tse.endTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(date) + " " + DateManager.formatTimeSql(nowTime, true));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			tse.startTime = date;
			tse.endTime = date;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		tse.workTime = calendar.getTime();
	}

	private void initialiseTabHost(Bundle args)
	{
		TabInfo tabInfo = null;

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabhostHelper.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(getString(R.string.lbl_edit)), (tabInfo = new TabInfo("Tab1", EditTimesheetEntryFragment.class, args)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		TabhostHelper.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(getString(R.string.lbl_map)), (tabInfo = new TabInfo("Tab2", WaypointMapFragment.class, args)));
		mapTabInfo.put(tabInfo.tag, tabInfo);

		this.mTabHost.getTabWidget().getChildAt(0).setOnClickListener(this);
		this.mTabHost.getTabWidget().getChildAt(1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mTabHost.getTabWidget().getChildAt(0))
		{
			mViewPager.setCurrentItem(0, true);
			mTabHost.setCurrentTab(0);
		}
		else if (v == mTabHost.getTabWidget().getChildAt(1))
		{
			mViewPager.setCurrentItem(1, true);
			mTabHost.setCurrentTab(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, Constants.WP_BUTTON_SAVE, Menu.NONE, getString(R.string.lbl_save))
				.setIcon(R.drawable.save_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case Constants.WP_BUTTON_SAVE:
				mPagerAdapter.save();
				return true;

			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks whether to save when the entry was changed; otherwise leaves without a result.
	 */
	@Override
	public void onBackPressed()
	{
		if (mPagerAdapter.check4Change())
			DialogManager.showYesNoDialog(this, getString(R.string.lbl_save), getString(R.string.msg_do_you_want_save_changes), R.drawable.save_w, this);
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The positive button saves; any other button closes without saving.
		if (which == DialogInterface.BUTTON_POSITIVE)
			mPagerAdapter.save();
		else
			finish();
	}

	/**
	 * The waypoint picker (request WP_ACTIVITY_WAYPOINT_EDIT, started from a time row) returns the
	 * runtime data with the new waypoint.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT && resultCode == RESULT_OK && data != null && data.getSerializableExtra("wrd") != null)
		{
			wrd = (WaypointRuntimeData) data.getSerializableExtra("wrd");
			mPagerAdapter.updateWaypoint(wrd);
		}
	}
}
