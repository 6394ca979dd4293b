package ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetAdapterCallback;

/**
 * Holds the header text view, looked up from R.id.txtHeader. A tap on the header row is passed to
 * the callback's headerSelected.
 */
public class TimesheetViewHeaderViewHolderNG extends RecyclerView.ViewHolder {
    public TextView vHeader;
    private final TimesheetAdapterCallback adapterCallback;

    public TimesheetViewHeaderViewHolderNG(View v, TimesheetAdapterCallback adapterCallbackSet) {

        super(v);

        adapterCallback = adapterCallbackSet;

        vHeader = (TextView) v.findViewById(R.id.txtHeader);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null)
                    adapterCallback.headerSelected();
            }
        });
    }
}
