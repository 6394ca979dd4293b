/*
 * Holds the header row of a timesheet list and passes taps on it to the adapter that created it.
 * The click listener checks the adapter's concrete type against three adapter classes and calls
 * that adapter's headerSelected. For any other adapter type, a tap does nothing.
 */
package ch.melravik.android.waypointng.activities.timesheet.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.quickview.QuickviewAdapter;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetAdapter;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetAdapter;

public class TimesheetViewHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView vHeader;
    private final RecyclerView.Adapter adapter;

    public TimesheetViewHeaderViewHolder(View v, final Context context, final RecyclerView.Adapter adapterSet) {
        super(v);

        adapter = adapterSet;

        vHeader = (TextView) v.findViewById(R.id.txtHeader);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatch goes by runtime type, so another adapter that reuses this header needs
                // its own branch here before taps reach it.
                if (adapter instanceof TimesheetAdapter)
                    ((TimesheetAdapter) adapter).headerSelected();
                else if (adapter instanceof EditTimesheetAdapter) {
                    ((EditTimesheetAdapter) adapter).headerSelected();
                } else if (adapter instanceof QuickviewAdapter) {
                    ((QuickviewAdapter) adapter).headerSelected();
                }
            }
        });
    }
}
