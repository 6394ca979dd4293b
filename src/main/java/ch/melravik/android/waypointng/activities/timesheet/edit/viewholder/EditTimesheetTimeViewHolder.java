/*
 * Binds one time row of a timesheet-entry editor in a RecyclerView, showing a start, work or end
 * time of a TimesheetEntry as a title and, once the row is tapped open, as hour, minute and second
 * fields with up and down buttons. Each button press or held repeat rewrites one field's text.
 * updateTime then rebuilds a Date from the three fields on top of mDate's day and writes it into
 * the entry field chosen by type, and setTime redraws the row and reports the new time through
 * TimePickerSecondsCallback. For start and end rows with GPS on, a spinner lists the runtime
 * data's waypoints behind a "no waypoint" placeholder and writes the chosen waypoint id into the
 * entry. The entry object is shared and changed in place, and setTime must run before any picker
 * step because updateTime builds on mDate.
 */
package ch.melravik.android.waypointng.activities.timesheet.edit.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryCallback;
import ch.melravik.android.waypointng.activities.timesheet.view.TimePickerSecondsCallback;
import ch.melravik.android.waypointng.activities.waypoint.WaypointPickerActivity;
import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.dialog.ConfigWaypointDialogManager;
import ch.melravik.android.waypointng.lib.geofencing.WaypointLocationListenerCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EditTimesheetTimeViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener,
		WaypointLocationListenerCallback, AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {

	/**
	 * One repeating step of the held picker: modes 0 to 5 pick hour, minute or second, with even
	 * modes going up and odd modes down. A mode outside 0 to 5 applies no step but still reposts.
	 */
	public class SwitchTimePickerClass implements Runnable {
		int mode = -1;

		SwitchTimePickerClass(int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {
			if (mode == 0)
				hourUp();
			else if (mode == 1)
				hourDown();
			else if (mode == 2)
				minUp();
			else if (mode == 3)
				minDown();
			else if (mode == 4)
				secUp();
			else if (mode == 5)
				secDown();

			// Reposting from inside run keeps the repeat going, so removeCallbacks in onTouch on
			// release is the only thing that stops it.
			mHandler.postDelayed(this, repeatDelay);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////DATA/MEMBER
	protected TextView vTitle;

	public TextView vDesc;
	public TextView vDescWP;

	// COMMON
	public ImageView vImg;
	protected boolean bShowLocation = true;

	// EDIT-MODE
	protected LinearLayout vwEdt;

	protected TextView txtHour;
	protected TextView txtMin;
	protected TextView txtSec;

	//PICKER

	protected Button btnHourUp;
	protected Button btnHourDown;
	protected Button btnMinUp;
	protected Button btnMinDown;
	protected Button btnSecUp;
	protected Button btnSecDown;

	protected LinearLayout llLocation;
	protected ProgressBar prgLocation;
	protected LinearLayout llSpinner;
	protected LinearLayout llSeconds;
	protected LinearLayout llTimeCardBg;
	protected Spinner cmbLoc;
	protected ImageView imgLoc;
	protected TextView txtLoc;//show location title in non-edit mode

	/**
	 * Time currently shown. updateTime keeps its year, month and day and replaces only hour,
	 * minute and second, so setTime must have set it before any picker step.
	 */
	private Date mDate;
	/**
	 * Selects which entry field this row edits (start, work or end time) and whether the location
	 * row and waypoint spinner are used.
	 */
	private int type;
	/**
	 * Shared with the caller and changed in place: picker steps write its time fields, and the
	 * spinner and dialog write its waypoint ids.
	 */
	private TimesheetEntry tse;
	private WaypointRuntimeData wrd;
	private Context mContext;
	private TimePickerSecondsCallback callback;
	private EditTimesheetEntryCallback waypointCallback;

	/**
	 * Non-null only while a press-and-hold repeat is active; onTouch creates it on press and
	 * clears it on release.
	 */
	private Handler mHandler;
	// The button whose press started the repeat running on mHandler.
	private View vHeld;
	/**
	 * Milliseconds between the immediate step on press and the first repeat.
	 */
	private int delay = 450;

	/**
	 * Milliseconds between later repeats. With these values a one-second hold gives steps at 0,
	 * 450, 600, 750 and 900 ms, so five steps in all.
	 */
	private int repeatDelay = 150;

	/**
	 * onClick(DialogInterface, int) only acts on positive clicks from this exact dialog instance.
	 */
	AlertDialog dlgWaypoint;
	ConfigWaypointDialogManager dlgMgr = new ConfigWaypointDialogManager();

	// /////////////////////////////////////////////////////////////////////////////////METHODE

	public EditTimesheetTimeViewHolder(View v, final Context context, int type, TimesheetEntry tse, final WaypointRuntimeData wrd, TimePickerSecondsCallback callback, EditTimesheetEntryCallback waypointCallback) {
		super(v);

		this.type = type;
		this.tse = tse;
		this.wrd = wrd;
		this.callback = callback;
		this.waypointCallback = waypointCallback;
		this.mContext = context;

		vTitle = (TextView) v.findViewById(R.id.txtMain);

		vDesc = (TextView) v.findViewById(R.id.txtDesc);
		vDescWP = (TextView) v.findViewById(R.id.txtDescWp);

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

		llTimeCardBg = (LinearLayout)v.findViewById(R.id.llTimeCardBg);
		// Card background comes from the theme and the runtime data, so it follows the chosen
		// theme.
		llTimeCardBg.setBackgroundColor(ThemeManager.getCardColorForTheme(mContext, this.wrd));

		cmbLoc = (Spinner) v.findViewById(R.id.cmbLocation);
		// Hides the whole seconds column when seconds are off; txtSec still exists and updateTime
		// still parses it.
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

		// One repeat runnable per button. Their mode numbers must match the order of the branches
		// in SwitchTimePickerClass.run.
		mActionHourUp = new SwitchTimePickerClass(0);
		mActionHourDown = new SwitchTimePickerClass(1);
		mActionMinuteUp = new SwitchTimePickerClass(2);
		mActionMinuteDown = new SwitchTimePickerClass(3);
		mActionSecondUp = new SwitchTimePickerClass(4);
		mActionSecondDown = new SwitchTimePickerClass(5);

		// Rows start collapsed, with the edit panel and spinner hidden until the row is tapped.
		if (vwEdt != null) {
			vwEdt.setVisibility(View.GONE);
			llSpinner.setVisibility(View.GONE);

		}
		if (wrd.wsp.isUseGPS() && bShowLocation == true) {
			// Work-time rows never show the location row; only start and end rows fill the
			// spinner.
			if (llLocation != null && type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME) // WorkTime
				llLocation.setVisibility(View.GONE);
			else {
				if (cmbLoc != null) {
					// Position 0 is the "no waypoint" placeholder, so waypoint j of the list sits
					// at spinner position j+1. With 3 waypoints the array has 4 items.
					String[] aWaypoints = new String[wrd.wbd.waypoints.size() + 1];
					aWaypoints[0] = context.getString(R.string.lbl_no_waypoint_selected);
					int j;
					for (j = 1; j <= wrd.wbd.waypoints.size(); j++)
						aWaypoints[j] = wrd.wbd.waypoints.get(j - 1).name;

					setSpinnerAdapter(aWaypoints, cmbLoc);

					if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
						// -1 means no waypoint. If the stored id matches no waypoint in the list,
						// this code changes neither the selection nor txtLoc.
						if (tse.startWaypointId != -1) {
							for (j = 0; j < wrd.wbd.waypoints.size(); j++) {
								if (tse.startWaypointId == wrd.wbd.waypoints.get(j).waypointId) {
									cmbLoc.setSelection(j + 1);
									txtLoc.setText(wrd.wbd.waypoints.get(j).name);
									break;
								}
							}
						} else {
							cmbLoc.setSelection(0);
							txtLoc.setText(context.getString(R.string.lbl_no_waypoint_selected));
						}
					} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
						if (tse.endWaypointId != -1) {
							for (j = 0; j < wrd.wbd.waypoints.size(); j++) {
								if (tse.endWaypointId == wrd.wbd.waypoints.get(j).waypointId) {
									cmbLoc.setSelection(j + 1);
									txtLoc.setText(wrd.wbd.waypoints.get(j).name);
									break;
								}
							}
						} else {
							cmbLoc.setSelection(0);
							txtLoc.setText(context.getString(R.string.lbl_no_waypoint_selected));
						}
					}
				}
			}
		} else
			llLocation.setVisibility(View.GONE);

		imgLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// context must be an Activity. The result returns to that activity under request
				// code WP_ACTIVITY_WAYPOINT_EDIT, not to this holder.
				Intent intent = new Intent(context, WaypointPickerActivity.class);
				intent.putExtra("wrd", wrd);
				intent.putExtra("wpe", new WaypointEntry());
				((Activity) context).startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);

			}
		});

		//set onItemSelectedlistener
		if (cmbLoc != null) {
			cmbLoc.setOnItemSelectedListener(this);
		}

		// Tapping the row toggles between edit mode (picker and spinner visible, location text
		// hidden) and view mode (the reverse).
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

		// Both description labels take the theme's label color.
		setLabelTextColor(ThemeManager.getColorForLabels(context, wrd));
	}

	private void setLabelTextColor(int color){
		vDesc.setTextColor(color);
		vDescWP.setTextColor(color);
	}

	/**
	 * Repoints the holder at the given entry, so later edits go to that object. It then rebuilds
	 * the spinner with the same placeholder-first layout and id search as the constructor.
	 */
	public void reloadWpSpinner(TimesheetEntry tse) {
		this.tse = tse;
		if (cmbLoc != null) {
			String[] aWaypoints = new String[wrd.wbd.waypoints.size() + 1];
			aWaypoints[0] = mContext.getString(R.string.lbl_no_waypoint_selected);
			int j;
			for (j = 1; j <= wrd.wbd.waypoints.size(); j++)
				aWaypoints[j] = wrd.wbd.waypoints.get(j - 1).name;

			setSpinnerAdapter(aWaypoints, cmbLoc);

			if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
				if (tse.startWaypointId != -1) {
					for (j = 0; j < wrd.wbd.waypoints.size(); j++) {
						if (tse.startWaypointId == wrd.wbd.waypoints.get(j).waypointId) {
							cmbLoc.setSelection(j + 1);
							txtLoc.setText(wrd.wbd.waypoints.get(j).name);
							break;
						}
					}
				} else {
					cmbLoc.setSelection(0);
					txtLoc.setText(mContext.getString(R.string.lbl_no_waypoint_selected));
				}
			} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
				if (tse.endWaypointId != -1) {
					for (j = 0; j < wrd.wbd.waypoints.size(); j++) {
						if (tse.endWaypointId == wrd.wbd.waypoints.get(j).waypointId) {
							cmbLoc.setSelection(j + 1);
							txtLoc.setText(wrd.wbd.waypoints.get(j).name);
							break;
						}
					}
				} else {
					cmbLoc.setSelection(0);
					txtLoc.setText(mContext.getString(R.string.lbl_no_waypoint_selected));
				}
			}
		}
	}

	/**
	 * Rebuilds the list from the current waypoints without looking at the entry, then selects the
	 * last item. That is the last waypoint in the list, or the placeholder when the list is empty
	 * (count 1, position 0).
	 */
	public void updateWaypoint(){
		if (cmbLoc != null) {
			String[] aWaypoints = new String[wrd.wbd.waypoints.size()+1];
			aWaypoints[0] = mContext.getString(R.string.lbl_no_waypoint_selected);
			for (int j=1; j<=wrd.wbd.waypoints.size(); j++){
				aWaypoints[j] = wrd.wbd.waypoints.get(j - 1).name;
			}
			setSpinnerAdapter(aWaypoints, cmbLoc);
			cmbLoc.setSelection(cmbLoc.getCount()-1);
		}
	}

	/**
	 * Uses the platform's simple spinner layouts. Each call installs a new adapter, so callers set
	 * the selection again afterwards.
	 */
	public void setSpinnerAdapter(String[] list, Spinner mSpinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(dataAdapter);
	}




	/**
	 * Rebuilds the time from the three text fields on top of mDate, keeping the date part: with
	 * mDate on day D at 08:15:00 and fields 09, 15, 00, the result is day D at 09:15:00. The
	 * fields must hold integers, because parseInt throws otherwise. Only the three time types
	 * write into the entry.
	 */
	public void updateTime() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(mDate);

		calendar.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(txtHour.getText().toString()));
		calendar.set(GregorianCalendar.MINUTE, Integer.parseInt(txtMin.getText().toString()));
		calendar.set(GregorianCalendar.SECOND, Integer.parseInt(txtSec.getText().toString()));

		Date newTime = calendar.getTime();

		if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
			tse.startTime = newTime;
		} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME) {
			tse.workTime = newTime;
		} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
			tse.endTime = newTime;
		}

		// Goes through setTime with init false, so the callback hears the change.
		setTime(newTime);

	}

	/**
	 * Redraws from the entry's stored time with init true, so the callback is not told. A null
	 * stored time leaves the row as it was.
	 */
	public void reloadTse() {
		if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
			setTime(tse.startTime, true);
		} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME) {
			setTime(tse.workTime, true);
		} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
			setTime(tse.endTime, true);
		}
	}

	public Date getTime() {
		return mDate;
	}

	public void setTime(Date time) {
		setTime(time, false);
	}

	/**
	 * A null time is ignored entirely. Otherwise it becomes mDate, the title and the three fields
	 * are redrawn, and the callback is told unless init is true.
	 */
	public void setTime(Date time, boolean init) {
		if (time != null) {

			mDate = time;

			if (vTitle != null) {

				String s;

				// Shows the time only when the entry's start and end format to the same date, or
				// when type is neither 1 nor 3. Otherwise the title shows time and date.
				if (DateManager.formatDate(tse.startTime).equals(DateManager.formatDate(tse.endTime)) || (type != 3 && type != 1))
					s = DateManager.formatTime(time, wrd.wsp.isShowSeconds());
				else
					s = DateManager.formatTimeDate(time);

				vTitle.setText(s);
			}

			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(time);

			// Zero-pads to two digits, so hour 7 gives "07" and 14 gives "14", matching what inc
			// and dec produce.
			txtHour.setText(((calendar.get(GregorianCalendar.HOUR_OF_DAY) < 10) ? "0" : "") + calendar.get(GregorianCalendar.HOUR_OF_DAY));
			txtMin.setText(((calendar.get(GregorianCalendar.MINUTE) < 10) ? "0" : "") + calendar.get(GregorianCalendar.MINUTE));
			txtSec.setText(((calendar.get(GregorianCalendar.SECOND) < 10) ? "0" : "") + calendar.get(GregorianCalendar.SECOND));

			// init false marks a user change; reloadTse passes true to load values without
			// notifying.
			if (callback != null && init == false) {
				callback.newTimeSelected(type, mDate);
			}
		}

	}

	/**
	 * Steps a two-digit field up and wraps past the top to "00": hour "23" gives "00", minute "09"
	 * gives "10". There is no carry into the next unit, so minute 59 to 00 leaves the hour alone.
	 */
	private String inc(String num, boolean hour) {

		int nNum = Integer.parseInt(num);

		if (nNum < (hour ? 23 : 59)) {
			num = Integer.toString(++nNum);
			num = (nNum < 10 ? "0" : "") + num;
		} else
			num = "00";

		return num;
	}

	/**
	 * Mirror of inc: "10" gives "09", and "00" wraps to "23" for hours or "59" for minutes and
	 * seconds, again with no borrow from the next unit.
	 */
	private String dec(String num, boolean hour) {
		int nNum = Integer.parseInt(num);

		if (nNum > 0) {
			num = Integer.toString(--nNum);
			num = (nNum < 10 ? "0" : "") + num;
		} else
			num = hour ? "23" : "59";

		return num;
	}

	/**
	 * Each step changes one field's text, then updateTime writes the whole time back into the
	 * entry and notifies the callback.
	 */
	public void hourUp() {
		txtHour.setText(inc(txtHour.getText().toString(), true));
		updateTime();
	}

	public void hourDown() {
		txtHour.setText(dec(txtHour.getText().toString(), true));
		updateTime();
	}

	public void minUp() {
		txtMin.setText(inc(txtMin.getText().toString(), false));
		updateTime();
	}

	public void minDown() {
		txtMin.setText(dec(txtMin.getText().toString(), false));
		updateTime();
	}

	public void secUp() {
		txtSec.setText(inc(txtSec.getText().toString(), false));
		updateTime();
	}

	public void secDown() {
		txtSec.setText(dec(txtSec.getText().toString(), false));
		updateTime();
	}

	/**
	 * Press-and-hold picker. ACTION_DOWN applies one step at once, then repeats the matching
	 * runnable after delay (450 ms) and every repeatDelay (150 ms) after that. A non-null mHandler
	 * means a repeat is already running, so another press is swallowed, and so is its release:
	 * only the release of the held button (vHeld) ends the repeat. Returning false lets the button
	 * still handle the event itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mHandler != null)
					return true;
				// new Handler() binds to the looper of the thread delivering the touch event, so
				// the repeat runnables run on that same thread.
				mHandler = new Handler();
				vHeld = v;
				if (v == btnHourUp) {
					hourUp();
					mHandler.postDelayed(mActionHourUp, delay);
				} else if (v == btnHourDown) {
					hourDown();
					mHandler.postDelayed(mActionHourDown, delay);
				} else if (v == btnMinUp) {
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
			// Moving the finger does not stop the repeat; only up, cancel or outside does.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (mHandler == null || v != vHeld)
					return true;
				// Removes only the held button's runnable. Clearing mHandler afterwards lets the
				// next press start a new repeat.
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
		}
		return false;
	}

	/**
	 * Created in the constructor, one per button, and posted or removed only by onTouch.
	 */
	private Runnable mActionHourUp;
	private Runnable mActionHourDown;
	private Runnable mActionMinuteUp;
	private Runnable mActionMinuteDown;
	private Runnable mActionSecondUp;
	private Runnable mActionSecondDown;

	// Gps service

	@Override
	public void onLocationChanged(Location location, String locationAddress) {
		// Shows the given address as the location text, reveals the picker icon and hides the
		// progress bar; the Location argument itself is not read.
		txtLoc.setText(locationAddress);
		imgLoc.setVisibility(View.VISIBLE);
		prgLocation.setVisibility(View.GONE);
	}

	//SpinnerListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Writes the choice into the entry's start or end waypoint id. For type 2 only
		// waypointCallback is told.
		if (position > 0) {	//select waypoint-title
			// position - 1 undoes the placeholder offset, so spinner position 1 is waypoint 0 of
			// the list.
			WaypointEntry wpe = wrd.wbd.waypoints.get(position - 1);

			if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
				tse.startWaypointId = wpe.waypointId;
			} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
				tse.endWaypointId = wpe.waypointId;
			}
			txtLoc.setText(wpe.name);
			if (waypointCallback != null) {
				waypointCallback.waypointSelected(wpe, type);
			}
		} else {//select no-waypoint item
			// Placeholder chosen: -1 marks no waypoint, the same value the spinner fill checks
			// for, and the callback receives null.
			if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
				tse.startWaypointId = -1;
			} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
				tse.endWaypointId = -1;
			}
			txtLoc.setText(mContext.getString(R.string.lbl_no_waypoint_selected));
			if (waypointCallback != null) {
				waypointCallback.waypointSelected(null, type);
			}
		}

	}

	/**
	 * Nothing changes here; the entry keeps its last waypoint id.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// //////////////////////////////////////////////////////////////////////////////////IMPLEMENTATION DIALOG-HANDLER
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button of dlgWaypoint counts. The dialog manager's waypoint id goes
		// into the start or end id by type, and other types ignore it. The spinner and txtLoc are
		// not updated here.
		if (dialog == dlgWaypoint && which == DialogInterface.BUTTON_POSITIVE) {

			if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_FROM) {
				tse.startWaypointId = dlgMgr.getWaypointEntry().waypointId;
			} else if (type == EDIT_TIMESHEET_VIEWHOLDER_TYPE.TYPE_TIME_TO) {
				tse.endWaypointId = dlgMgr.getWaypointEntry().waypointId;
			}
		}
	}

}
