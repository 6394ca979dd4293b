package ch.melravik.android.waypointng.lib.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Hosts DatePickerMonthDialog and forwards the chosen year and month to the callback.
 */
public class DatePickerMonthFragment extends DialogFragment implements DatePickerMonthDialog.OnDateSetListener {

	Date mDate = null;
	Context mContext;

	DatePickerMonthFragmentCallback mCallback;

	DatePickerMonthDialog dpd;

	public void setOnMonthChanged(DatePickerMonthFragmentCallback callback) {
		mCallback = callback;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	/**
	 * A fragment the system recreates (rotation, restored process) gets no setDate and no
	 * callback: the date comes from the saved state, the callback is the activity again.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (mCallback == null && context instanceof DatePickerMonthFragmentCallback)
			mCallback = (DatePickerMonthFragmentCallback) context;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("date", mDate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Start the picker at the date set via setDate
		final Calendar c = Calendar.getInstance();

		if (savedInstanceState != null)
			mDate = (Date) savedInstanceState.getSerializable("date");
		// setDate must be called before the dialog is first created; Calendar.setTime rejects null.
		c.setTime(mDate);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);

		// The dialog expects the month as 1-12
		dpd = new DatePickerMonthDialog(getActivity(), this, year, month+1);
		return dpd;
	}

	@Override
	public void onDateSet(int year, int monthOfYear) {

		// The month is passed on as 1-12, as the dialog reports it.
		if (mCallback != null)
			mCallback.onDateSet(year, monthOfYear);

	}
}
