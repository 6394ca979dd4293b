/*
 * Holds the footer row's TextView for a timesheet list; the constructor looks up txtFooter and
 * stores the context and the owning adapter, which nothing in this class reads afterwards.
 */
package ch.melravik.android.waypointng.activities.timesheet.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

public class TimesheetViewFooterViewHolder extends RecyclerView.ViewHolder {
    public TextView vFooter;
    private Context mContext;
    private final RecyclerView.Adapter adapter;

    public TimesheetViewFooterViewHolder(View v, Context context, RecyclerView.Adapter adapterSet) {
        super(v);

        mContext = context;
        adapter = adapterSet;
        vFooter = (TextView) v.findViewById(R.id.txtFooter);
    }
}
