/*
 * Hosts one day's timesheet list in a RecyclerView and keeps its TimesheetAdapter in step with the
 * entries, date and runtime data it is given. Those values arrive through newInstance arguments,
 * setParams or setVars, the init methods, or saved instance state. Each path that has a list and a
 * RecyclerView rebuilds the adapter, attaches it, then refreshes the header and footer. The footer
 * shows the summed work time of all entries, computed here and pushed into the adapter. The
 * selected entry is read back through the adapter's stored long-click position.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimesheetFragment extends Fragment implements TimesheetAdapterCallback {
	private RecyclerView mRecyclerView;
	private TimesheetAdapter mAdapter;

	/**
	 * Null until supplied; the adapter then shows only the header and footer.
	 */
	private ArrayList<TimesheetEntry> vTse = null;

	private WaypointRuntimeData wrd;
	private TimesheetAdapterCallback adapterCallback;
	private TimesheetCallback callback;
	private Date mDate;

	/**
	 * dataId is saved with instance state and restored from it; id is only stored by init.
	 */
	String dataId = "";
	String id = "";

	/**
	 * The restore block in onCreateView runs only while the saved flag is false. It is then set
	 * true, and onSaveInstanceState saves it.
	 */
	boolean bCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setParams(TimesheetCallback callback, TimesheetAdapterCallback adapterCallback, Date mDate, WaypointRuntimeData wrd) {
		this.callback = callback;
		this.adapterCallback = adapterCallback;
		this.mDate = mDate;
		this.wrd = wrd;
	}

	/**
	 * Date and runtime data go into the arguments bundle, which onAttach reads; the callbacks are
	 * set on the instance only.
	 */
	public static TimesheetFragment newInstance(TimesheetCallback callback, TimesheetAdapterCallback adapterCallback, Date mDate, WaypointRuntimeData wrd) {

		TimesheetFragment fragment = new TimesheetFragment();

		Bundle args = new Bundle();

		args.putSerializable("wrd", wrd);
		args.putSerializable("mDate", mDate);

		fragment.callback = callback;
		fragment.adapterCallback = adapterCallback;
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Arguments fill only fields that are still null, so values already given through
		// setParams or setVars take precedence.
		if ((wrd == null) && (this.getArguments() != null && this.getArguments().getSerializable("wrd") != null))
			{
			wrd = (WaypointRuntimeData) this.getArguments().getSerializable("wrd");
			}

		if ((mDate == null) && (this.getArguments() != null && this.getArguments().getSerializable("mDate") != null))
			{
			mDate = (Date) this.getArguments().getSerializable("mDate");
			}

		if ((vTse == null) && (this.getArguments() != null && this.getArguments().getSerializable("vTse") != null))
			{
			vTse = (ArrayList<TimesheetEntry>) this.getArguments().getSerializable("vTse");
			}

		setupAdapterIfRequired();
	}

	/**
	 * Builds the adapter once; the list may still be null at this point.
	 */
	private void setupAdapterIfRequired() {
		if (mAdapter == null)
			{
			mAdapter = new TimesheetAdapter(vTse, getContext(), adapterCallback, wrd, mDate);
			}
	}

	/**
	 * The stored position counts the header row, so entry k is found at k+1 and one is subtracted.
	 */
	public TimesheetEntry getTse() {
		return vTse.get(getPosition() - 1);
	}

	/**
	 * -1 signals that no adapter exists yet.
	 */
	public int getPosition() {
		return (mAdapter != null) ? mAdapter.getPosition() : -1;
	}

	/**
	 * Looks up the RecyclerView from the inflated view when it is not yet known; nothing is
	 * rebuilt until both a list and the view exist.
	 */
	public void initOrReloadData(ArrayList<TimesheetEntry> vTse, Context c, Date date) {
		this.vTse = vTse;

		if (mRecyclerView == null)
			{
			if (getView() != null)
				{
				mRecyclerView = (RecyclerView) getView().findViewById(R.id.timesheet_recycler_view);
				}
			}

		if (vTse != null && mRecyclerView != null)
			{
			mAdapter = new TimesheetAdapter(vTse, getContext(), adapterCallback, wrd, mDate);
			mRecyclerView.setAdapter(mAdapter);
			setHeaderText(mDate);
			setFooterText();
			mAdapter.notifyDataSetChanged();
			}
	}

	public TimesheetFragment setParams(TimesheetCallback callback, TimesheetAdapterCallback adapterCallback, WaypointRuntimeData wrd) {
		this.callback = callback;
		this.adapterCallback = adapterCallback;
		this.wrd = wrd;

		return this;
	}

	public void setVars(Date dDate, TimesheetCallback callback, TimesheetAdapterCallback adapterCallback, WaypointRuntimeData wrd) {

		this.mDate = dDate;
		this.callback = callback;
		this.adapterCallback = adapterCallback;
		this.wrd = wrd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null)
			{
			// A false saved flag means the fields have not been restored before. In that case wrd
			// is taken from the hosting activity, which must be a TimesheetViewActivity.
			bCreated = savedInstanceState.getBoolean("bCreated", false);

			if (bCreated == false)
				{
				// Get wrd from activity
				wrd = ((TimesheetViewActivity) this.getActivity()).getWrd();
				vTse = (ArrayList<TimesheetEntry>) savedInstanceState.getSerializable("vTse");
				dataId = savedInstanceState.getString("dataId");
				mDate = (Date) savedInstanceState.getSerializable("date");
				}

			if (bCreated == false)
				bCreated = true;
			}

		// Create view
		View v = inflater.inflate(R.layout.content_timesheet2, container, false);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.timesheet_recycler_view);

		getActivity().registerForContextMenu(mRecyclerView);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Set adapter
		if (savedInstanceState == null)
			{
			mAdapter = new TimesheetAdapter(vTse, getContext(), adapterCallback, wrd, mDate);
			}
		else
			{
			// Restored state supplies the list directly to the new adapter.
			mAdapter = new TimesheetAdapter((ArrayList<TimesheetEntry>) savedInstanceState.getSerializable("vTse"), getContext(), adapterCallback, wrd, mDate);
			}
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// getView() is still null while onCreateView runs, so the footer total is filled in later,
		// by onActivityCreated.
		setHeaderText(mDate);
		setFooterText();

		return v;
	}

	/**
	 * Indexes the list directly with the stored adapter position; returns null when the adapter or
	 * the list is missing.
	 */
	public TimesheetEntry getSelTse() {
		if (mAdapter != null && vTse != null)
			return vTse.get(mAdapter.getPosition());
		else
			return null;

		}

	public void setHeaderText(Date date) {

		this.mDate = date;

		// A null date falls back to the current time, so the adapter always has a date to format.
		if (mDate == null)
			mDate = new Date();

		if (mAdapter != null)
			if (mDate != null)
				mAdapter.setHeaderText(mDate);
		}

	public void setFooterText() {

		View v = this.getView();
		if (v != null)
			{
			String sTotal = "00:00:00";

			// Work times are added as hours, minutes and seconds onto a zero time, e.g. 01:30:00
			// plus 02:45:30 gives 04:15:30. A null list leaves 00:00:00, and a parse failure
			// leaves the preset string.
			try {
				// Sum up the work time of all entries
				Date dTot = DateManager.parseTimeSql(sTotal);
				if (vTse != null)
					{
					for (int i = 0; i < vTse.size(); i++)
						{
						Date dAct = vTse.get(i).workTime;
						Calendar cal = Calendar.getInstance();
						cal.setTime(dTot);
						cal.add(Calendar.HOUR_OF_DAY, dAct.getHours());
						cal.add(Calendar.MINUTE, dAct.getMinutes());
						cal.add(Calendar.SECOND, dAct.getSeconds());
						dTot = cal.getTime();
						}
					// Seconds are shown only when the runtime settings ask for them.
					sTotal = DateManager.formatTimeSql(dTot, wrd.wsp.isShowSeconds());
					}
				}
			catch (ParseException e)
				{
				}

			mAdapter.setFooterText(sTotal);
			}
		}

	/**
	 * Reattaches the existing adapter and refreshes the footer and header; the list is unchanged.
	 */
	public void init(Context context, String id) {

		this.id = id;

		if (mRecyclerView != null)
			{
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			setFooterText();
			setHeaderText(mDate);
			}
	}

	/**
	 * The adapter is rebuilt on the new list and reattached.
	 */
	public void initWithData(Context context, ArrayList<TimesheetEntry> vTse, String dataId) {

		this.dataId = dataId;

		this.vTse = vTse;

		// Before the view exists only the fields change; onCreateView later builds its adapter
		// from the stored list.
		if (mRecyclerView != null)
			{
			mAdapter = new TimesheetAdapter(vTse, getContext(), adapterCallback, wrd, mDate);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			setFooterText();
			setHeaderText(mDate);
			}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Keys must match those read in onCreateView and onActivityCreated; the date is stored as
		// "date", unlike the "mDate" argument key.
		outState.putSerializable("wrd", wrd);
		outState.putSerializable("vTse", vTse);
		outState.putString("dataId", dataId);
		outState.putSerializable("date", mDate);
		outState.putBoolean("bCreated", bCreated);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
			{
			wrd = (WaypointRuntimeData) savedInstanceState.getSerializable("wrd");
			vTse = (ArrayList<TimesheetEntry>) savedInstanceState.getSerializable("vTse");
			dataId = savedInstanceState.getString("dataId");
			mDate = (Date) savedInstanceState.getSerializable("date");

			// Restored state replaces the adapter built in onCreateView, this time with wrd taken
			// from the bundle.
			mAdapter = new TimesheetAdapter(vTse, getContext(), adapterCallback, wrd, mDate);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			setHeaderText(mDate);
			}

		// Runs whether or not state was restored; the view exists by now, so the total reaches the
		// footer.
		setFooterText();
	}

	@Override
	public void headerSelected() {
		if (adapterCallback != null)
			adapterCallback.headerSelected();

		}

	@Override
	public void itemEdit(int itemId) {

		}

	}
