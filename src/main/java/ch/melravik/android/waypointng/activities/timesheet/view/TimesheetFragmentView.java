/*
 * A RelativeLayout that inflates a timesheet RecyclerView and shows one day of entries from a
 * TimesheetHelper. The constructors set up the list and register it for the host activity's
 * context menu. setTimesheetHelper must be called before loadData, which picks the day's list and
 * builds the adapter. The adapter is given this view as its callback, so header selections arrive
 * here and are passed on to the callback set through setTimesheetAdapterCallback.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimesheetFragmentView extends RelativeLayout implements TimesheetAdapterCallback {
	WaypointRuntimeData wrd;
	Date mDate;

	TimesheetAdapterCallback mCallback;

	private Date date;

	public void setVars(Date dDate, TimesheetAdapterCallback callback, WaypointRuntimeData wrd) {
		this.mDate = dDate;
		this.mCallback = callback;
		this.wrd = wrd;
	}

	/**
	 * Valid only after loadData has created the adapter.
	 */
	public Date getDate() {
		return timesheetAdapter.getDate();
	}

	private RecyclerView recyclerView;
	private TimesheetAdapter timesheetAdapter;
	private Context context;

	private TimesheetAdapterCallback timesheetAdapterCallback;

	public void setTimesheetAdapterCallback(TimesheetAdapterCallback timesheetAdapterCallback) {
		this.timesheetAdapterCallback = timesheetAdapterCallback;
	}

	public TimesheetFragmentView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TimesheetFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TimesheetFragmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void setTimesheetHelper(TimesheetHelper timesheetHelper) {
		this.timesheetHelper = timesheetHelper;
	}

	private TimesheetHelper timesheetHelper;

	public TimesheetHelper getTimesheetHelper() {
		return timesheetHelper;
	}

	/**
	 * The context passed to the constructor must be an Activity for the context-menu registration.
	 */
	private void init() {
		recyclerView = (RecyclerView) inflate(getContext(), R.layout.listview_timesheet, this).findViewById(R.id.timesheet_recycler_view);

		((Activity) context).registerForContextMenu(recyclerView);

		recyclerView.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
	}

	/**
	 * Shows the entries of the day that is indicator days away from today.
	 */
	public void loadData(int indicator, int baseIndicator, WaypointRuntimeData wrd) {

		// The shown date is today moved by indicator days, e.g. -1 gives yesterday.
		date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, indicator);
		Date shownDate = new Date(c.getTimeInMillis());

		// indicator 0 picks today's list. Otherwise baseIndicator + indicator selects the list,
		// e.g. 0 and -2 pick vYest2, and a sum outside -2 to 2 keeps today's list.
		ArrayList<TimesheetEntry> vTse = timesheetHelper.vToday;

		if (indicator == 0)
			{
			vTse = timesheetHelper.vToday;
			}
		else if (baseIndicator + indicator == 1)
			{
			vTse = timesheetHelper.vTomorrow;
			}
		else if (baseIndicator + indicator == 2)
			{
			vTse = timesheetHelper.vTomorrow2;
			}
		else if (baseIndicator + indicator == -1)
			{
			vTse = timesheetHelper.vYest;
			}
		else if (baseIndicator + indicator == -2)
			{
			vTse = timesheetHelper.vYest2;
			}

		// wrd comes from the parameter, not from the field set by setVars.
		timesheetAdapter = new TimesheetAdapter(vTse, context, this, wrd, shownDate);

		recyclerView.setAdapter(timesheetAdapter);
	}

	@Override
	public void headerSelected() {
		// Does nothing until setTimesheetAdapterCallback has supplied a callback.
		if (timesheetAdapterCallback != null)
			timesheetAdapterCallback.headerSelected();
		}

	@Override
	public void itemEdit(int itemId) {

	}
}
