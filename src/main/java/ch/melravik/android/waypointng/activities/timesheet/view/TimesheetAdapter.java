/*
 * Feeds a RecyclerView one day of timesheet entries, with a header row before them and a footer
 * row after them. The header is at position 0, the entries at 1 through n and the footer at n+1.
 * getItemViewType and getItemCount both derive this layout from the list size, and
 * onBindViewHolder subtracts one to reach the entry. Header and footer text can be set before or
 * after those rows are bound, because the strings are kept in fields and the last bound TextViews
 * are updated directly. A long-click on an entry row records its adapter position, which the
 * owning screen reads back through getPosition.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.view.viewholder.TimesheetViewEntryViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.view.viewholder.TimesheetViewFooterViewHolder;
import ch.melravik.android.waypointng.activities.timesheet.view.viewholder.TimesheetViewHeaderViewHolder;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.util.ArrayList;
import java.util.Date;

public class TimesheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
	/**
	 * Adapter position of the last long-clicked entry row, header included, so list entry k sits
	 * at k+1; it stays 0 until a long-click.
	 */
	private int position;

	private TimesheetAdapterCallback adapterCallback;

	private Context mContext;
	private ArrayList<TimesheetEntry> vTse;

	private Date mDate;

	/**
	 * Last bound header and footer views. They are null until those rows are bound, and until then
	 * the setters only store the text.
	 */
	TextView txtHeader;
	TextView txtFooter;

	/**
	 * The footer string is kept without its label and gets the prefix when shown; the header
	 * string is kept exactly as displayed.
	 */
	String sFooter = "";
	String sHeader = "";

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 2;

	private WaypointRuntimeData wrd;

	public TimesheetAdapter(ArrayList<TimesheetEntry> vTse, Context mContext, TimesheetAdapterCallback adapterCallback, WaypointRuntimeData wrd, Date mDate) {
		super();

		this.vTse = vTse;
		this.mContext = mContext;
		this.adapterCallback = adapterCallback;
		this.wrd = wrd;
		this.mDate = mDate;
	}

	public Date getDate() {
		return mDate;
	}

	@Override
	public int getItemViewType(final int position) {

		if (position == 0)
			{
			return TYPE_HEADER;
			}
		else
			{
			int row_no = 0;

			if (vTse != null)
				{
				row_no = vTse.size();
				}

			// With 3 entries row_no becomes 4, so position 4 is the footer and positions 1 to 3
			// are entries; a null list puts the footer at position 1.
			if (position == ++row_no)
				{
				return TYPE_FOOTER;
				}
			else
				{
				return TYPE_ITEM;
				}
			}
		}

	@Override
	public int getItemCount() {

		// A null list still yields 2 rows, header and footer; 3 entries give 5.
		int row_no = 0;
		if (vTse != null)
			{
			row_no = vTse.size();
			}

		// Entries plus header and footer
		return ++row_no + 1;
		}

	public void setFooterText(String s) {

		sFooter = s;

		if (txtFooter != null)
			{
			txtFooter.setText("Day total: " + sFooter);
			}
		}

	public void setHeaderText(String s) {

		sHeader = "Date: " + s;

		if (txtHeader != null)
			{
			txtHeader.setText(sHeader);
			}
		}

	/**
	 * Formats the date in its long day-of-week form, replacing any text set through the String
	 * overload.
	 */
	public void setHeaderText(Date d) {

		sHeader = DateManager.formatDateWithDayOfWeekLong(mContext, d);

		if (txtHeader != null)
			{
			txtHeader.setText(sHeader);
			}
		}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, final int i) {

		if (contactViewHolder instanceof TimesheetViewHeaderViewHolder)
			{
			// Keep the bound view so later header updates reach the screen. A text set before the
			// row was bound is kept; without one the adapter's date is shown.
			txtHeader = ((TimesheetViewHeaderViewHolder) contactViewHolder).vHeader;

			if (sHeader.isEmpty())
				setHeaderText(mDate);
			else
				txtHeader.setText(sHeader);
			}
		else if (contactViewHolder instanceof TimesheetViewFooterViewHolder)
			{
			txtFooter = ((TimesheetViewFooterViewHolder) contactViewHolder).vFooter;
			// Rebinding the footer reapplies the stored total to the newly bound view.
			setFooterText(sFooter);
			}
		else
			{
			// Pos is minus one because of the header
			if (vTse != null)
				{
				TimesheetEntry tse = vTse.get(i - 1);

				// Each text view is optional in the entry layout; times include seconds only when
				// the runtime settings ask for them.
				if (((TimesheetViewEntryViewHolder) contactViewHolder).vName != null)
					((TimesheetViewEntryViewHolder) contactViewHolder).vName.setText(tse.client + ", " + tse.project + " (" + tse.workcode + ")");
				if (((TimesheetViewEntryViewHolder) contactViewHolder).vTitle != null)
					((TimesheetViewEntryViewHolder) contactViewHolder).vTitle.setText(DateManager.formatTime(tse.startTime, wrd.wsp.isShowSeconds()) + " - " + DateManager.formatTime(
							tse.endTime, wrd.wsp.isShowSeconds()) + " (" + DateManager.formatTime(tse.workTime, wrd.wsp.isShowSeconds()) + ")");
				if (((TimesheetViewEntryViewHolder) contactViewHolder).vSurname != null)
					((TimesheetViewEntryViewHolder) contactViewHolder).vSurname.setText(tse.description);

				((TimesheetViewEntryViewHolder) contactViewHolder).setTse(tse);
				}
			}
		}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		if (i == TYPE_HEADER)
			{
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_header_timesheet_new, viewGroup, false);

			return new TimesheetViewHeaderViewHolder(itemView, mContext, this);
			}
		else if (i == TYPE_FOOTER)
			{
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_footer_timesheet_new, viewGroup, false);

			return new TimesheetViewFooterViewHolder(itemView, mContext, this);
			}
		else
			{
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timesheet_card_view_ng, viewGroup, false);

			final TimesheetViewEntryViewHolder evh = new TimesheetViewEntryViewHolder(itemView, mContext, wrd);

			// Remember the long-clicked row for the context menu
			evh.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Stores the adapter position, header included. Returning false leaves the
					// event unconsumed, so the context menu registered on the list still opens.
					setPosition(evh.getPosition());
					return false;
				}
			});

			return evh;
			}
		}

	/**
	 * Forwards a header selection to the callback given at construction; does nothing without one.
	 */
	public void headerSelected() {

		if (adapterCallback != null)
			adapterCallback.headerSelected();

		}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	}
