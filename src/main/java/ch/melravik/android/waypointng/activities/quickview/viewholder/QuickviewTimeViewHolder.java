/*
 * Shows and edits one time of a timesheet entry (start, work or end time, chosen by type) as
 * separate hour, minute and second fields. Up and down buttons change one field, wrapping within
 * its range. updateTime then writes the rebuilt Date into the matching TimesheetEntry field and
 * goes through setTime, which redraws the fields and title and reports the time to the
 * TimePickerSecondsCallback. A press starts a Handler that repeats the step while the button is
 * held, and a release stops it. Tapping the card expands or collapses the editor and the waypoint
 * spinner. Picking a waypoint or receiving a location fills the location label.
 */
package ch.melravik.android.waypointng.activities.quickview.viewholder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.quickview.QUICKVIEW_VIEWHOLDER_TYPE;
import ch.melravik.android.waypointng.activities.timesheet.view.TimePickerSecondsCallback;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.geofencing.WaypointLocationListener;
import ch.melravik.android.waypointng.lib.geofencing.WaypointLocationListenerCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Quickview Time View Holder
 */

public class QuickviewTimeViewHolder  extends RecyclerView.ViewHolder
                                implements View.OnTouchListener,
                                           WaypointLocationListenerCallback,
                                           AdapterView.OnItemSelectedListener {

    private Context mContext;
    protected TextView vTitle;
    public TextView vDesc;
    protected TextView txtHour;
    protected TextView txtMin;
    protected TextView txtSec;
    public ImageView vImg;
    protected LinearLayout vwEdt;
    protected Button btnHourUp, btnHourDown, btnMinUp, btnMinDown, btnSecUp, btnSecDown;
    protected LinearLayout llLocation;
    protected ProgressBar prgLocation;
    protected LinearLayout llSpinner;
    protected LinearLayout llSeconds;
    protected LinearLayout llTimeCardBg;
    protected Spinner cmbLoc;

    /**
     * Day that edits are applied to; it has to be set through setTime or reloadTse before any
     * button press, because updateTime builds the new time from it.
     */
    private Date mDate;
    private WaypointRuntimeData wrd;
    private TimesheetEntry tse;

    protected ImageView imgLoc;
    protected TextView txtLoc;

    private TimePickerSecondsCallback callback;

    /**
     * One of the QUICKVIEW_VIEWHOLDER_TYPE values; it selects which TimesheetEntry field this
     * holder reads and writes.
     */
    private int type;

    /**
     * Non-null only while a button is held; onTouch uses it both to run the repeat and as the
     * marker that a press is active.
     */
    private Handler mHandler;
    /**
     * The button whose press started the active repeat; only its release stops it.
     */
    private View vHeld;
    /**
     * Wait in milliseconds after the first step before auto-repeat begins; delay2 is the wait
     * between repeated steps.
     */
    private int delay = 450;
    private int delay2 = 150;

    protected boolean bShowLocation = false;


    public QuickviewTimeViewHolder(View v, Context context, int type, TimesheetEntry tse, WaypointRuntimeData wrd, TimePickerSecondsCallback callback) {
        super(v);

        this.type = type;
        this.tse = tse;
        this.wrd = wrd;
        this.callback = callback;

        mContext = context;

        vTitle = (TextView) v.findViewById(R.id.txtMain);
        vDesc = (TextView) v.findViewById(R.id.txtDesc);

        txtHour = (TextView) v.findViewById(R.id.txtNumHour);
        txtMin = (TextView) v.findViewById(R.id.txtNumMin);
        txtSec = (TextView) v.findViewById(R.id.txtNumSec);

        vImg = (ImageView) v.findViewById(R.id.img);
        vwEdt = (LinearLayout) v.findViewById(R.id.vwEdit);

        btnHourUp = (Button) v.findViewById(R.id.cmdUpHour);
        btnHourDown = (Button) v.findViewById(R.id.cmdDownHour);
        btnMinUp = (Button) v.findViewById(R.id.cmdUpMin);
        btnMinDown = (Button) v.findViewById(R.id.cmdDownMin);
        btnSecUp = (Button) v.findViewById(R.id.cmdUpSec);
        btnSecDown = (Button) v.findViewById(R.id.cmdDownSec);

        llLocation = (LinearLayout) v.findViewById(R.id.llLocation);
        prgLocation = (ProgressBar) v.findViewById(R.id.prgLocation);

        llSpinner = (LinearLayout) v.findViewById(R.id.llSpinner);
        llSeconds = (LinearLayout) v.findViewById(R.id.llSeconds);

        llTimeCardBg = (LinearLayout) v.findViewById(R.id.llTimeCardBg);
        llTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, this.wrd));

        cmbLoc = (Spinner) v.findViewById(R.id.cmbLocation);

        // The seconds column is hidden but still read by updateTime, which parses the text setTime
        // keeps in it.
        if (!wrd.wsp.isShowSeconds()) {
            llSeconds.setVisibility(View.GONE);
        }

        imgLoc = (ImageView) v.findViewById(R.id.imgLoc);
        txtLoc = (TextView) v.findViewById(R.id.txtLocation);

        btnHourUp.setOnTouchListener(this);
        btnHourDown.setOnTouchListener(this);
        btnMinUp.setOnTouchListener(this);
        btnMinDown.setOnTouchListener(this);
        btnSecUp.setOnTouchListener(this);
        btnSecDown.setOnTouchListener(this);

        // The mode numbers 0 to 5 match the order of the branches in SwitchTimePickerClass.run.
        mActionHourUp = new SwitchTimePickerClass(0);
        mActionHourDown = new SwitchTimePickerClass(1);

        mActionMinuteUp = new SwitchTimePickerClass(2);
        mActionMinuteDown = new SwitchTimePickerClass(3);

        mActionSecondUp = new SwitchTimePickerClass(4);
        mActionSecondDown = new SwitchTimePickerClass(5);

        // The editor and spinner start collapsed; a tap on the card expands them.
        if (vwEdt != null) {
            vwEdt.setVisibility(View.GONE);
            llSpinner.setVisibility(View.GONE);
        }

        if (this.wrd.wsp.isUseGPS() && bShowLocation) {

            // A TYPE_TIME row has no waypoint, so its location row is hidden; the other types
            // start a location listener and fill the spinner.
            if (llLocation != null && this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME)
                llLocation.setVisibility(View.GONE);
            else {
                WaypointLocationListener wll = new WaypointLocationListener(this);
                wll.createLocationListener(mContext);

                if (cmbLoc != null) {
                    //Quickview - waypoint dropdown menu
                    String[] aWaypoints = new String[wrd.wbd.waypoints.size()];
                    for (int j=0; j<this.wrd.wbd.waypoints.size();j++)
                        aWaypoints[j] = this.wrd.wbd.waypoints.get(j).name;
                    setSpinnerAdapter(aWaypoints, cmbLoc);
                }
            }
        } else {
            llLocation.setVisibility(View.GONE);
        }

        imgLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh location request on each tap, and swaps the icon for a progress
                // bar until onLocationChanged swaps them back.
                WaypointLocationListener wll = new WaypointLocationListener(QuickviewTimeViewHolder.this);
                wll.createLocationListener(mContext);

                imgLoc.setVisibility(View.GONE);
                prgLocation.setVisibility(View.VISIBLE);
            }
        });

        if (cmbLoc != null) {
            cmbLoc.setOnItemSelectedListener(this);
        }

        // Tapping the card flips between two layouts: expanded, with the editor and spinner shown
        // and the location text hidden, or collapsed, the other way round.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vwEdt != null) {
                    if (vwEdt.getVisibility() == View.GONE) {
                        vwEdt.setVisibility(View.VISIBLE);
                        llSpinner.setVisibility(View.VISIBLE);
                        txtLoc.setVisibility(View.GONE);
                    }
                    else {
                        vwEdt.setVisibility(View.GONE);
                        llSpinner.setVisibility(View.GONE);
                        txtLoc.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }


    public void setSpinnerAdapter(String[] list, Spinner mSpinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(dataAdapter);
    }

    /**
     * Combines the day of mDate with the hour, minute and second currently shown. For example,
     * fields showing 08, 30 and 00 on a 5 March mDate give 5 March 08:30:00.
     */
    public void updateTime() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(mDate);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHour.getText().toString()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(txtMin.getText().toString()));
        calendar.set(Calendar.SECOND, Integer.parseInt(txtSec.getText().toString()));

        Date newTime = calendar.getTime();

        if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
            tse.startTime = newTime;
        } else if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME) {
            tse.workTime = newTime;
        } else if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
            tse.endTime = newTime;
        }

        // Goes through setTime with init false, so the title and fields are redrawn and the
        // callback hears about the new time.
        setTime(newTime);
    }

    /**
     * Redraws from the entry's own value with init true, so loading an existing time does not
     * report it back as a new selection.
     */
    public void reloadTse() {
        if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
            setTime(this.tse.startTime, true);
        } else if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME) {
            setTime(this.tse.workTime, true);
        } else if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
            setTime(this.tse.endTime, true);
        }
    }

    public void setTime(Date time) {
        setTime(time, false);
    }

    /**
     * Stores the time as mDate, sets the title and writes the three fields padded to two digits,
     * for example 7:05:09 as 07, 05 and 09.
     */
    public void setTime(Date time, boolean init) {
        mDate = time;

        if (vTitle != null) {
            String s;
            // When start and end fall on different formatted dates, the start and end rows show
            // the date as well as the time; the work time row never does.
            if (!DateManager.formatDate(this.tse.startTime).equals(DateManager.formatDate(this.tse.endTime)) &&
                (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO || this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM)) {
                s = DateManager.formatTimeDate(time);
            } else {
                s = DateManager.formatTime(time, this.wrd.wsp.isShowSeconds());
            }
            vTitle.setText(s);
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(time);

        txtHour.setText((calendar.get(Calendar.HOUR_OF_DAY)<10?"0":"") + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        txtMin.setText((calendar.get(Calendar.MINUTE)<10?"0":"") + Integer.toString(calendar.get(Calendar.MINUTE)));
        txtSec.setText((calendar.get(Calendar.SECOND)<10?"0":"") + Integer.toString(calendar.get(Calendar.SECOND)));

        // init is true when data is loaded rather than edited, which keeps the callback quiet.
        if (this.callback != null && !init)
            this.callback.newTimeSelected(this.type, mDate);
    }

    /**
     * Adds one and wraps past the top of the range: inc("09", false) gives "10", and inc("59",
     * false) or inc("23", true) give "00".
     */
    private String inc(String num, boolean hour) {
        String sRet;
        String s = "00";
        int nNum = Integer.parseInt(num);
        if (nNum < (hour?23:59)) {
            nNum++;
            sRet = Integer.toString(nNum);
            s = (nNum<10?"0":"") + sRet;
        }
        return s;
    }

    /**
     * Subtracts one and wraps below zero: dec("10", false) gives "09", and dec("00", true) gives
     * "23".
     */
    private String dec(String num, boolean hour) {
        String sRet;
        String s = (hour?"23":"59");

        int nNum = Integer.parseInt(num);
        if (nNum > 0) {
            nNum--;
            sRet = Integer.toString(nNum);
            s = (nNum<10?"0":"") + sRet;
        }
        return s;
    }

    /**
     * Each step changes only its own field; hour 23 going up becomes 00 on the same day, not the
     * next day.
     */
    public void hourUp() {
        txtHour.setText(inc(txtHour.getText().toString(),true));
        updateTime();
    }

    public void hourDown() {
        txtHour.setText(dec(txtHour.getText().toString(),true));
        updateTime();
    }

    public void minUp()
    {
        txtMin.setText(inc(txtMin.getText().toString(),false));
        updateTime();
    }

    public void minDown() {
        txtMin.setText(dec(txtMin.getText().toString(),false));
        updateTime();
    }

    public void secUp() {
        txtSec.setText(inc(txtSec.getText().toString(),false));
        updateTime();
    }

    public void secDown() {
        txtSec.setText(dec(txtSec.getText().toString(),false));
        updateTime();
    }

    private Runnable mActionHourUp;
    private Runnable mActionHourDown;

    private Runnable mActionMinuteUp;
    private Runnable mActionMinuteDown;

    private Runnable mActionSecondUp;
    private Runnable mActionSecondDown;

    /**
     * A press runs one step at once and then schedules the matching repeat Runnable after delay.
     * Returning false lets the button go on with its normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second press while a repeat is running is consumed and ignored, so only one
                // Handler repeats at a time.
                if (mHandler != null) return true;
                mHandler = new Handler();
                vHeld = v;

                if (v == btnHourUp) {
                    hourUp();
                    mHandler.postDelayed(mActionHourUp, delay);

                } else if ( v == btnHourDown) {
                    hourDown();
                    mHandler.postDelayed(mActionHourDown, delay);

                } else if ( v == btnMinUp) {
                    minUp();
                    mHandler.postDelayed(mActionMinuteUp, delay);

                } else if (v == btnMinDown) {
                    minDown();
                    mHandler.postDelayed(mActionMinuteDown, delay);

                } else if (v == btnSecUp) {
                    secUp();
                    mHandler.postDelayed(mActionSecondUp, delay);

                } else if (v == btnSecDown) {
                    secDown();
                    mHandler.postDelayed(mActionSecondDown, delay);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A release with no active press, or of a button whose press was ignored, does
                // nothing; the held button's repeat goes on.
                if (mHandler == null || v != vHeld) return true;

                // The pending Runnable is removed before mHandler is cleared, so no repeat is
                // still queued when its run method reads the field.
                if (v == btnHourUp) {
                    mHandler.removeCallbacks(mActionHourUp);
                } else if (v == btnHourDown) {
                    mHandler.removeCallbacks(mActionHourDown);
                } else if (v == btnMinUp) {
                    mHandler.removeCallbacks(mActionMinuteUp);
                } else if (v == btnMinDown) {
                    mHandler.removeCallbacks(mActionMinuteDown);
                } else if (v == btnSecUp) {
                    mHandler.removeCallbacks(mActionSecondUp);
                } else if (v == btnSecDown) {
                    mHandler.removeCallbacks(mActionSecondDown);
                }

                mHandler = null;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The repeat step for a held button: it runs the step given by mode and queues itself again
     * after delay2 on mHandler, until onTouch removes it on release.
     */
    public class SwitchTimePickerClass implements Runnable {
        int mode = -1;

        SwitchTimePickerClass(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {

            if (this.mode == 0) {
                hourUp();
            } else if (this.mode == 1) {
                hourDown();
            } else if (this.mode == 2) {
                minUp();
            } else if (this.mode == 3) {
                minDown();
            } else if (this.mode == 4) {
                secUp();
            } else if (this.mode == 5) {
                secDown();
            }

            mHandler.postDelayed(this, delay2);
        }
    }

    /**
     * Called by the location listener; it shows the address and puts the location icon back in
     * place of the progress bar.
     */
    @Override
    public void onLocationChanged(Location location, String locationAddress) {
        txtLoc.setText(locationAddress);
        imgLoc.setVisibility(View.VISIBLE);
        prgLocation.setVisibility(View.GONE);
    }


    /**
     * Stores the chosen waypoint id as the start or end waypoint of the entry; for TYPE_TIME only
     * the label changes. The spinner position is used as an index into wrd.wbd.waypoints.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
            tse.startWaypointId = this.wrd.wbd.waypoints.get(position).waypointId;
        } else if (this.type == QUICKVIEW_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
            tse.endWaypointId = this.wrd.wbd.waypoints.get(position).waypointId;
        }

        txtLoc.setText(this.wrd.wbd.waypoints.get(position).name);
    }

    /**
     * Leaves the entry as it is when the spinner has no selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
