package ch.melravik.android.waypointng.activities.reports.worktimeng;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import ch.melravik.android.waypointng.R;

/**
 * Preference holding one float in decimal hours, as the report charts read it: the whole part is
 * the hours (0..23) and the fraction, times 60, the second picker's minutes (0..59).
 */
public class NumberPickerDecimalPreference2 extends DialogPreference {

    public static final float DEF_VALUE = 8.5f;

    private NumberPicker picker;
    private NumberPicker picker2;

    private float value;

    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 23;

    public static final int MIN_VALUE2 = 0;
    public static final int MAX_VALUE2 = 59;
    public static final boolean WRAP_SELECTOR_WHEEL = true;


    public NumberPickerDecimalPreference2 (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerDecimalPreference2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.number_picker_decimal, null);
        picker = (NumberPicker) view.findViewById(R.id.picker_interger);
        picker2 = (NumberPicker) view.findViewById(R.id.picker_decimal);
        return view;


    }



    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Splits at the dot of Float.toString for the hours; the minutes come from the fraction.
        // For example, 8.5f gives 8 and 30. Each part must fall inside its picker's range.
        float val = getValue();
        String sVal = Float.toString(val);
        String[] aVals = sVal.split("\\.");
        if(aVals.length >0) {

            picker.setMinValue(MIN_VALUE);
            picker.setMaxValue(MAX_VALUE);
            picker.setWrapSelectorWheel(WRAP_SELECTOR_WHEEL);
            picker.setValue(Integer.parseInt(aVals[0]));
        }
        if(aVals.length > 1) {
            picker2.setMinValue(MIN_VALUE2);
            picker2.setMaxValue(MAX_VALUE2);
            picker2.setWrapSelectorWheel(WRAP_SELECTOR_WHEEL);
            picker2.setValue(Math.round((val - (int) val) * 60));
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus commits any number typed into the pickers' text fields before the
            // values are read.
            picker.clearFocus();
            picker2.clearFocus();
            int newValue = picker.getValue();
            int newValue2 = picker2.getValue();
            // Hours plus minutes as a fraction of an hour, so 8 and 30 give 8.5.
            float fVal = newValue + newValue2 / 60f;
            // The listener can veto; the value is stored and persisted only if it returns true.
            if (callChangeListener(fVal)) {
                setValue(fVal);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray attributes, int index) {
        return attributes.getFloat(index, DEF_VALUE);

    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A restore with nothing persisted falls back to DEF_VALUE.
        setValue(restoreValue ? getPersistedFloat(DEF_VALUE) : (float) defaultValue);
    }

    public void setValue(float value) {
        this.value = value;
        persistFloat(this.value);
    }

    public float getValue() {
        return this.value;
    }

}
