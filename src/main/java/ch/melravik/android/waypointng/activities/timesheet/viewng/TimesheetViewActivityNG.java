/*
 * Runs the main timesheet screen: six day pages, dated from dtYest3 to dtTo2 around the helper's
 * current day dtToday, sit in a wrapping view pager under a three-tab header, and each page shows
 * the entries for its day. Data flows from reloadTimesheet through AsyncGetTimesheet to done,
 * which stores the list and the date helper in preferences and passes the list to reloadVTse.
 * There timesheetHelper splits the entries into per-day lists for the fragments. Swipes and tab
 * clicks shift the dates by one day and give the page that falls off one end the new edge date,
 * while nPos counts these shifts so a fetch starts only once the count passes one in either
 * direction. Edits, deletes, waypoint changes and settings come back through onActivityResult and
 * the dialog callbacks, and each one updates wrd or vTse and then redraws or refetches. Network
 * tasks that fail with an unknown host or a runtime exception are queued as offline tasks, which
 * an action bar item runs again.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.about.AboutActivity;
import ch.melravik.android.waypointng.activities.quickview.QuickviewActivity;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivity;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetAdapterCallback;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetHelper;
import ch.melravik.android.waypointng.activities.timesheet.viewng.viewholder.TimesheetViewEntryViewHolderCallbackNG;
import ch.melravik.android.waypointng.activities.waypoint.WaypointListActivity;
import ch.melravik.android.waypointng.activities.waypoint.WaypointPickerActivity;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofenceManagerCallbackNG;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofenceManagerNG;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofenceManagerResultType;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofencingBroadcastReceiver;
import ch.melravik.android.waypointng.activities.waypoint.google.geo.fencing.GeofencingBroadcastReceiverCallback;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntryExt;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;
import ch.melravik.android.waypointng.base.web.WebManager;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfinitePagerAdapter;
import ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfiniteViewPager;
import ch.melravik.android.waypointng.lib.InternetManagerCallback;
import ch.melravik.android.waypointng.lib.ThemeManager;
import ch.melravik.android.waypointng.lib.ToastManager;
import ch.melravik.android.waypointng.lib.date.DateManager;
import ch.melravik.android.waypointng.lib.date.DatePickerFragmentCallback;
import ch.melravik.android.waypointng.lib.dialog.DateDialogManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.login.LoginEvent;
import ch.melravik.android.waypointng.lib.login.LoginManager;
import ch.melravik.android.waypointng.lib.login.LoginManagerCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncBase;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteTimesheet;
import ch.melravik.android.waypointng.lib.soap.AsyncDeleteTimesheetCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncGetTimesheet;
import ch.melravik.android.waypointng.lib.soap.AsyncGetTimesheetCallback;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Pager, fragments, date picker, dialogs, async tasks, login, geofencing and connectivity all
 * report back to this one instance, so their handlers share the fields below.
 */
public class TimesheetViewActivityNG extends BaseActivity implements TimesheetViewPagerAdapterCallbackNG, View.OnClickListener,
		AsyncGetTimesheetCallback, LoginManagerCallback, NavigationView.OnNavigationItemSelectedListener, DatePickerFragmentCallback,
        TimesheetAdapterCallback, DialogInterface.OnClickListener, AsyncDeleteTimesheetCallback, GeofencingBroadcastReceiverCallback,
		InternetManagerCallback, GeofenceManagerCallbackNG, TimesheetViewEntryViewHolderCallbackNG{

	private Toolbar toolbar;
	private NavigationView navigationView;
    private FloatingActionButton fab;

	private TabHost mTabHost;
	private InfiniteViewPager mViewPager;
	private TimesheetPagerAdapterNG mPagerAdapter;

	private ProgressDialog progressDialog;

	private LinearLayout llHeadBg;

	private AsyncDeleteTimesheet adts;

	private AlertDialog dlgDelete;
	private AlertDialog dlgSendEmail;
    private AlertDialog dlgLogout;

    private AsyncGetTimesheet al;

	/**
	 * True while a timesheet fetch runs: reloadTimesheet sets it, and done and onException clear
	 * it. While it is set, onClick(View) ignores tab, button and header clicks.
	 */
	private boolean bDisableClick = false;

	/**
	 * Net number of one-day shifts since the last completed fetch. tabDateUp adds one, tabDateDown
	 * subtracts one and done resets it to 0. At +2 or -2 the new edge days are fetched; at 0 or ±1
	 * scrolling is simply re-enabled.
	 */
	private int nPos = 0;

	/**
	 * Direction of the last shift, passed to timesheetHelper.reloadVTse. It is reset to
	 * DIRECTION_UNDEFINED when a date is picked or an edited entry is redisplayed.
	 */
	private TIMESHEET_SCROLL_DIRECTION mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;

	/**
	 * Holds the six page dates and the per-day entry lists that reloadVTse fills. It is saved in
	 * the bundle and in preferences, so the dates survive recreation and offline starts.
	 */
	private TimesheetHelper timesheetHelper = new TimesheetHelper();

	/**
	 * Entries last passed to reloadVTse; edits and deletes change this list in place.
	 */
	private ArrayList<TimesheetEntry> vTse = new ArrayList<>();

	private GeofenceManagerNG geofenceManagerNG;

	//Instances of timesheet fragements
	private TimesheetFragmentNG fragYest3 = new TimesheetFragmentNG();
	private TimesheetFragmentNG fragYest2 = new TimesheetFragmentNG();
	private TimesheetFragmentNG fragYest = new TimesheetFragmentNG();
	private TimesheetFragmentNG fragToday = new TimesheetFragmentNG();
	private TimesheetFragmentNG fragTomor = new TimesheetFragmentNG();
	private TimesheetFragmentNG fragTomor2 = new TimesheetFragmentNG();

    protected HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

	private int nCurrentItem = 0;

	/**
	 * When true, the next pageSelected call is swallowed and clears the flag. It is raised around
	 * page changes made in code, so they are not also handled as a user swipe that would shift the
	 * dates a second time.
	 */
	private boolean bNoPageSelectedMsgProc = false;

    /**
     * Selection saved when the delete dialog opens. A value of -1 means none, and the positive
     * button then does nothing.
     */
    private int pos2Delete = -1;

    GeofencingBroadcastReceiver receiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timesheet);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// A restored state brings back the fetched entries and the helper with its dates. A fresh
		// start centres the helper on the present moment and takes wrd from the intent.
		if(savedInstanceState != null){
			//restore variables from saved state
			wrd = (WaypointRuntimeData) savedInstanceState.getSerializable("wrd");
			timesheetHelper = (TimesheetHelper) savedInstanceState.getSerializable("timesheetHelper");
			vTse = (ArrayList<TimesheetEntry>) savedInstanceState.getSerializable("vTse");
		}else{
			//get wrd from calling activity
			wrd = (WaypointRuntimeData) this.getIntent().getSerializableExtra("wrd");
			timesheetHelper.setCurrentDate(new Date());
		}

		// If neither source supplied wrd, settings, basic data and login data are read back from
		// preferences.
		if(wrd == null){
			wrd = new WaypointRuntimeData();
			wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences(this);
			wrd.wbd = WaypointPreferenceManager.getBasicData(this);
			wrd.wld = WaypointPreferenceManager.getLoginData(this);
		}

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Only the fancy colour intensity tints the button with the theme's primary colour; with
        // any other setting the layout's tint stays.
        if(this.wrd.wsp.getColorIntensity().equals(this.getString(R.string.lbl_colorintensity_fancy))){
            fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getPrimaryColorForTheme(this, this.wrd)));
        }

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) ;
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		// Set after syncState, so it replaces the icon the toggle installs. checkDone later swaps
		// it for the offline variant and back.
		toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null));

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Clicks on the drawer header reach onClick(View), which offers to send an email.
		llHeadBg = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.llHeadBg);
		llHeadBg.setBackgroundResource(ThemeManager.getNavBarForTheme(this, wrd));
		llHeadBg.setOnClickListener(this);

        // Each fragment receives wrd and this activity as both of its callbacks before the pager
        // is built.
        this.fragYest.setWrd(this.wrd, this, this);
		this.fragYest2.setWrd(this.wrd, this, this);
		this.fragYest3.setWrd(this.wrd,this, this);

		this.fragToday.setWrd(this.wrd, this, this);

		this.fragTomor.setWrd(this.wrd,this, this);
		this.fragTomor2.setWrd(this.wrd,this, this);

		// setup date for fragments
		this.fragYest.setDate(this.timesheetHelper.dtYest);
		this.fragYest2.setDate(this.timesheetHelper.dtYest2);
		this.fragYest3.setDate(this.timesheetHelper.dtYest3);
		this.fragToday.setDate(this.timesheetHelper.dtToday);
		this.fragTomor.setDate(this.timesheetHelper.dtTo);
		this.fragTomor2.setDate(this.timesheetHelper.dtTo2);

		// The fragments already carry wrd and their dates when they are handed to the adapter
		// here.
		setupViewPager();

        this.mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Tab 1 is the middle tab, the date header. Tabs 0 and 2 step one day down and up in
		// onClick(View).
		TabhostHelper.initialiseTabHost(savedInstanceState, this, this.mTabHost, this.timesheetHelper, this);
		this.mTabHost.setCurrentTab(1);

		final DrawerLayout frame = findViewById(R.id.drawer_layout);
		ViewTreeObserver vto = frame.getViewTreeObserver();
		// Loading waits for the first layout pass, so the pager is laid out before reloadVTse
		// reads its virtual item. The listener removes itself, so it runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (savedInstanceState != null){
					// After recreation the saved entries are distributed to the pages again
					// without a network call.
					reloadVTse(vTse);
					mPagerAdapter.bScrollEnabled = true;
				}else{
					// A fetch starts only when the connectivity manager has finished its check and
					// reports a connection. Otherwise the last stored data is shown.
					if(((WaypointApplication)getApplication()).internetManager.isInitialized &&
							((WaypointApplication)getApplication()).internetManager.isConnected2Internet){
						reloadTimesheet();
					}else{
						// These are the last entries and helper committed by done(). Both are
						// needed (a helper never saved has no dates), or offline mode is not entered.
						ArrayList<TimesheetEntry> vTse = WaypointPreferenceManager.getVTse(TimesheetViewActivityNG.this);
						TimesheetHelper timesheetHelperTmp = WaypointPreferenceManager.getTimesheetHelper(TimesheetViewActivityNG.this);
						if(vTse != null && timesheetHelperTmp != null && timesheetHelperTmp.dtToday != null){
							//Load saved timesheet
							TimesheetViewActivityNG.this.timesheetHelper = timesheetHelperTmp;
							// The pages and tabs still show the dates of the helper made above.
							updateDateUI();
							reloadVTse(vTse);
							mPagerAdapter.bScrollEnabled = true;
							ToastManager.showToast(TimesheetViewActivityNG.this, "No internet connection - you are in offline mode!");
							TimesheetViewActivityNG.this.toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_offline_32_w, null));
						}
					}
				}
				// Created only after loading, so geofenceManagerNG stays null until the first
				// layout pass. The drawer's geofence toggle checks for that null.
				TimesheetViewActivityNG.this.geofenceManagerNG = new GeofenceManagerNG(wrd, TimesheetViewActivityNG.this, TimesheetViewActivityNG.this);
				// With geofencing off, the drawer gets the second menu. onResult swaps the menus
				// again when fences are added or removed.
				if(!TimesheetViewActivityNG.this.wrd.wsp.isUseGeoFencing()){
					TimesheetViewActivityNG.this.navigationView.getMenu().clear();
					TimesheetViewActivityNG.this.navigationView.inflateMenu(R.menu.activity_timesheet_drawer2);
				}
			}
		});

        //Register geofencing broadcast receiver
		receiver = new GeofencingBroadcastReceiver(this);
		// Registered here and released in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(
				GeofencingBroadcastReceiver.SERVICE_OUTPUT));

        //Register timesheet activity for afterchecking internet connection
		((WaypointApplication)getApplication()).setInternetManagerCallback(this);
	}

	/**
	 * Releases what onCreate registered, so a closed or recreated screen neither reloads on a
	 * geofence broadcast nor is told of connectivity changes.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		((WaypointApplication)getApplication()).setInternetManagerCallback(null);
		super.onDestroy();
	}

	/**
	 * Reacts only to a change of connectivity: the toolbar icon and a long toast switch between
	 * online and offline. When changed is false, nothing happens.
	 */
	@Override
	public void checkDone(boolean isConnected, boolean changed) {
		if(changed){
			if(isConnected){
				toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null));
				ToastManager.showToast(this, getString(R.string.msg_switched_to_online), Toast.LENGTH_LONG);
			}else{
				toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_offline_32_w, null));
				ToastManager.showToast(this, getString(R.string.msg_switched_to_offline), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Refetches the full window from dtYest3 through dtTo2, because the null end falls back to
	 * dtTo2.
	 */
	public void reloadTimesheet(){
        this.reloadTimesheet(null);
	}

    /**
     * Refetches from dtYest3 up to dateTo. A null dateTo means dtTo2.
     */
    public void reloadTimesheet(Date dateTo) {
        this.reloadTimesheet(this.timesheetHelper.dtYest3, dateTo);
    }

    /**
	 * reloadTimesheet()
	 * 
	 * reloads the current timesheet
	 */
	public void reloadTimesheet(Date dateFrom, Date dateTo) {
		// Blocks clicks and shows a progress dialog until done or onException clears them.
		this.bDisableClick = true;
        this.progressDialog = ProgressDialogManager.show(this,getString(R.string.msg_wait_refreshing));
		Date to = timesheetHelper.dtTo2;
		if(dateTo != null){
			to = dateTo;
		}
        // The requested range is recorded in the helper as dReqFrom and dReqTo before the task
        // starts.
        this.timesheetHelper.dReqFrom = dateFrom;
		// The requested end is moved one day past the last shown day. For example, a window ending
		// on day D is requested up to D+1.
		Calendar c = Calendar.getInstance();
		c.setTime(to);
		c.add(Calendar.DATE, 1);
		to = c.getTime();
        this.timesheetHelper.dReqTo = to;
		// The result comes back to this activity through done or onException.
		this.al = new AsyncGetTimesheet(TimesheetViewActivityNG.this, this, this.wrd, dateFrom ,to);
	    this.al.execute();		
	}
		
	/**
	 * onActivityResult()
	 * 	receives the result from another activity and calls the appropriate differentiation code...
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//EDIT WAYPOINT
		if(requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT){
			// The waypoint editor can return a whole wrd, a single changed waypoint and a list of
			// changed waypoints. Each extra that is present is applied in turn, and each one
			// pushes wrd to the application and the fragments and then redraws from vTse.
			if(resultCode == RESULT_OK){
				//response from waypoint picker
				if(data.getSerializableExtra("wrd") != null){
					//wrd from calling activity
					wrd = (WaypointRuntimeData) data.getSerializableExtra("wrd");
					((WaypointApplication)getApplication()).setWrd(wrd);

                    this.fragYest3.setWrd(this.wrd);
                    this.fragYest2.setWrd(this.wrd);
                    this.fragYest.setWrd(this.wrd);

                    this.fragToday.setWrd(this.wrd);

                    this.fragTomor.setWrd(this.wrd);
                    this.fragTomor2.setWrd(this.wrd);

					updateDateUI();
					reloadVTse(vTse);
				}

				//new or updated waypoint entry
				WaypointEntryExt wpe = (WaypointEntryExt) data.getSerializableExtra("wpe");
				if(wpe != null){
					//There is a WaypointEntryExt object in the intent, so update list view...
					for(int i=0;i<wrd.wbd.waypoints.size();i++){
						// Waypoints are matched by id. A returned waypoint whose id is not in the
						// list is ignored, and nothing is added.
						if(wrd.wbd.waypoints.get(i).waypointId == wpe.waypointId){
							wrd.wbd.waypoints.set(i, wpe);
							break;
						}
					}

					((WaypointApplication)getApplication()).setWrd(wrd);

                    this.fragYest3.setWrd(this.wrd);
                    this.fragYest2.setWrd(this.wrd);
                    this.fragYest.setWrd(this.wrd);

                    this.fragToday.setWrd(this.wrd);

                    this.fragTomor.setWrd(this.wrd);
                    this.fragTomor2.setWrd(this.wrd);

					updateDateUI();
					reloadVTse(vTse);		
				}

				if(data.getSerializableExtra("arlWpe") != null){
					ArrayList<WaypointEntryExt> arlWpe = (ArrayList<WaypointEntryExt>) data.getSerializableExtra("arlWpe");

					for(int i=0;i<arlWpe.size();i++){
						// Entries with id -1 are skipped; each other entry replaces the waypoint
						// with the same id.
						if(arlWpe.get(i).waypointId != -1){
							wrd.wbd.getWaypointById(arlWpe.get(i).waypointId);
							
							WaypointEntry wpeTmp = arlWpe.get(i);
							
							//update waypoint list
							int j;
							for(j=0; j<wrd.wbd.waypoints.size(); j++){
								if(wrd.wbd.waypoints.get(j).waypointId == wpeTmp.waypointId){
									wrd.wbd.waypoints.set(j,wpeTmp);
									break;
								}
							}
						}
					}
					
					//save to preferences
					WaypointPreferenceManager.commitBasicData(this, wrd.wbd);
					
					((WaypointApplication)getApplication()).setWrd(wrd);

                    this.fragYest3.setWrd(this.wrd);
                    this.fragYest2.setWrd(this.wrd);
                    this.fragYest.setWrd(this.wrd);

                    this.fragToday.setWrd(this.wrd);

                    this.fragTomor.setWrd(this.wrd);
                    this.fragTomor2.setWrd(this.wrd);

					updateDateUI();
					reloadVTse(vTse);
				}
			}
		//SETTINGS...	
		}else if(requestCode == Constants.WP_ACTIVITY_SETTINGS){
			// The old and new wrd are compared before the swap, because check4ThemeChange needs
			// both. Only a theme change recreates the activity.
			if(resultCode == RESULT_OK){
				WaypointRuntimeData wrdTmp = (WaypointRuntimeData) data.getSerializableExtra("wrd");
				
				if(wrdTmp != null){
					boolean doRecreate = ThemeManager.check4ThemeChange(this.wrd, wrdTmp);
					
					this.wrd = wrdTmp;
					WaypointPreferenceManager.commitBasicData(this,this.wrd.wbd);
					
					if(doRecreate){
						int nThemeId = ThemeManager.getStyleForTheme(this, this.wrd);
						setTheme(nThemeId);
						// Makes the next pageSelected call be swallowed instead of shifting the
						// dates.
						this.bNoPageSelectedMsgProc = true;
                        WaypointApplication.recreateActivity(this);
					}
				}
			}
		//SETTINGS NG...
		}else if(requestCode == 1011){
            // Request 1011 is the settings screen started from the drawer. Its result is read from
            // the application's wrd, which was set before the screen started, rather than from the
            // intent. The activity is recreated whenever that wrd exists.
            WaypointRuntimeData wrdTmp = ((WaypointApplication)getApplication()).getWrd();
			if(wrdTmp != null){
                this.wrd = wrdTmp;
                WaypointPreferenceManager.commitBasicData(this, this.wrd.wbd);
				this.wrd.wsp = WaypointPreferenceManager.commitAndGetDefaultSharedPreferences(this, this.wrd.wsp);

                //Maybe there was a change of locale or theme, so recreate the activity
                int nThemeId = ThemeManager.getStyleForTheme(this, this.wrd);
                setTheme(nThemeId);

                this.recreate();
			}
		//EDIT TIMESHEET / QUICKVIEW
		}else if(requestCode == Constants.WP_ACTIVITY_TIMESHEET_EDIT || requestCode == Constants.WP_ACTIVITY_QUICK){
			if(resultCode == RESULT_OK){
				// The editor and the quick view return the entry. With update set, it replaces the
				// entry that has the same entryId; otherwise it is appended.
				TimesheetEntry tse = (TimesheetEntry) data.getSerializableExtra("tse");
				// Clients, projects and workcodes added in the editor come back with its data.
				if(data.getSerializableExtra("wrd") != null)
					this.wrd.wbd = ((WaypointRuntimeData) data.getSerializableExtra("wrd")).wbd;
				
				if(tse != null){
					if(data.getBooleanExtra("update", false)){
						for(int i=0; i<this.vTse.size();i++){
							if(this.vTse.get(i).entryId == tse.entryId){
								this.vTse.set(i, tse);
								break;
							}
						}
					}else{
						this.vTse.add(tse);
					}
					
					// An entry starting between dtYest2 and dtTo2 is redisplayed locally by
					// recentring on its start time. An entry outside that range goes through
					// dateSelected, which recentres and refetches.
					if(tse.startTime.getTime() >= timesheetHelper.dtYest2.getTime() && 
							tse.startTime.getTime() <= timesheetHelper.dtTo2.getTime()){
						this.mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;
						this.timesheetHelper.setCurrentDate(tse.startTime);
						updateDateUI();
						reloadVTse(vTse);
					}else{
						this.dateSelected(tse.startTime);
					}
				}
			}
		//REPORTS
		}else if(requestCode == Constants.WP_ACTIVITY_REPORT){
			if(resultCode == RESULT_OK){
				//just set the date and reload the current timesheet...
				String sDate = data.getStringExtra("reloadDate");
				// An empty reloadDate leaves the timesheet as it is. A date that fails to parse is
				// only logged.
				if(!sDate.equals("")){
					try {
						Date d = DateManager.parseDateSql(sDate);
						this.dateSelected(d);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
        //WAYPOINT LIST
        }else if(requestCode == Constants.WP_ACTIVITY_WAYPOINT_LIST){
            if(resultCode == RESULT_OK){
                // This local wrd shadows the field. Only a non-null result replaces the field, and
                // it is then stored in the application and in preferences and passed to each
                // fragment.
                WaypointRuntimeData wrd = (WaypointRuntimeData) data.getSerializableExtra("wrd");
                if(wrd != null){
                    this.wrd = wrd;

                    ((WaypointApplication)getApplication()).setWrd(this.wrd);

                    WaypointPreferenceManager.commitBasicData(this.getApplicationContext(), this.wrd.wbd);

                    if(this.fragToday != null){
                        this.fragToday.setWrd(this.wrd);
                    }
                    if(this.fragTomor != null){
                        this.fragTomor.setWrd(this.wrd);
                    }
                    if(this.fragTomor2 != null){
                        this.fragTomor2.setWrd(this.wrd);
                    }
                    if(this.fragYest != null){
                        this.fragYest.setWrd(this.wrd);
                    }
                    if(this.fragYest2 != null){
                        this.fragYest2.setWrd(this.wrd);
                    }
                    if(this.fragYest3!= null){
                        this.fragYest3.setWrd(this.wrd);
                    }
                }
            }
        }

	}
	
	/**
	 * onNavigationItemSelected()
	 * 	processes the selected item in the navigation drawer...
	 * @param item
	 * @return
	 */
	@SuppressWarnings("StatementWithEmptyBody") @Override
	public boolean onNavigationItemSelected(MenuItem item) {
	    // Handle navigation view item clicks here.
	    int id = item.getItemId();
	    // Screens that change data are started for a result, and their request codes select the
	    // branch in onActivityResult.
	    if (id == R.id.nav_logout) {
	    	this.logout();
        } else if(id == R.id.nav_quickview){
            Intent intent = new Intent(this, QuickviewActivity.class);
            intent.putExtra("wrd", this.wrd);
 		    startActivityForResult(intent, Constants.WP_ACTIVITY_QUICK);
		} else if (id == R.id.nav_list_waypoints) {
            Intent intent = new Intent(this, WaypointListActivity.class);
            intent.putExtra("wrd", this.wrd);
            startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_LIST);
	    } else if (id == R.id.nav_reports) {
	    	Intent intent = new Intent(this, ReportActivityNG.class);
	    	intent.putExtra("date", this.timesheetHelper.dtToday);
	    	intent.putExtra("wrd", this.wrd);
	    	startActivityForResult(intent, Constants.WP_ACTIVITY_REPORT);
		} else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivityForResult(intent, Constants.WP_ACTIVITY_ABOUT);
		} else if (id == R.id.nav_new_mandate) {
			WebManager.openWebsite(this, this.wrd.wsp.getSignupServer(), this.wrd.wsp.isExternalBrowser());
        } else if(id == R.id.nav_settings_new){
            final Intent intent = new Intent(this, WaypointSettingsActivityNG.class);
            intent.putExtra("startedFrom", SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET.ordinal());
            ((WaypointApplication)getApplication()).settingsStartedFrom = SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET;
            intent.putExtra("wrd", this.wrd);
            ((WaypointApplication)getApplication()).setWrd(this.wrd);
            startActivityForResult(intent, 1011);
		} else if(id == R.id.nav_enable_geofences){
			// Before the first layout pass the manager does not exist, and the item does nothing.
			// Otherwise it toggles the fences, and onResult updates the menu and the preference.
			if(this.geofenceManagerNG != null){
				if(geofenceManagerNG.fencesActive){
					geofenceManagerNG.removeFences();
				}else{
					geofenceManagerNG.addFences();
				}		
			}
		}
	    
	    // The drawer closes whichever item was chosen, and returning true marks the item as
	    // handled.
	    DrawerLayout drawer = findViewById(R.id.drawer_layout);
	    drawer.closeDrawer(GravityCompat.START);
	    return true;
	}

	
	/**
	 * headerSelected()
	 * 	processes the selection of the tabheader...
	 */
	@Override
	public void headerSelected() {
		// The picker opens on dtToday, and the chosen date returns through dateSelected.
		DateDialogManager.showDateSelectorFragment(this, getSupportFragmentManager(), this, this.timesheetHelper.dtToday);
	}

	/**
	 * itemEdit()
	 * 
	 * starts editing the selected entry of the listview...
	 * @param itemId
	 */
	@Override
	public void itemEdit(int itemId) {
		// Negative ids are ignored. Otherwise the position is stored in the visible page's adapter
		// before the editor opens with that page's selected entry.
		if(itemId > -1){
			setPos(itemId);
			startEditTimesheetEntryActivity(itemId);
		}
	}

	/**
	 * dateSelected()
	 * 	processes the selection of a date in the DateDialog
	 * 
	 */
	@Override
	public void dateSelected(Date date) {
		// Resets the scroll direction before recentring, so the refetched entries are distributed
		// without a swipe direction.
		this.mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;
		setCurrentDate(date);
	}
	
	/**
	 * setCurrentDate()
	 * 
	 * sets the current date used for all operations
	 * @param date
	 */
	public void setCurrentDate(Date date){
		setCurrentDate(date,true);
	}
	
	/**
	 * setCurrentDate()
	 * 
	 * sets the current date used for all operations
	 * @param date
	 * @param updateUI
	 */
	public void setCurrentDate(Date date, boolean updateUI){
		// set the current date...
		this.timesheetHelper.setCurrentDate(date);
		
		// and retrieve the new timesheet data from server
		this.reloadTimesheet();

		// The fetch starts before the titles change. With updateUI false, the tabs and pages keep
		// their old titles until updateDateUI runs.
		if(updateUI){
			updateDateUI();
		}
	}
	
	/**
	 * updateDateUI()
	 * 
	 */
	public void updateDateUI(){
		// Only titles are refreshed here; page contents change through reloadVTse.
		TabhostHelper.setTabTitles(this.mTabHost, this.timesheetHelper);
		PagerHelper.setPageTitles(this.mViewPager, this.mPagerAdapter, this.timesheetHelper);
	}
	
	/**
	 * onClick()
	 * 
	 * processes the button click of the AlertDialog
	 * @param dialog
	 * @param which
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One listener serves all three yes/no dialogs. The dialog instance decides the action,
		// and only the positive button does anything.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if(dialog == this.dlgSendEmail){
                WebManager.sendEmailToWaypoint(this);
			}else if(dialog == this.dlgLogout){
                this.logout();
            }else if(dialog == this.dlgDelete){
				// The entry comes from the visible page's selection, and the delete result arrives
				// in doneDeleteTimesheet.
				if(this.pos2Delete != -1){
					TimesheetEntry tse = getTse(this.pos2Delete);
					// now we have a valid entry here... so delete this
					this.progressDialog = ProgressDialogManager.show(this,getString(R.string.msg_wait_deleting));
					this.adts = new AsyncDeleteTimesheet(this, this, this.wrd, tse.entryId);
					this.adts.execute();	
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * onOptionsItemSelected()
	 * 	
	 * processes selected action bar item
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean bRet = false;
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_recreate) {
			// Runs each queued offline task again. A fetch task leaves the queue in done, and a
			// task that fails again is replaced in onException by a fresh offline copy.
			ArrayList<AsyncBase> arl = ((WaypointApplication) getApplication()).getOfflineTasks();
			for(int i=0; i<arl.size(); i++){
				arl.get(i).execute();
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * onSaveInstanceState()
	 * 	overrides the method to store the view and the timesheet to bundle
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves wrd, the entries and the helper, which onCreate reads back under the same keys.
		outState.putSerializable("wrd", this.wrd);
		outState.putSerializable("vTse", this.vTse);
		outState.putSerializable("timesheetHelper", timesheetHelper);
	}


	/**
	 * startEditTimesheetEntryActivity()
	 * 
	 * starts the dialog to edit an existing tse
	 * @param position
	 */
	public void startEditTimesheetEntryActivity(int position){
		// Position -1 opens the editor with a null tse, that is, for a new entry. Any other
		// position uses the selection of the visible page. dtToday is passed along as the editor's
		// date.
		TimesheetEntry tse = null;
		if(position != -1){
			tse = getTse(position);
		}
		
		Intent intent = new Intent(this, EditTimesheetActivity.class);
		intent.putExtra("wrd", this.wrd);
		intent.putExtra("tse", tse);
		intent.putExtra("date", this.timesheetHelper.dtToday);
 		startActivityForResult(intent, Constants.WP_ACTIVITY_TIMESHEET_EDIT);		
	}

    /**
     * logout()
     *
     * Close the application
     */
	public void logout(){
	    // Online, the server logout runs first and onLoginEvent finishes the screen when it
	    // succeeds. Offline, the session is cleared locally at once.
	    if(((WaypointApplication)getApplication()).internetManager.isInitialized
                && ((WaypointApplication)getApplication()).internetManager.isConnected2Internet){
            this.progressDialog	= ProgressDialogManager.show(this,getString(R.string.msg_wait_loging_out));
            new LoginManager(this, this.wrd, this).logout();
        }else{
	        this.processLogout();
        }
	}


	/**
	 * setupViewPager()
	 * 
	 * Initializes the viewpager
	 */
	public void setupViewPager() {
        // Instantiate a ViewPager and a PagerAdapter.
        List<Fragment> fragments = new ArrayList<>();
        // The list order fixes the index mapping: virtual item 0 is fragYest3 and 5 is fragTomor2.
        // setPos, getTse and getCurrentSelPos rely on this order.
        fragments.add(fragYest3);
        fragments.add(fragYest2);
        fragments.add(fragYest);
        fragments.add(fragToday);
        fragments.add(fragTomor);
        fragments.add(fragTomor2);

        mViewPager = (InfiniteViewPager) findViewById(R.id.pager);
        mPagerAdapter = new TimesheetPagerAdapterNG(super.getSupportFragmentManager(), fragments, mViewPager, this);

		// The wrapper lets the six pages scroll endlessly, and the dates are reassigned as pages
		// come round again.
		PagerAdapter wrappedAdapter = new InfinitePagerAdapter(mPagerAdapter);
		mViewPager.setAdapter(wrappedAdapter);

        // Item 3 is fragToday, so the screen opens on the current date.
        this.nCurrentItem = 3;

		// The flag is raised so the initial selection is not handled as a swipe.
		this.bNoPageSelectedMsgProc = true;
        mViewPager.setCurrentItem(this.nCurrentItem);
		this.bNoPageSelectedMsgProc = false;	

	}

	/**
	 * tabDateDown()
	 * 
	 * processes the change of dates down in the UI
	 * 
	 */
	public void tabDateDown(boolean reloadPages){
		// Shifts the window one day back: the current date becomes dtYest, and the helper
		// recomputes all six dates one day earlier.
		this.mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN;
		this.nPos--;
		this.timesheetHelper.setCurrentDate(this.timesheetHelper.dtYest);
		TabhostHelper.setTabTitles(this.mTabHost, this.timesheetHelper);

        if(reloadPages){
			// With reloadPages, the page three behind the visible one in the ring of six takes the
			// new dtYest3. For example, virtual item 1 gives 1-3 = -2, which wraps to 4.
			int nTmp = this.mViewPager.getVirtualItem();
            nTmp = nTmp -3;
            if(nTmp < 0){
                nTmp = nTmp + this.mPagerAdapter.getCount();
            }
			((TimesheetFragmentNG)this.mPagerAdapter.getItem(nTmp)).setDate(new Date(this.timesheetHelper.dtYest3.getTime()));
		}

		// On the second step down since the last fetch (nPos -2), only dtYest3 through dtYest is
		// fetched, and scrolling is re-enabled by done or onException instead of here. After a
		// first step, scrolling is re-enabled at once.
		if(nPos < -1){
			this.reloadTimesheet(this.timesheetHelper.dtYest3, this.timesheetHelper.dtYest);
		}else{
			this.mPagerAdapter.bScrollEnabled = true;
		}
	}
	
	/**
	 * tabDateUp()
	 * 
	 * processes the change of dates up in the UI
	 */
	public void tabDateUp(boolean reloadPages){
		// Mirror of tabDateDown: the current date moves to dtTo, and the helper recomputes the
		// window one day later.
		this.mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP;
		this.nPos++;
		this.timesheetHelper.setCurrentDate(this.timesheetHelper.dtTo);
		TabhostHelper.setTabTitles(this.mTabHost, this.timesheetHelper);

        if(reloadPages){
			// The page two ahead of the visible one takes the new dtTo2. For example, virtual item
			// 4 gives 6, which wraps to 0. In a ring of six pages, +2 forward and -3 back reach
			// the two ends.
			int nTmp = this.mViewPager.getVirtualItem();
            nTmp = nTmp + 2;
            if(nTmp >= this.mPagerAdapter.getCount()){
                nTmp = nTmp - this.mPagerAdapter.getCount();
            }
			((TimesheetFragmentNG)this.mPagerAdapter.getItem(nTmp)).setDate(new Date(this.timesheetHelper.dtTo2.getTime()));
		}

		// On the second step up since the last fetch (nPos 2), dtTo through dtTo2 is fetched, with
		// the end moved one day on by reloadTimesheet.
		if(nPos > 1){
			this.reloadTimesheet(this.timesheetHelper.dtTo, this.timesheetHelper.dtTo2);
		}else{
			this.mPagerAdapter.bScrollEnabled = true;
		}
	}

	@Override
	public void pageSelected(TIMESHEET_SCROLL_DIRECTION direction) {

		// A raised flag means the change came from code, and the call only clears the flag.
		if(!this.bNoPageSelectedMsgProc){
			this.mDirection = direction;
			// The dates shift first with reloadPages false. The virtual item is then advanced with
			// inc, and the page two ahead gets the new dtTo2. This is the same recycling that
			// tabDateUp does for tab clicks.
			if(direction == TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP){
				this.tabDateUp(false);
                this.mViewPager.inc();
                int nTmp = this.mViewPager.getVirtualItem();
                nTmp = nTmp + 2;
                if(nTmp >= this.mPagerAdapter.getCount()){
                    nTmp = nTmp - this.mPagerAdapter.getCount();
                }
                ((TimesheetFragmentNG)this.mPagerAdapter.getItem(nTmp)).setDate(new Date(this.timesheetHelper.dtTo2.getTime()));
			}else if(direction == TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN){
				// Mirror for a swipe back: the dates shift, dec moves the virtual item, and the
				// page three behind takes dtYest3.
				this.tabDateDown(false);
                this.mViewPager.dec();
                int nTmp = this.mViewPager.getVirtualItem();
                nTmp = nTmp - 3;
                if(nTmp < 0){
                    nTmp = nTmp + this.mPagerAdapter.getCount();
                }
                ((TimesheetFragmentNG)this.mPagerAdapter.getItem(nTmp)).setDate(new Date(this.timesheetHelper.dtYest3.getTime()));
			}
		}else{
			this.bNoPageSelectedMsgProc = false;
		}
	}	

	//HERE WE PROCESS CLICKS ON TABS
	@Override
	public void onClick(View v) {
		if(!this.bDisableClick){
			// Tab 0 steps back, tab 2 steps forward and tab 1 opens the date picker. The pager is
			// scrolled with the flag raised so its page change is not handled as a swipe.
			// tabDateDown or tabDateUp then shifts the dates and recycles the page itself.
			if(v == this.mTabHost.getTabWidget().getChildAt(0)){
				this.bNoPageSelectedMsgProc = true;
				this.mViewPager.scrollDown(true);
				this.bNoPageSelectedMsgProc = false;
				tabDateDown(true);
			}else if(v == this.mTabHost.getTabWidget().getChildAt(1)){
				headerSelected();
			}else if(v == this.mTabHost.getTabWidget().getChildAt(2)){
				this.bNoPageSelectedMsgProc = true;
				this.mViewPager.scrollUp(true);
				this.bNoPageSelectedMsgProc = false;
				tabDateUp(true);
			}else if(v == this.fab){
                // -1 makes the editor start on a new entry.
                startEditTimesheetEntryActivity(-1);
            }else if(v == this.llHeadBg){
				//Ask whether to send an email to Waypoint
				this.dlgSendEmail = DialogManager.showYesNoDialog(
						this,
						getString(R.string.lbl_send_email),
						getString(R.string.msg_do_you_want_to_send_email),
						this.wrd.wsp.isDarkTheme() ? R.drawable.mail_24_w : R.drawable.mail_24,
						this
				);
			}
		}
	}

	/**
	 * setPos()
	 * 
	 * set the current position in a tableview item...
	 * 
	 * @param position
	 */
	public void setPos(int position){
		// Stores the position in the adapter of the page that matches the virtual item. Position
		// -1 and items outside 0..5 are ignored.
		if(position != -1){
            switch(this.mViewPager.getVirtualItem()){
                case 0:
                    this.fragYest3.mAdapter.setPosition(position);
                    break;
                case 1:
                    this.fragYest2.mAdapter.setPosition(position);
                    break;
                case 2:
                    this.fragYest.mAdapter.setPosition(position);
                    break;
                case 3:
                    this.fragToday.mAdapter.setPosition(position);
                    break;
                case 4:
                    this.fragTomor.mAdapter.setPosition(position);
                    break;
                case 5:
                    this.fragTomor2.mAdapter.setPosition(position);
                    break;
                default:
                    break;
            }
		}
	}

	/**
	 * getTse()
	 * 
	 * 	gets the current TimesheetEntry at the specified position
	 * @param position
	 * @return
	 */
	public TimesheetEntry getTse(int position){
		// The position only rules out -1. The entry is whatever the visible page's fragment
		// reports as selected, or null for an item outside 0..5.
		TimesheetEntry tse = null;
		if(position != -1){
            switch(this.mViewPager.getVirtualItem()){
                case 0:
                    tse = this.fragYest3.getTse();
                    break;
                case 1:
                    tse = this.fragYest2.getTse();
                    break;
                case 2:
                    tse = this.fragYest.getTse();
                    break;
                case 3:
                    tse = this.fragToday.getTse();
                    break;
                case 4:
                    tse = this.fragTomor.getTse();
                    break;
                case 5:
                    tse = this.fragTomor2.getTse();
                    break;
                default:
                    break;
            }
		}
		return tse;
	}
	
	/**
	 * reloadVTse()
	 * 
	 * reloads the TimesheetEntries in the timesheetviewpagerpanecallbacks
	 * @param vTse
	 */
	private void reloadVTse(ArrayList<TimesheetEntry> vTse){
		// Replaces vTse with the given list, which after a partial fetch holds only the fetched
		// days.
		this.vTse = vTse;

        // The helper receives the visible virtual item and the last direction along with the
        // entries. Its six per-day lists are then passed to the fragments in page order.
        this.timesheetHelper.reloadVTse(this.vTse, this.mViewPager.getVirtualItem(), this.mDirection);

        this.fragYest3.setVTse(this.timesheetHelper.vDefYest3);
        this.fragYest2.setVTse(this.timesheetHelper.vDefYest2);
        this.fragYest.setVTse(this.timesheetHelper.vDefYest);

        this.fragToday.setVTse(this.timesheetHelper.vDefToday);

        this.fragTomor.setVTse(this.timesheetHelper.vDefTomorrow);
        this.fragTomor2.setVTse(this.timesheetHelper.vDefTomorrow2);
	}

	@Override
	public void done(AsyncGetTimesheet asyncObject, ArrayList<TimesheetEntry> _vTse) {

		// A null task skips the result handling but still resets the state below.
		if(asyncObject != null){
			if(asyncObject.nResult == Constants.WP_OK){
				// Update WayPointPane
				if(_vTse != null){
					// Both the list and the helper's dates are stored, so an offline start in
					// onCreate can show them again.
					WaypointPreferenceManager.commitVTse(this, _vTse);
					WaypointPreferenceManager.commitTimesheetHelper(this, this.timesheetHelper);

					reloadVTse(_vTse); 
				}
			}else if(asyncObject.nResult == Constants.WP_ERROR_SESSION){
				// A lost session shows a dialog whose button runs processLogout.
				DialogManager.showDialog(this, this.getString(R.string.lbl_error_getting_data),
						this.getString(R.string.msg_session_not_active), this.onClickListener);
			}

			// A finished offline task leaves the queue whatever its result.
			if(((WaypointApplication)getApplication()).getOfflineTasks().contains(asyncObject)){
				((WaypointApplication)getApplication()).getOfflineTasks().remove(asyncObject);
			}
		}


		// Every completion, including a failed result, resets the step count, so the next fetch
		// waits for two more shifts. It also re-enables clicks and scrolling.
		this.nPos = 0;

		this.bDisableClick = false;
		this.mPagerAdapter.bScrollEnabled = true;

		this.progressDialog.cancel();
	}

    /**
     * Button handler of the session-error dialog; it always logs out locally.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            processLogout();
        }
    };

    @Override
	public void onLoginEvent(LoginEvent event) {
		// logout done...
		if(event == LoginEvent.LOGOUT_OK){
			this.processLogout();
		}
		this.progressDialog.cancel();
	}

    private void processLogout(){
        // The session id is emptied and saved before wrd is returned to the caller with RESULT_OK
        // and the screen finishes.
        this.wrd.wld.sessionID = "";
        WaypointPreferenceManager.commitLoginData(this.getApplicationContext(),this.wrd.wld);
        Intent intent = new Intent();
        intent.putExtra("wrd", this.wrd);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

	@Override
	public void onException(AsyncBase asyncObject, Exception ex) {
		// Unknown-host and runtime failures of a known task drop that task from the queue and add
		// a fresh offline copy for the retry item. A null task, as from the delete path, is not
		// queued. Any exception still closes the progress dialog, shows an error and unblocks
		// clicks and scrolling.
		if(ex instanceof UnknownHostException || ex instanceof RuntimeException){
			if(asyncObject != null){
				if(((WaypointApplication)getApplication()).getOfflineTasks().contains(asyncObject)){
					((WaypointApplication)getApplication()).getOfflineTasks().remove(asyncObject);
				}		
				((WaypointApplication)getApplication()).getOfflineTasks().add(asyncObject.createOfflineTask());
			}	
		}

		this.progressDialog.cancel();
		DialogManager.showDialogException(this, ex);
		
		this.bDisableClick = false;
		this.mPagerAdapter.bScrollEnabled = true;							
	}

	/**
	 * onKeyDown()
	 * 	overrides the method for processing the back button
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    // Back is always consumed here. An open drawer is closed first; otherwise the
	    // ask-before-exit setting decides between a logout question and an immediate logout.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {
			    //Ask user if app should exit or not when the back button was pressed
                if (this.wrd.wsp.isAskBeforeExit()) {
                    this.dlgLogout = DialogManager.showYesNoDialog(
                            this,
                            this.getString(R.string.lbl_logout),
                            this.getString(R.string.msg_do_you_want_logout),
                            this.wrd.wsp.isDarkTheme() ? R.drawable.logout_24_w : R.drawable.logout_24,
                            this
                    );
                } else {
                    this.logout();
                }
            }
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * onContextItemSelected()
	 * 	processes the selected context menu item
	 * @param item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int position;

		// Items are matched by their title text against the localised strings of the current
		// configuration.
		if(item.getTitle().equals(getString(R.string.lbl_new))){
			startEditTimesheetEntryActivity(-1);
			return true;
		}else if(item.getTitle().equals(getString(R.string.lbl_edit))){
			position = getCurrentSelPos();
			if(position > -1){
				startEditTimesheetEntryActivity(position-1);
			}
			return true;
		}else if(item.getTitle().equals(getString(R.string.lbl_delete))){
            position = getCurrentSelPos();
			// The position is kept until the dialog answers. onClick(DialogInterface, int) deletes
			// only when it is not -1.
			this.pos2Delete = position;

            this.dlgDelete = DialogManager.showYesNoDialog(
					this, 
					getString(R.string.msg_delete), 
					getString(R.string.msg_do_you_want_delete_tse), 
					this.wrd.wsp.isDarkTheme() ? R.drawable.delete_24_w : R.drawable.delete_24,
					this
                    );
			return true;
		}else if(item.getTitle().equals(getString(R.string.lbl_show_waypoints))){
			position = getCurrentSelPos();
			// Opens the waypoint picker for the selected entry, and its result returns under
			// WP_ACTIVITY_WAYPOINT_EDIT.
			if(position != -1){
				TimesheetEntry tse = getTse(position);
				if(tse != null){
					Intent intent = new Intent(this, WaypointPickerActivity.class);
					intent.putExtra("wrd", this.wrd);
					intent.putExtra("tse", tse);
			    	startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_EDIT);
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * getCurrentSelPos()
	 * 
	 * gets the current selected position of the appropriate viewpane..
	 * @return position
	 */
	private int getCurrentSelPos(){
		// Returns -1 when the virtual item is outside 0..5; otherwise the visible fragment's own
		// selected position.
		int position = -1;
		switch(this.mViewPager.getVirtualItem()){
			case 0:
                position = this.fragYest3.getPosition();
				break;
			case 1:
                position = this.fragYest2.getPosition();
				break;
			case 2:
                position = this.fragYest.getPosition();
				break;
			case 3:
                position = this.fragToday.getPosition();
				break;
			case 4:
                position = this.fragTomor.getPosition();
				break;
			case 5:
                position = this.fragTomor2.getPosition();
				break;
			default:
				break;
		}
		return position;
	}
	
	/**
	 * getCurrSelFrag()
	 * 
	 * gets the currently selected TimesheetFragment
	 * @return
	 */
	private TimesheetFragmentNG getCurrSelFrag(){
		TimesheetFragmentNG frag = null;
		switch(this.mViewPager.getVirtualItem()){
			case 0:
                frag = this.fragYest3;
				break;
			case 1:
                frag = this.fragYest2;
				break;
			case 2:
                frag = this.fragYest;
				break;
			case 3:
                frag = this.fragToday;
				break;
			case 4:
                frag = this.fragTomor;
				break;
			case 5:
                frag = this.fragTomor2;
				break;
			default:
				break;
		}
		return frag;
	}

	@Override
	public void doneDeleteTimesheet() {
		// The progress dialog closes for every result, but only WP_OK removes the matching entry
		// and triggers a full reload.
		this.progressDialog.cancel();
		if(this.adts.nResult == Constants.WP_OK){
			//NOW RELOAD
			for(int i=0; i<this.vTse.size(); i++){
				// mResult is compared as text, so each id is formatted with Integer.toString. For
				// example, entryId 42 matches only "42".
				if(this.adts.mResult.equals(Integer.toString(this.vTse.get(i).entryId))){
					this.vTse.remove(i);
					break;
				}
			}
			// After a swipe fetch vTse holds only the fetched days, and a redisplay from it would
			// leave the other days' pages stale, so the whole window is loaded again.
			reloadTimesheet();
		}
	}

	@Override
	public void onExceptionDeleteTimesheet(Exception ex) {
		// Delete failures go through the common handler with no task, so nothing is queued for a
		// retry.
		this.onException(null, ex);
	}

    @Override
    public void onSaved() {
        // Refetches from dtYest3 through dtToday, with the end again moved one day on by
        // reloadTimesheet.
        this.reloadTimesheet(this.timesheetHelper.dtToday);
    }

    @Override
    public void onResult(boolean bSuccess, GeofenceManagerResultType type) {
        // A failed geofence change leaves the menu and the preference as they are. Removal
        // switches to the second drawer menu and turns the setting off. Any other result type uses
        // the first menu and turns the setting on. In both cases the setting is then saved.
        if(bSuccess){
            if(type == GeofenceManagerResultType.REMOVED){
                this.navigationView.getMenu().clear();
                this.navigationView.inflateMenu(R.menu.activity_timesheet_drawer2);
                this.wrd.wsp.setUseGeoFencing(false);
			}else{
                this.navigationView.getMenu().clear();
                this.navigationView.inflateMenu(R.menu.activity_timesheet_drawer);
				this.wrd.wsp.setUseGeoFencing(true);
			}

            WaypointPreferenceManager.commitDefaultSharedPreferences(this, this.wrd.wsp);
        }
    }
}
