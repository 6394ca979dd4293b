/*
 * Shows one TimesheetEntry as a card in a RecyclerView that expands and collapses when tapped. The
 * constructor looks up the child views, starts the card in its collapsed layout, colours the card
 * background from the theme, and wires a click toggle and a context menu. setTse fills the
 * expanded fields from the entry and the shared WaypointRuntimeData: the date or date range, the
 * times with the worked duration, client, project and workcode, the description, and the start and
 * end waypoint names. The expanded or collapsed state is kept in bToggle for each holder, and
 * setTse does not reset it.
 */
package ch.melravik.android.waypointng.activities.timesheet.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;

public class TimesheetViewEntryViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public TextView vName;
    public TextView vSurname;
    public TextView vTitle;

    private Context mContext;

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
    public TextView lblDescription2;

    /**
     * False while llClosed is shown and true while llOpen is shown; the click listener flips it
     * after each swap.
     */
    protected boolean bToggle = false;

    /**
     * Supplies the theme colour, the show-seconds setting (wsp) and the waypoint list (wbd) that
     * setTse uses to turn waypoint ids into names.
     */
    private WaypointRuntimeData wrd;

    public TimesheetViewEntryViewHolder(View v, Context context, WaypointRuntimeData wrdSetup) {
        super(v);

        mContext = context;
        wrd = wrdSetup;

        vName = (TextView) v.findViewById(R.id.txtName);
        vSurname = (TextView) v.findViewById(R.id.txtSurname);
        vTitle = (TextView) v.findViewById(R.id.title);

        llClosed = (LinearLayout) v.findViewById(R.id.llClosed);
        // Starting collapsed matches bToggle's false default, so the first tap expands the card.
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
        lblDescription2 = (TextView) v.findViewById(R.id.lblDescription);

        LinearLayout rlTimeCardBg = (LinearLayout) v.findViewById(R.id.rlCardBg);
        // The card colour comes from ThemeManager using both the context and the runtime data.
        rlTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, wrd));

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap swaps which of the two layouts is visible, based on the state before
                // the tap.
                if (bToggle == false) {
                    llClosed.setVisibility(View.GONE);
                    llOpen.setVisibility(View.VISIBLE);
                } else {
                    llClosed.setVisibility(View.VISIBLE);
                    llOpen.setVisibility(View.GONE);
                }

                // Equivalent to negating bToggle, so the next tap takes the other branch.
                bToggle = (bToggle == true) ? false : true;
            }
        });

        // A long press on the card then builds its menu through onCreateContextMenu below.
        v.setOnCreateContextMenuListener(this);

        // The null check covers layouts without txtSurname; when the view exists, it is always
        // hidden.
        if (vSurname != null)
            vSurname.setVisibility(View.GONE);
    }

    /**
     * Must be called with a non-null entry each time the holder is bound; every field it touches
     * is overwritten, except where a lookup or parse fails.
     */
    public void setTse(TimesheetEntry tse) {

        try {
            // workdate is parsed as an SQL date string and reformatted for display; if parsing
            // throws, txtDate2 keeps whatever text it had before.
            String dateFormatted = DateManager.formatDate(DateManager.parseDateSql(tse.workdate));

            // When start and end format to different dates, as for a shift running past midnight,
            // the end date is appended, giving "workdate - end date".
            if (!DateManager.formatDate(tse.startTime).equals(DateManager.formatDate(tse.endTime)))
                dateFormatted += " - " + DateManager.formatDate(tse.endTime);

            txtDate2.setText(dateFormatted);

        } catch (ParseException e) {
            // The failure is only printed; the rest of setTse still runs.
            e.printStackTrace();
        }

        // Produces "start - end (worked)", and each part shows seconds only when the user setting
        // asks for them.
        txtFrom2.setText(DateManager.formatTime(tse.startTime, wrd.wsp.isShowSeconds())
                + " - "
                + DateManager.formatTime(tse.endTime, wrd.wsp.isShowSeconds())
                + " ("
                + DateManager.formatTime(tse.workTime, wrd.wsp.isShowSeconds())
                + ")"
        );

        // The workcode is shown in brackets even when it is empty.
        txtClient2.setText(tse.client + " - " + tse.project + " (" + tse.workcode + ")");

        // An empty description hides both the label and the value; a null description would throw
        // a NullPointerException here.
        if (tse.description.equals("")) {
            txtDescription2.setVisibility(View.GONE);
            lblDescription2.setVisibility(View.GONE);
        } else {
            txtDescription2.setVisibility(View.VISIBLE);
            lblDescription2.setVisibility(View.VISIBLE);
            txtDescription2.setText(tse.description);
        }

        // -1 marks an entry without a start waypoint; otherwise the first waypoint with a matching
        // id supplies the name, and if none matches, txtStartWp keeps its previous text.
        if (tse.startWaypointId != -1) {
            lblStartWp.setVisibility(View.VISIBLE);
            txtStartWp.setVisibility(View.VISIBLE);
            for (int xy = 0; xy < wrd.wbd.waypoints.size(); xy++) {
                if (wrd.wbd.waypoints.get(xy).waypointId == tse.startWaypointId) {
                    txtStartWp.setText(wrd.wbd.waypoints.get(xy).name);
                    break;
                }
            }
        } else {
            lblStartWp.setVisibility(View.GONE);
            txtStartWp.setVisibility(View.GONE);
        }

        // Same rules as the start waypoint: -1 hides the row, the first match wins, and no match
        // leaves the old text.
        if (tse.endWaypointId != -1) {
            lblEndWp.setVisibility(View.VISIBLE);
            txtEndWp.setVisibility(View.VISIBLE);
            for (int xy = 0; xy < wrd.wbd.waypoints.size(); xy++) {
                if (wrd.wbd.waypoints.get(xy).waypointId == tse.endWaypointId) {
                    txtEndWp.setText(wrd.wbd.waypoints.get(xy).name);
                    break;
                }
            }
        } else {
            lblEndWp.setVisibility(View.GONE);
            txtEndWp.setVisibility(View.GONE);
        }
    }

    /**
     * All three items use group 0, order 0 and the view's id as item id, so whoever handles the
     * selection cannot tell New, Edit and Delete apart by item id alone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.lbl_title_contextmenu_timesheet);
        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_new));
        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_edit));
        menu.add(0, v.getId(), 0, mContext.getString(R.string.lbl_delete));
    }
}
