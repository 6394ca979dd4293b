/*
 * A dialog that lets the user choose a number either from a wheel of 18 preset values or by typing
 * it, with a button that switches between the two. The callback constructor builds the preset
 * table 10, 20 … 100, 200 … 900 as ints in anValues and as labels in asValues. setValue maps a
 * starting number to a table index. onCreate copies that index and the raw number into the picker
 * and the text field. Set reports the input that is visible to the callback.
 */
package ch.melravik.android.waypointng.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ch.melravik.android.waypointng.R;

import java.util.ArrayList;

public class NumberPickerDialog extends Dialog implements View.OnClickListener {
    private Button cmdCancel;
    private Button cmdSet;
    private ImageButton cmdToggleView;
    private NumberPickerDialogCallback numberPickerDialogCallback;
    private NumberPicker np;
    private LinearLayout llNumberPicker;
    private LinearLayout llEditText;
    private EditText txtNumber;
    /**
     * value is a picker index from 0 to 17. number is the raw number shown in the text field.
     */
    private int value = 0;
    private int number = 0;
    private String[] asValues = new String[0];
    private int[] anValues = new int[0];
    ArrayList<Integer> arlValues = new ArrayList<>();

    /**
     * These two constructors leave the table empty and the callback null, so Set only closes the
     * dialog.
     */
    public NumberPickerDialog(Context context) {
        super(context);
    }

    public NumberPickerDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public NumberPickerDialog(Context context, NumberPickerDialogCallback numberPickerDialogCallback) {
        super(context);
        this.numberPickerDialogCallback = numberPickerDialogCallback;
        // Steps by 10 while below 100, then by 100: 10 … 90 and 100 give ten entries, 200 … 900
        // give eight, for 18 in all.
        int nTmp = 10;
        for (int i = 0; i < 18; i++) {
            arlValues.add(nTmp);
            if (nTmp < 100) {
                nTmp += 10;
            } else {
                nTmp += 100;
            }
        }
        asValues = new String[arlValues.size()];
        anValues = new int[arlValues.size()];
        for (int i = 0; i < arlValues.size(); i++) {
            anValues[i] = arlValues.get(i);
            asValues[i] = Integer.toString(arlValues.get(i));
        }
    }

    /**
     * Call this before the dialog is first shown, since onCreate copies value and number into the
     * views. Input between table entries maps to the lower entry, so 150 gives index 9 (100),
     * input below 10 gives index 0, and input above 900 gives the last index (900).
     */
    public void setValue(int value) {
        this.value = 0;
        // The exact input is kept for the text field, while value only gets the nearest lower
        // table index.
        this.number = value;
        for (int i = 0; i < anValues.length; i++) {
            // The i > 0 guard makes input below 10 skip index 0. For example, 5 passes i=0 and
            // then gives index 0 at i=1, because 5 < 20.
            if (value < anValues[i] && i > 0) {
                this.value = i - 1;
                break;
            } else if (value == anValues[i] || i == anValues.length - 1) {
                this.value = i;
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.number_picker);
        // Sizes the window to its content instead of the default dialog width.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT);
        cmdCancel = (Button) findViewById(R.id.cmdCancel);
        cmdSet = (Button) findViewById(R.id.cmdSet);
        cmdToggleView = (ImageButton) findViewById(R.id.cmdToggleView);
        cmdToggleView.setOnClickListener(this);
        llEditText = (LinearLayout) findViewById(R.id.llEditText);
        llNumberPicker = (LinearLayout) findViewById(R.id.llPicker);
        txtNumber = (EditText) findViewById(R.id.txtNumber);
        txtNumber.setText(Integer.toString(number));
        np = (NumberPicker) findViewById(R.id.numberPicker1);
        // 17 is the last index of the 18 entries. The displayed labels replace the index numbers,
        // and wrapping is off so 900 does not roll over to 10.
        np.setMaxValue(17);
        np.setMinValue(0);
        np.setValue(value);
        np.setDisplayedValues(asValues);
        np.setWrapSelectorWheel(false);
        cmdCancel.setOnClickListener(this);
        cmdSet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cmdToggleView) {
            if (llNumberPicker.getVisibility() == View.VISIBLE) {
                llNumberPicker.setVisibility(View.GONE);
                llEditText.setVisibility(View.VISIBLE);
            } else {
                llNumberPicker.setVisibility(View.VISIBLE);
                llEditText.setVisibility(View.GONE);
            }
        } else if (v == cmdSet) {
            // The dialog closes before the callback runs. Whichever input is visible decides what
            // is reported.
            dismiss();
            if (numberPickerDialogCallback != null) {
                if (llEditText.getVisibility() == View.VISIBLE) {
                    // An empty field or no whole number selects nothing, as Cancel does.
                    int n;
                    try {
                        n = Integer.parseInt(txtNumber.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    numberPickerDialogCallback.numberSelected(n);
                } else {
                    // Maps the wheel index back to its table value, so index 9 reports 100.
                    numberPickerDialogCallback.numberSelected(anValues[np.getValue()]);
                }
            }
        } else if (v == cmdCancel) {
            dismiss();
        }
    }
}
