/*
 * Drives one action button through a start, stop and save sequence for the quickview. The
 * constructor themes the card, makes it the click target and shows the label and icon for the
 * given state; setQuickviewState redraws them when the owner changes the state from outside. Each
 * click either advances the state (INITIAL to STARTED to STOPPED) and reports it through
 * callback.quickviewStateChange, or, in STOPPED, calls callback.onSave. Clicking does not redraw
 * the button itself, so the owner has to call setQuickviewState with the reported state to update
 * the label.
 */
package ch.melravik.android.waypointng.activities.quickview.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.quickview.QUICKVIEW_STATE;
import ch.melravik.android.waypointng.activities.quickview.QuickviewActionButtonCallback;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.lib.ThemeManager;

/**
 * Quickview Action Button View Holder
 */

public class QuickviewActionButtonViewHolder extends RecyclerView.ViewHolder
								implements View.OnClickListener {

    Context context;
    /**
     * Current step of the button; onClick changes it and so does setQuickviewState.
     */
    QUICKVIEW_STATE quickviewState;
    QuickviewActionButtonCallback callback;
    TextView txtLabel;
    ImageView img;

    public QuickviewActionButtonViewHolder(View v, Context context, WaypointRuntimeData wrd, QUICKVIEW_STATE quickviewState, QuickviewActionButtonCallback callback) {
        super(v);
        this.context = context;
        this.quickviewState = quickviewState;
        this.callback = callback;

        LinearLayout llCardBg = (LinearLayout) v.findViewById(R.id.llCardBg);
        llCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(context, wrd));
        // The whole card background is the click target, not only the icon or the label.
        llCardBg.setOnClickListener(this);

        txtLabel = (TextView) v.findViewById(R.id.txtLabel);
        img = (ImageView) v.findViewById(R.id.img);

        // A state outside these three leaves the label and icon as the layout defines them.
        if (quickviewState == QUICKVIEW_STATE.INITIAL) {
            txtLabel.setText(context.getString(R.string.lbl_start));
            img.setImageResource(R.drawable.start_w);
        } else if (quickviewState == QUICKVIEW_STATE.STARTED) {
            txtLabel.setText(context.getString(R.string.lbl_stop));
            img.setImageResource(R.drawable.stop_w);
        } else if (quickviewState == QUICKVIEW_STATE.STOPPED) {
            txtLabel.setText(context.getString(R.string.lbl_save));
            img.setImageResource(R.drawable.save_w);
        }

    }

    /**
     * Replaces the state without calling the callback, so the owner can push a state in without
     * starting a new round of notifications.
     */
    public void setQuickviewState(QUICKVIEW_STATE quickviewState) {
        this.quickviewState = quickviewState;
        if (quickviewState == QUICKVIEW_STATE.INITIAL) {
            txtLabel.setText(context.getString(R.string.lbl_start));
            img.setImageResource(R.drawable.start_w);
        } else if (quickviewState == QUICKVIEW_STATE.STARTED) {
            txtLabel.setText(context.getString(R.string.lbl_stop));
            img.setImageResource(R.drawable.stop_w);
        } else if (quickviewState == QUICKVIEW_STATE.STOPPED) {
            txtLabel.setText(context.getString(R.string.lbl_save));
            img.setImageResource(R.drawable.save_w);
        }
    }

    @Override
    public void onClick(View v) {

        // STOPPED is the last step here: a click saves and leaves the state as it is, so a second
        // click calls onSave again.
        if (quickviewState == QUICKVIEW_STATE.STOPPED) {
            callback.onSave();
        } else {

            if (quickviewState == QUICKVIEW_STATE.INITIAL) {
                this.quickviewState = QUICKVIEW_STATE.STARTED;
            } else if (quickviewState == QUICKVIEW_STATE.STARTED) {
                this.quickviewState = QUICKVIEW_STATE.STOPPED;
            }

            // Reports the state after the step, for example STARTED after a click in INITIAL.
            callback.quickviewStateChange(this.quickviewState);
        }
    }
}
