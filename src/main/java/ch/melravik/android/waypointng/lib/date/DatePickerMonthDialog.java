/*
 * Shows an AlertDialog for choosing a year and a month with up and down buttons. It hands the pair
 * to an OnDateSetListener when the positive button is pressed. mYear and mMonth are the shared
 * state: the view click handler changes them, setMonth and setTitle render them in the context
 * locale, and the instance-state methods save and restore them. Months run from 1 to 12 here. They
 * are converted to Calendar's 0-based month only when rendered.
 */
package ch.melravik.android.waypointng.lib.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerMonthDialog extends AlertDialog implements
		DialogInterface.OnClickListener, View.OnClickListener {

	public interface OnDateSetListener {

		/**
		 * @param year    The year that was set.
		 * @param monthOfYear The month that was set (1-12).
		 */
		 void onDateSet(int year, int monthOfYear);

	}

    /**
     * Bundle keys under which the instance-state methods store the fields.
     */
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    /**
     * Defaults that the constructor always overwrites.
     */
    int mYear = 2013;
    int mMonth = 1;

    Context mContext = null;
    
    private final OnDateSetListener mCallBack;

    final Button cmdYearUp;
    final Button cmdYearDown;
    final Button cmdMonthUp;
    final Button cmdMonthDown;

    final TextView txtYear;
    final TextView txtMonth;
    
    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the date is set.
     * @param monthOfYear The initial month of the dialog.
     */
    public DatePickerMonthDialog(Context context, int theme, 
            OnDateSetListener callBack,
            int year, int monthOfYear) {

        super(context, theme);
        mContext = context;
        mCallBack = callBack;
        mYear = year;
        mMonth = monthOfYear;

        Calendar c = Calendar.getInstance();

        c.set(year, monthOfYear, 1);

        // The positive button routes to onClick(DialogInterface, int), which reports the current
        // fields. The negative button has no listener and simply closes the dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, "Set Date", this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(
                android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setIcon(0);
        // mContext is assigned above before this call because setTitle reads its locale.
        setTitle(mYear, mMonth);

        LayoutInflater inflater =
        	    (LayoutInflater)context.getSystemService
        	      (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);

        setView(view);

        cmdYearUp = (Button) view.findViewById(R.id.cmdUpYear);
        cmdYearDown = (Button) view.findViewById(R.id.cmdDownYear);

        cmdMonthUp = (Button) view.findViewById(R.id.cmdUpMonth);
        cmdMonthDown = (Button) view.findViewById(R.id.cmdDownMonth);

        txtYear = (TextView) view.findViewById(R.id.txtYear);
        txtMonth = (TextView) view.findViewById(R.id.txtMonth);
        
        txtYear.setText(Integer.toString(mYear));

        cmdYearUp.setOnClickListener(this);
        cmdYearDown.setOnClickListener(this);

    	// Must come after the txtMonth lookup, because setMonth writes into that view.
    	setMonth(mMonth);

        cmdMonthUp.setOnClickListener(this);
        cmdMonthDown.setOnClickListener(this);
    }

    public DatePickerMonthDialog(Context context,
            OnDateSetListener callBack,
            int year, int monthOfYear) {
        this(context, android.R.style.Theme_Translucent, callBack, year, monthOfYear);
    }

	@Override
	public void onClick(View v) {

    	// The year has no bounds. The month wraps, so up from 12 gives 1 and down from 1 gives 12.
    	if (v == cmdYearUp) {
    		mYear++;
    		txtYear.setText(Integer.toString(mYear));

    	} else if (v == cmdYearDown) {
    		mYear--;
    		txtYear.setText(Integer.toString(mYear));

    	} else if (v == cmdMonthUp) {
    		if (mMonth < 12) mMonth++; else mMonth=1;
    		
    		setMonth(mMonth);
    		
    	} else if (v == cmdMonthDown) {
    		if (mMonth > 1) mMonth--; else mMonth=12;
    		
        	setMonth(mMonth);

    	}
    	
		// Runs after every branch, so the title matches the fields even when the click came from
		// another view.
		setTitle(mYear, mMonth);
	}
	
	private void setMonth(int month) {
    	// LLL is the short stand-alone month name. month-1 converts 1-12 to Calendar's 0-11, so 3
    	// selects March.
    	SimpleDateFormat sdf = new SimpleDateFormat("LLL", mContext.getResources().getConfiguration().locale);

    	Calendar c = Calendar.getInstance();
    	c.set(mYear, month-1, 1);
    	txtMonth.setText(sdf.format(c.getTime()));
	}
	
	/**
	 * Overloads Dialog's setTitle. The qualified call below passes a String, so it resolves to the
	 * CharSequence version. For example, 2013 and month 1 render as the full month name, a comma,
	 * then 2013.
	 */
	private void setTitle(int year, int month) {
    	SimpleDateFormat sdf = new SimpleDateFormat("LLLL", mContext.getResources().getConfiguration().locale);
		Calendar c = Calendar.getInstance();
		c.set(year, month-1, 1);
		DatePickerMonthDialog.this.setTitle(sdf.format(c.getTime())+", "+Integer.toString(year));
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener, the selection is dropped.
        if (mCallBack != null) {
            mCallBack.onDateSet(mYear, mMonth);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Adds the year and month to the dialog's base state.
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mYear);
        state.putInt(MONTH, mMonth);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fields are restored and the text views and title show them.
        mYear = savedInstanceState.getInt(YEAR);
        mMonth = savedInstanceState.getInt(MONTH);
        txtYear.setText(Integer.toString(mYear));
        setMonth(mMonth);
        setTitle(mYear, mMonth);
    }
}
