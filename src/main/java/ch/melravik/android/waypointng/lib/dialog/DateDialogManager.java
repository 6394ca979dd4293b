/*
 * Lets the user pick a date or a month in two ways. Static helpers add a date picker fragment or a
 * month picker fragment. An instance method shows an alert dialog with up and down buttons for
 * year and month. The dialog keeps the year and a 1-based month in fields, onClick changes them,
 * and setTitle rewrites the title and mDate, which getDate returns to the caller's OK or Cancel
 * callback. showMonthPickerDialog must run before any click or getDate call, since it sets the
 * context, the dialog and the views.
 */
package ch.melravik.android.waypointng.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.lib.date.DatePickerFragment;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;
import ch.melravik.android.waypointng.lib.date.DatePickerMonthFragment;
import ch.melravik.android.waypointng.lib.date.DatePickerMonthFragmentCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDialogManager implements View.OnClickListener {
    AlertDialog.Builder alert;
    AlertDialog dlg;
    Button cmdYearUp;
    Button cmdYearDown;
    Button cmdMonthUp;
    Button cmdMonthDown;
    TextView txtMonth;
    TextView txtYear;
    int mYear = 2013;
    int mMonth = 1;
    Date mDate;
    Context mContext;

    public static void showDateSelectorFragment(final Context context, final FragmentManager fragmentManager, final DatePickerFragmentCallback datePickerFragmentCallback, final Date date) {

        // new Handler() binds to the Looper of the calling thread, so call this from a thread with
        // a looper such as the UI thread. post defers the transaction to a later message.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DatePickerFragment newFragment = new DatePickerFragment();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                newFragment.initParams(context, datePickerFragmentCallback, date);
                ft.add(newFragment, "datePicker");
                // commitAllowingStateLoss commits even after the activity has saved its state, and
                // the fragment may then be missing after a restore.
                ft.commitAllowingStateLoss();
            }
        });
    }

    public static void showMonthPickerFragment(final FragmentManager fragmentManager, final Date date, final DatePickerMonthFragmentCallback callback) {

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DatePickerMonthFragment newFragment = new DatePickerMonthFragment();

                android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                // The callback and the date are handed over before the fragment is added, so they
                // are in place when it starts.
                newFragment.setOnMonthChanged(callback);
                newFragment.setDate(date);
                ft.add(newFragment, "monthPicker");
                ft.commitAllowingStateLoss();
            }
        });
    }


    /**
     * Shows a dialog to select a month
     */
    public AlertDialog showMonthPickerDialog(Context context, DialogInterface.OnClickListener callback, Date date) {

        mContext = context;
        mDate = date;
        alert = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.date_picker_dialog, null);
        alert.setView(v);

        // Initialise Values
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and mMonth becomes 3.
        mMonth = c.get(Calendar.MONTH) + 1;

        txtMonth = (TextView) v.findViewById(R.id.txtMonth);
        txtYear = (TextView) v.findViewById(R.id.txtYear);

        cmdYearUp = (Button) v.findViewById(R.id.cmdUpYear);
        cmdYearDown = (Button) v.findViewById(R.id.cmdDownYear);
        cmdMonthUp = (Button) v.findViewById(R.id.cmdUpMonth);
        cmdMonthDown = (Button) v.findViewById(R.id.cmdDownMonth);

        cmdYearUp.setOnClickListener(this);
        cmdYearDown.setOnClickListener(this);
        cmdMonthUp.setOnClickListener(this);
        cmdMonthDown.setOnClickListener(this);

        txtYear.setText(Integer.toString(mYear));
        setMonth(mMonth);

        alert.setPositiveButton(context.getString(R.string.lbl_ok), callback);
        alert.setNegativeButton(context.getString(R.string.lbl_cancel), callback);
        alert.setTitle("Pick a month");
        dlg = alert.show();
        // Must follow show(), because setTitle writes to dlg. It also moves mDate to the first of
        // the month, so 17 March 2015 becomes 1 March 2015, with the time of day taken from the
        // current clock.
        setTitle(mYear, mMonth);
        return dlg;
    }

    private void setTitle(int year, int month) {
        // "LLLL" is the full standalone month name in the device locale, for example "March".
        SimpleDateFormat sdf = new SimpleDateFormat("LLLL", mContext.getResources().getConfiguration().locale);
        Calendar c = Calendar.getInstance();
        // Turns the month back to 0-based: month 3 becomes Calendar month 2, day 1.
        c.set(year, month - 1, 1);
        mDate = c.getTime();
        dlg.setTitle(sdf.format(c.getTime()) + ", " + Integer.toString(year));
        dlg.setMessage(sdf.format(c.getTime()) + ", " + Integer.toString(year));
    }

    private void setMonth(int month) {
        // Uses mYear, not a parameter, and "LLL" gives the short standalone name such as "Mar".
        SimpleDateFormat sdf = new SimpleDateFormat("LLL", mContext.getResources().getConfiguration().locale);
        Calendar c = Calendar.getInstance();
        c.set(mYear, month - 1, 1);
        txtMonth.setText(sdf.format(c.getTime()));
    }

    @Override
    public void onClick(View v) {
        // The year has no bounds. The month wraps without touching the year, so December up gives
        // January of the same year, and January down gives December of the same year.
        if (v == cmdYearUp) {
            mYear++;
            txtYear.setText(Integer.toString(mYear));
        } else if (v == cmdYearDown) {
            mYear--;
            txtYear.setText(Integer.toString(mYear));
        } else if (v == cmdMonthUp) {
            if (mMonth < 12) {
                mMonth++;
            } else {
                mMonth = 1;
            }
            setMonth(mMonth);
        } else if (v == cmdMonthDown) {
            if (mMonth > 1) {
                mMonth--;
            } else {
                mMonth = 12;
            }
            setMonth(mMonth);
        }

        // Every click rebuilds the title and mDate, so getDate always matches what the dialog
        // shows.
        setTitle(mYear, mMonth);
    }

    /**
     * Returns the first day of the month shown, or null before showMonthPickerDialog runs.
     */
    public Date getDate() {
        return mDate;
    }
}
