/*
 * RecyclerView adapter for one day's timesheet. Position 0 is a header with the date, positions 1
 * to n are the entries, and position n+1 is a footer with the day total. The host pushes data in
 * through setVTse, reloadDate and setFooterText. The last two also write directly into the most
 * recently created header or footer holder, so the text changes without a rebind. Entry holders
 * report edits through itemEdit, which is passed on to the holder callback. A long press records
 * the entry's adapter position for a later context-menu action, read back through getPosition.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetAdapterCallback;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewEntryViewHolderCallbackNG;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewEntryViewHolderNG;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewFooterViewHolderNG;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewHeaderViewHolderNG;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.util.ArrayList;
import java.util.Date;

public class TimesheetAdapterNG extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TimesheetViewEntryViewHolderCallbackNG {

    /**
     * The most recently created footer and header holders, used by setFooterText and reloadDate to
     * update the text immediately; they stay null until RecyclerView creates those rows.
     */
    private TimesheetViewFooterViewHolderNG timesheetViewFooterViewHolderNG;
    private TimesheetViewHeaderViewHolderNG timesheetViewHeaderViewHolderNG;

    private ArrayList<TimesheetEntry> mVTse;
    private Context mContext;

    /**
     * Null until reloadDate runs; until then the header shows "Initial set".
     */
    private Date mDate;
    // Empty until setFooterText runs; the footer then shows "Initial set".
    private String sFooter = "";

    private WaypointRuntimeData wrd;
    private TimesheetAdapterCallback adapterCallback;
    private TimesheetViewEntryViewHolderCallbackNG holderCB;

    /**
     * Adapter position of the last long-pressed entry, which counts the header, so the entry's
     * list index is position - 1.
     */
    private int position;

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0; // 0 for header
        else {
            int withoutHeader = 0;
            if (mVTse != null)
                withoutHeader = mVTse.size();

            // The pre-increment turns the entry count into the footer's position.
            if (position == ++withoutHeader)
                return 2; // 2 for footer
            else
                return 1; // 1 for standard
        }
    }

    public TimesheetAdapterNG(Context context, WaypointRuntimeData wrdTimesheet, TimesheetAdapterCallback adapterCallbackTimesheet, TimesheetViewEntryViewHolderCallbackNG holderCBSet) {
        mContext = context;
        wrd = wrdTimesheet;
        adapterCallback = adapterCallbackTimesheet;
        holderCB = holderCBSet;
    }

    public void setWrd(WaypointRuntimeData wrdTimesheet) {
        wrd = wrdTimesheet;
    }

    /**
     * The footer always shows "Day total: " plus this text, and nothing else calls notify for it;
     * if no footer holder exists yet, the text waits for the next bind.
     */
    public void setFooterText(String footerText) {
        sFooter = footerText;

        if (timesheetViewFooterViewHolderNG != null)
            timesheetViewFooterViewHolderNG.vFooter.setText("Day total: " + sFooter);
    }

    /**
     * No notify call is made; the visible header changes only through the stored holder, or at the
     * next bind.
     */
    public void reloadDate(Date dateSet) {
        mDate = dateSet;

        if (timesheetViewHeaderViewHolderNG != null)
            timesheetViewHeaderViewHolderNG.vHeader.setText(DateManager.formatDateWithDayOfWeekLong(mContext, dateSet));
    }

    /**
     * Rebinds every row, including the header and footer, since the entry count can change where
     * the footer sits.
     */
    public void setVTse(ArrayList<TimesheetEntry> vTse) {
        mVTse = vTse;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder holder;

        // i is the view type returned by getItemViewType: 2 for the footer, 0 for the header,
        // anything else for an entry.
        if (i == 2) {
            View v = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.layout_footer_timesheet_new, viewGroup, false);

            // Each call gets a holder of its own view; the newest one is kept for setFooterText.
            timesheetViewFooterViewHolderNG = new TimesheetViewFooterViewHolderNG(v);
            holder = timesheetViewFooterViewHolderNG;

        } else if (i == 0) {
            View v = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.layout_header_timesheet_new, viewGroup, false);

            // The header reports to the activity-level callback, not to this adapter.
            timesheetViewHeaderViewHolderNG = new TimesheetViewHeaderViewHolderNG(v, adapterCallback);
            holder = timesheetViewHeaderViewHolderNG;

        } else {
            View v = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.timesheet_card_view_ng, viewGroup, false);
            // The entry holder gets this adapter as its callback, so its edit requests pass
            // through itemEdit below to holderCB.
            final RecyclerView.ViewHolder entryHolder = new TimesheetViewEntryViewHolderNG(v, mContext, wrd, this);

            holder = entryHolder;

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the view still opens
                    // its context menu, and the position is stored before the menu is built.
                    setPosition(entryHolder.getPosition());
                    return false;
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TimesheetViewHeaderViewHolderNG) {
            if (mDate != null)
                ((TimesheetViewHeaderViewHolderNG) holder).vHeader.setText(DateManager.formatDateWithDayOfWeekLong(mContext, mDate));
            else
                ((TimesheetViewHeaderViewHolderNG) holder).vHeader.setText("Initial set");
        } else if (holder instanceof TimesheetViewFooterViewHolderNG) {
            // Non-empty footer text is re-applied through setFooterText, which writes into the
            // stored newest footer holder rather than into the holder passed in.
            if (!"".equals(sFooter))
                setFooterText(sFooter);
            else
                ((TimesheetViewFooterViewHolderNG) holder).vFooter.setText("Initial set");
        } else if (holder instanceof TimesheetViewEntryViewHolderNG) {

            // Entries occupy positions 1 to size, so position - 1 maps them to list indices 0 to
            // size-1; for example, with 3 entries, positions 1, 2 and 3 read indices 0, 1 and 2.
            if (mVTse != null && position <= mVTse.size()) {

                TimesheetEntry tse = mVTse.get(position - 1);

                // Builds "client, project (workcode)", leaving out the bracketed part when the
                // workcode is empty; each view is written only if the card layout contains it.
                if (((TimesheetViewEntryViewHolderNG) holder).vTitle2 != null)
                    ((TimesheetViewEntryViewHolderNG) holder).vTitle2.setText(tse.client + ", " + tse.project + ((!"".equals(tse.workcode)) ? " (" + tse.workcode + ")" : ""));
                if (((TimesheetViewEntryViewHolderNG) holder).vTitle != null)
                    ((TimesheetViewEntryViewHolderNG) holder).vTitle.setText(DateManager.formatTime(tse.startTime, wrd.wsp.isShowSeconds()) + " - " + DateManager.formatTime(tse.endTime, wrd.wsp.isShowSeconds()) + " (" + DateManager.formatTime(tse.workTime, wrd.wsp.isShowSeconds()) + ")");
                if (((TimesheetViewEntryViewHolderNG) holder).vSummary != null)
                    ((TimesheetViewEntryViewHolderNG) holder).vSummary.setText(tse.description);

                ((TimesheetViewEntryViewHolderNG) holder).setTse(tse, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        int iItemCount = 0;
        if (mVTse != null)
            iItemCount = mVTse.size();

        // The header and footer are always counted, so a null or empty list still gives 2 rows.
        return iItemCount + 2; // Plus Header And Footer
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void itemEdit(int itemId) {
        this.holderCB.itemEdit(itemId);
    }
}
