/*
 * Holds the footer row of the list, keeping the text view found by id so its text can be set
 * later.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

public class TimesheetViewFooterViewHolderNG extends RecyclerView.ViewHolder {
    public TextView vFooter;

    public TimesheetViewFooterViewHolderNG(View v) {

        super(v);

        vFooter = (TextView) v.findViewById(R.id.txtFooter);
    }
}
