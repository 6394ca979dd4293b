/*
 * Binds one timesheet entry to a card that switches between a closed and an open layout on tap.
 * The constructor looks up all views, applies theme colours and wires the tap toggle, the more
 * button and the context menu. setTse then fills the card for an entry and records its position.
 * The more button and the context menu both depend on setTse having run: the button passes the
 * stored position to the edit callback, and the menu reads the stored entry's waypoint ids.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;

public class TimesheetViewEntryViewHolderNG extends RecyclerView.ViewHolder
                                            implements View.OnCreateContextMenuListener {

    // Members
    public TextView vTitle2;
    public TextView vSummary;
    public TextView vTitle;

    public LinearLayout llClosed;
    public LinearLayout llOpen;

    public TextView txtDate2;
    public TextView txtFrom2;
    public TextView txtClient2;
    public TextView txtStartWp;
    public TextView lblStartWp;
    public TextView txtEndWp;
    public TextView lblEndWp;
    public TextView txtDescription2;
    public TextView lblDescription;
    public TextView lblDateTime;
    public TextView lblClientProjectWorkcode;
    private TimesheetEntry tse;
    public ImageView imgMore;

    /**
     * Stays -1 until setTse runs, so a tap on the more button before binding asks to edit position
     * -1.
     */
    private int itemPos = -1;

    /**
     * False means the closed layout is showing. The flag belongs to the holder and setTse does not
     * reset it, so a rebound card keeps its open or closed state.
     */
    protected boolean bToggle = false;

    private Context mContext;
    private WaypointRuntimeData wrd;
    private TimesheetViewEntryViewHolderCallbackNG holderCB;


    public TimesheetViewEntryViewHolderNG(View v, Context context,
                                          WaypointRuntimeData wrd, TimesheetViewEntryViewHolderCallbackNG holderCB) {

        super(v);
        mContext = context;
        this.wrd = wrd;
        this.holderCB = holderCB;

        vTitle2 = (TextView) v.findViewById(R.id.txtTitle);
        vSummary = (TextView) v.findViewById(R.id.txtSummary);
        vTitle = (TextView) v.findViewById(R.id.title);

        llClosed = (LinearLayout) v.findViewById(R.id.llClosed);
        // Every card starts closed, matching the initial false of bToggle.
        llClosed.setVisibility(View.VISIBLE);
        llOpen = (LinearLayout) v.findViewById(R.id.llOpen);
        llOpen.setVisibility(View.GONE);

        txtDate2 = (TextView) v.findViewById(R.id.txtDate2);
        txtFrom2 = (TextView) v.findViewById(R.id.txtFrom2);
        txtClient2 = (TextView) v.findViewById(R.id.txtClient2);

        txtStartWp = (TextView) v.findViewById(R.id.txtStartWp);
        lblStartWp = (TextView) v.findViewById(R.id.lblStartWp);
        txtEndWp = (TextView) v.findViewById(R.id.txtEndWp);
        lblEndWp = (TextView) v.findViewById(R.id.lblEndWp);

        txtDescription2 = (TextView) v.findViewById(R.id.txtDescription2);

        lblDescription = (TextView) v.findViewById(R.id.lblDescription);
        lblDateTime = (TextView) v.findViewById(R.id.lblDateTime);
        lblClientProjectWorkcode = (TextView) v.findViewById(R.id.lblClientProjectWorkcode);

        imgMore = (ImageView) v.findViewById(R.id.imgMore);

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holderCB.itemEdit(itemPos);
            }
        });

        LinearLayout rlTimeCardBg = (LinearLayout) v.findViewById(R.id.rlCardBg);
        // Card background color from the theme
        rlTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, wrd));

        // Toggle between the closed and the open view of the card
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bToggle) {
                    llClosed.setVisibility(View.GONE);
                    llOpen.setVisibility(View.VISIBLE);
                } else {
                    llClosed.setVisibility(View.VISIBLE);
                    llOpen.setVisibility(View.GONE);
                }

                // Flips the flag after the layouts are switched, so the next tap reverses this
                // one.
                bToggle = !bToggle ? true : false;
            }
        });



        v.setOnCreateContextMenuListener(this);

        // The summary view is optional in the layout; when present it is always hidden.
        if (vSummary != null)
            vSummary.setVisibility(View.GONE);

        // All five labels must exist in the layout, because setLabelTextColor uses them without
        // checks.
        setLabelTextColor(ThemeManager.getColorForLabels(context, wrd));

    }

    private void setLabelTextColor(int color) {
        lblDateTime.setTextColor(color);

        lblClientProjectWorkcode.setTextColor(color);

        lblStartWp.setTextColor(color);
        lblEndWp.setTextColor(color);

        lblDescription.setTextColor(color);
    }

    /**
     * Each branch below sets both visibility and text, because a recycled holder still shows the
     * last entry's values. Where a step sets nothing, such as a parse failure or a waypoint that
     * isn't found, the old text stays.
     */
    public void setTse(TimesheetEntry tse, int pos) {

        this.tse = tse;
        this.itemPos = pos;

        try {
            String dateFormatted = DateManager.formatDate(
                                        DateManager.parseDateSql(tse.workdate));

            // Start and end times are compared by their formatted dates, so an entry from 23:00 to
            // 01:00 the next day shows both dates joined by a dash.
            if (!DateManager.formatDate(tse.startTime).equals(
                    DateManager.formatDate(tse.endTime))) {
                dateFormatted += " - " + DateManager.formatDate(tse.endTime);
            }

            txtDate2.setText(dateFormatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Reads as start - end (work time), with seconds shown only when the settings ask for
        // them.
        txtFrom2.setText(  DateManager.formatTime(tse.startTime, wrd.wsp.isShowSeconds())
                + " - " + DateManager.formatTime(tse.endTime, wrd.wsp.isShowSeconds())
                + " (" + DateManager.formatTime(tse.workTime, wrd.wsp.isShowSeconds()) + ")");
        // The workcode is added in parentheses only when it isn't the empty string, so client A,
        // project B and an empty workcode give A - B.
        txtClient2.setText("" + tse.client + " - " + tse.project
                            + (!"".equals(tse.workcode) ? " (" + tse.workcode + ")" : ""));


        if (tse.description.equals("")) {
            txtDescription2.setVisibility(View.GONE);
            lblDescription.setVisibility(View.GONE);
        } else {
            txtDescription2.setVisibility(View.VISIBLE);
            lblDescription.setVisibility(View.VISIBLE);
            txtDescription2.setText(tse.description);
        }

        // A waypoint id of -1 means the entry has no waypoint at that end.
        if (tse.startWaypointId == -1) {
            lblStartWp.setVisibility(View.GONE);
            txtStartWp.setVisibility(View.GONE);
        } else {
            lblStartWp.setVisibility(View.VISIBLE);
            txtStartWp.setVisibility(View.VISIBLE);
            // When start and end are the same waypoint, one row shows it under a combined label,
            // and the end row is hidden below. A recycled card gets the plain label back.
            if (tse.startWaypointId == tse.endWaypointId) {
                lblStartWp.setText(mContext.getString(R.string.lbl_start_end_waypoint));
            } else {
                lblStartWp.setText(mContext.getString(R.string.lbl_start_waypoint));
            }
            WaypointEntry wpe = wrd.wbd.getWaypointById(tse.startWaypointId);
            if (wpe != null) {
                txtStartWp.setText(wpe.name);
            }
        }

        // The end row is hidden when there is no end waypoint, or when the start row already shows
        // it under the combined label.
        if (tse.endWaypointId == -1
            || (tse.endWaypointId != -1 && tse.startWaypointId == tse.endWaypointId)) {
            lblEndWp.setVisibility(View.GONE);
            txtEndWp.setVisibility(View.GONE);
        } else {
            lblEndWp.setVisibility(View.VISIBLE);
            txtEndWp.setVisibility(View.VISIBLE);
            WaypointEntry wpe = wrd.wbd.getWaypointById(tse.endWaypointId);
            if (wpe != null) {
                txtEndWp.setText(wpe.name);
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // New, Edit and Delete are always offered, and Show waypoints is added only when either
        // waypoint id isn't -1. All items share group 0, order 0 and the view's id, so they differ
        // only in their titles.
        menu.setHeaderTitle(R.string.lbl_title_contextmenu_timesheet);

        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_new));
        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_edit));
        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_delete));
        if (tse.startWaypointId != -1
                || tse.endWaypointId != -1) {
            menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_show_waypoints));
        }
    }
}
