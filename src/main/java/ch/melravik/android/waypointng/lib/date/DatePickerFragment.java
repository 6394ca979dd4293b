/*
 * Lets the user pick a day in a dialog and passes it to a callback; initParams supplies the
 * callback and the start date before the dialog is built, and onDateSet reports the picked day.
 */
package ch.melravik.android.waypointng.lib.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Hosts a DatePickerDialog and hands the picked day to the callback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	Date mDate = null;
	Context mContext;

	DatePickerFragmentCallback mCallback;

	public void initParams(Context context, DatePickerFragmentCallback callback, Date date) {
		mContext = context;
		mCallback = callback;
		mDate = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Start the picker at the date given in initParams, or today
		final Calendar c = Calendar.getInstance();
		if (mDate != null)
			c.setTime(mDate);

		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		final Calendar c = Calendar.getInstance();
		// Clearing removes the current time of day, so the reported Date is local midnight of the
		// picked day.
		c.clear();
		// DatePicker's month is zero-based like Calendar's, so it goes in unchanged.
		c.set(year, month, dayOfMonth);

		if (mCallback != null)
			mCallback.dateSelected(c.getTime());
	}
}
