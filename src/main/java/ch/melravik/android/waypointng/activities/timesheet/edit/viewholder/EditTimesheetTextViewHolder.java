/*
 * A RecyclerView row in the timesheet editor for the entry's description. A label shows the text,
 * and tapping the row swaps the label for an EditText. Every change typed there is copied both to
 * the label and into tse.description, so the entry is updated as the user types, with no separate
 * save. reloadText points the row at another entry and fills both views with that entry's
 * description.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.KeyboardManager;
import ch.melravik.android.waypointng.lib.ThemeManager;

public class EditTimesheetTextViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private WaypointRuntimeData wrd;
    /**
     * The entry that receives the typed description. The text watcher reads this field at call
     * time, so after reloadText edits go to the new entry.
     */
    private TimesheetEntry tse;
    private Context mContext;

    protected TextView vDesc;
    protected TextView vTitle;
    public ImageView vImg;
    protected EditText mMain;
    protected LinearLayout llTimeCardBg;

    public EditTimesheetTextViewHolder(View v, final Context context, WaypointRuntimeData wrd, TimesheetEntry tse) {
        super(v);

        this.view = v;
        this.mContext = context;
        this.wrd = wrd;
        this.tse = tse;

        vDesc = (TextView) v.findViewById(R.id.lblDesc);
        vTitle = (TextView) v.findViewById(R.id.txtTitle);
        vImg = (ImageView) v.findViewById(R.id.img);
        mMain = (EditText) v.findViewById(R.id.txtDesc);
        // The hint shows on the label while the description is empty.
        vDesc.setHint(R.string.lbl_description2);

        llTimeCardBg = (LinearLayout) v.findViewById(R.id.llCardBg);
        llTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, this.wrd));

        // The editor starts hidden with the label visible, and all of this wiring is skipped if
        // the layout has no such EditText.
        if (mMain != null) {
            mMain.setVisibility(View.GONE);
            mMain.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Copies the whole current text, not just the changed range, to both the label
                    // and the entry.
                    vDesc.setText(mMain.getText());
                    EditTimesheetTextViewHolder.this.tse.description = mMain.getText().toString();
                }

                public void afterTextChanged(Editable s) {

                }
            });

            mMain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is hidden when the editor loses focus.
                    if (!hasFocus) {
                        KeyboardManager.hideKeyboard(context, v);
                    }
                }
            });

            vDesc.setVisibility(View.VISIBLE);
        }

        // The tap toggles the two views, so exactly one of editor and label is visible.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMain != null) {
                    if (mMain.getVisibility() == View.GONE) {
                        mMain.setVisibility(View.VISIBLE);
                        vDesc.setVisibility(View.GONE);
                    } else {
                        mMain.setVisibility(View.GONE);
                        vDesc.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Only vTitle gets the theme's label colour.
        setLabelTextColor(ThemeManager.getColorForLabels(context, wrd));
    }

    private void setLabelTextColor(int color) {
        vTitle.setTextColor(color);
    }

    /**
     * Binds the card to another entry (the quick view's new entry) and shows its description.
     */
    public void reloadText(TimesheetEntry tse) {
        this.tse = tse;
        setText(tse.description);
    }

    public void setText(String text) {
        // Setting the EditText text fires the text watcher, which writes the same text into
        // tse.description and the label as well.
        mMain.setText(text);
        vDesc.setText(text);
    }
}
