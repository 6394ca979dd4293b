/*
 * Shows monthly reports for the session's runtime data, with a chart tab and a data tab backed by
 * one view pager. The report type is chosen from a toolbar spinner: start/end times, work time or
 * time per client. Loading a month runs two asynchronous requests in a chain. The min/max request
 * finishes in doneMinMax, which starts the time-per-client request, whose callback closes the
 * shared progress dialog. Results are cached in vMme and vTpc, saved across recreation, and handed
 * to whichever pager adapter is current. A floating button menu opens a month picker or the report
 * settings screen.
 */
package ch.melravik.android.waypointng.activities.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.settings.fragments.ReportsPreferenceFragment;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetCustomViewPager;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetEntryFragment;
import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetViewPagerAdapterCallback;
import ch.melravik.android.waypointng.activities.waypoint.WaypointMapFragment;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.MinMaxEntry;
import ch.melravik.android.waypointng.base.data.TimePerClientEntry;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.base.types.REPORT_TYPE;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.date.DatePickerMonthFragmentCallback;
import ch.melravik.android.waypointng.lib.dialog.DateDialogManager;
import ch.melravik.android.waypointng.lib.dialog.DialogManager;
import ch.melravik.android.waypointng.lib.dialog.ProgressDialogManager;
import ch.melravik.android.waypointng.lib.soap.AsyncGetMinMax;
import ch.melravik.android.waypointng.lib.soap.AsyncGetMinMaxCallback;
import ch.melravik.android.waypointng.lib.soap.AsyncGetTimePerClient;
import ch.melravik.android.waypointng.lib.soap.AsyncGetTimePerClientCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Registered as the listener for tab and button clicks, dialog buttons, spinner selection, pager
 * scrolling and both asynchronous requests, so each callback must tell its source apart where it
 * serves several.
 */
public class ReportActivityNG extends BaseActivity implements DialogInterface.OnClickListener,
                                                              View.OnClickListener,
                                                              HeaderClickListener,
                                                              AsyncGetMinMaxCallback,
                                                              DatePickerMonthFragmentCallback,
                                                              AsyncGetTimePerClientCallback,
                                                              TimesheetViewPagerAdapterCallback,
                                                              AdapterView.OnItemClickListener,
                                                              AdapterView.OnItemSelectedListener {
    /**
     * Replaced each time the spinner picks a report type, so cached data has to be pushed into the
     * new instance.
     */
    private ReportsPagerAdapterNG mPagerAdapter;
    private AsyncGetMinMax amm;
    private AsyncGetTimePerClient atpc;
    private ProgressDialog progressDialog;
    private WaypointRuntimeData wrd;
    /**
     * Cache of the last min/max result, set in doneMinMax and reused when switching report types
     * instead of fetching again.
     */
    private ArrayList<MinMaxEntry> vMme = null;
    /**
     * Cache of the last time-per-client result, set in doneTimePerClient.
     */
    private ArrayList<TimePerClientEntry> vTpc = null;
    private EditTimesheetCustomViewPager mViewPager;
    /**
     * Bounds of the month most recently requested; only mFrom is passed on to the time-per-client
     * request.
     */
    private Date mFrom = null;
    private Date mTo = null;
    /**
     * Swallows the first spinner selection callback, which Android delivers when the spinner is
     * first laid out, so that it does not rebuild the adapter set up in onCreate.
     */
    private boolean bInit = true;
    /**
     * Only reassigned from saved state; when it is "Tab2", spinner cases 1 and 2 return to the
     * data page.
     */
    String currentTab = "Tab1";

    private TabHost mTabHost;
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
    private DateDialogManager ddm;
    private AlertDialog dlgMonthPicker;
    /**
     * Month currently shown; every reload goes through reloadDate, which updates it.
     */
    private Date mDate;

    public CoordinatorLayout coordLayout;
    public FloatingActionButton fab;
    public FloatingActionButton fab1;
    public FloatingActionButton fab2;
    public Animation show_fab_1;
    public Animation hide_fab_1;
    public Animation show_fab_2;
    public Animation hide_fab_2;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the fetched lists lets a recreated activity show them again without new network
        // requests.
        outState.putSerializable("wrd", wrd);
        outState.putSerializable("mDate", mDate);
        outState.putSerializable("vMme", vMme);
        outState.putSerializable("vTpc", vTpc);
        // The tag is read back in onCreate to select the same tab again.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_new);
        // Saved state wins over the launching intent, whose extras still hold the values from the
        // original start.
        if(savedInstanceState != null) {
            vTpc = (ArrayList<TimePerClientEntry>) savedInstanceState.getSerializable("vTpc");
            vMme = (ArrayList<MinMaxEntry>) savedInstanceState.getSerializable("vMme");
            wrd = (WaypointRuntimeData) savedInstanceState.getSerializable("wrd");
            mDate = (Date) savedInstanceState.getSerializable("mDate");
        } else {
            wrd = (WaypointRuntimeData) getIntent().getSerializableExtra("wrd");
            mDate = (Date) getIntent().getSerializableExtra("date");
        }
        // Started without "wrd": the runtime data of the session, kept by the application.
        if(wrd == null) wrd = ((WaypointApplication) getApplication()).getWrd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Spinner spinnerNav = (Spinner) toolbar.findViewById(R.id.spinner_nav);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.reports2));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNav.setAdapter(spinnerArrayAdapter);
        spinnerNav.setOnItemSelectedListener(this);
        if(!wrd.wsp.isDarkTheme()) {
            spinnerNav.setPopupBackgroundResource(R.color.white);
        }

        show_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        hide_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);

        show_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        hide_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        coordLayout = (CoordinatorLayout) findViewById(R.id.coordLayout);
        MultiTouchListener touchListener = new MultiTouchListener(this);
        fab.setOnTouchListener(touchListener);
        fab1 = (FloatingActionButton) findViewById(R.id.fab_1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab_2);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);

        // The tab host must exist before the pager, because onClick and pageSelected switch the
        // two together.
        initialiseTabHost(savedInstanceState);
        mViewPager = (EditTimesheetCustomViewPager) findViewById(R.id.viewPager);
        // The first adapter always uses the start/end report for today; the date is corrected once
        // reloadDate runs.
        mPagerAdapter = new ReportsPagerAdapterNG(getSupportFragmentManager(), wrd, this, new Date(), REPORT_TYPE.START_END, this, mViewPager);
        mViewPager.setAdapter(mPagerAdapter);

        final CoordinatorLayout frame = (CoordinatorLayout) findViewById(R.id.coordLayout);
        ViewTreeObserver vto = frame.getViewTreeObserver();
        // Loading is deferred until the layout has been measured, so the adapter's fragments have
        // views to draw into.
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout ()
            {
                // Removed at once so the listener runs only on the first layout pass and not on
                // every later one.
                frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // After recreation the cached lists are passed on directly and no request is made.
                if(savedInstanceState != null) {
                    mPagerAdapter.setMinMaxData(vMme);
                    mPagerAdapter.setTimePerClientData(vTpc);
                }
                else {
                    // The caller's date (the day the timesheet shows), else the current month.
                    reloadDate(mDate != null ? mDate : Calendar.getInstance().getTime());
                }
            }
        });
        // The tab is restored here; the pager page is not moved by this call.
        if(savedInstanceState != null) {
            currentTab = savedInstanceState.getString("tab");
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    /**
     * Computes the first and last day of the month containing date and loads that range.
     */
    private void reloadDate(Date date) {
        mDate = date;
        mPagerAdapter.setDate(date);

        // Time-of-day fields stay those of the given date or of the current time; only the day and
        // month fields are changed.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        Date start = c.getTime();
        // For a day in a 30-day month, start is day 1, rolling advances the month by one, the day
        // is set to 1, and rolling DAY_OF_YEAR back one gives day 30 of the original month.
        c.roll(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.roll(Calendar.DAY_OF_YEAR, -1);
        Date end = c.getTime();

        startReload(start, end);
    }

    /**
     * Starts the request chain: the min/max result comes back in doneMinMax, which then starts the
     * time-per-client request.
     */
    private void startReload(Date from, Date to) {
        mFrom = from;
        mTo = to;
        // The dialog is kept in a field because the final callback or either exception callback
        // must cancel it.
        progressDialog = ProgressDialogManager.show(this, getString(R.string.msg_wait_refreshing));
        amm = new AsyncGetMinMax(this, this, wrd, from, to);
        amm.execute();
    }


    /**
     * Initialise the chart and data tabs
     * @param args
     */
    private void initialiseTabHost(Bundle args) {
        // Builds two tabs whose content comes from TabFactory; the class recorded in each TabInfo
        // is stored in mapTabInfo together with its tag.
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TabInfo tabInfo;
        TabHost.TabSpec spec;

        spec = mTabHost.newTabSpec("Tab1").setIndicator(getString(R.string.lbl_chart));
        tabInfo = new TabInfo("Tab1",
                EditTimesheetEntryFragment.class, args);
        ReportActivityNG.AddTab(this, mTabHost, spec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        spec = mTabHost.newTabSpec("Tab2").setIndicator(getString(R.string.lbl_data));
        tabInfo = new TabInfo("Tab2",
                WaypointMapFragment.class, args);
        ReportActivityNG.AddTab(this, mTabHost, spec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);

        // Tab clicks are routed to onClick so the view pager follows the tab that was tapped.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(this);
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(this);
    }

    public void runThis(View v) {
        int i = -1;
        int j=i/-1;
    }

    /**
     * @param activity
     * @param tabHost
     * @param tabSpec
     * @param tabInfo
     */
    private static void AddTab(ReportActivityNG activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(new TabFactory(activity));
        // setContent must be called before addTab, since the tab host needs content for each spec
        // it adds.
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks move the pager with animation and then select the tab, so both show the same
        // page.
        if(v==mTabHost.getTabWidget().getChildAt(0)) {
            mViewPager.setCurrentItem(0, true);
            mTabHost.setCurrentTab(0);
        } else if (v==mTabHost.getTabWidget().getChildAt(1)){
            mViewPager.setCurrentItem(1, true);
            mTabHost.setCurrentTab(1);
        } else if (v == fab) {
            showMenuFabs(!menuShowing);
            menuShowing = !menuShowing;
        } else if (v == fab1) {
            showMenuFabs(false);
            menuShowing = false;
            showMonthPicker();
        } else if (v == fab2) {
            showMenuFabs(false);
            menuShowing = false;
            Intent intent = new Intent(this, WaypointSettingsActivityNG.class);
            intent.putExtra("wrd", wrd);
            ((WaypointApplication) getApplication()).setWrd(wrd);
            ((WaypointApplication) getApplication()).settingsStartedFrom = SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_REPORTS;
            intent.putExtra("startedFrom", SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_REPORTS.ordinal());
            // This extra names the preference fragment to open directly, so the settings screen
            // starts at the report preferences.
            intent.putExtra(":android:show_fragment", ReportsPreferenceFragment.class.getName());
            // The same request code is checked in onActivityResult.
            startActivityForResult(intent, Constants.WP_ACTIVITY_REPORT_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Preferences are reread whatever the result code, and the current adapter gets the
        // updated runtime data.
        if(requestCode == Constants.WP_ACTIVITY_REPORT_SETTINGS) {
            wrd.wsp = WaypointPreferenceManager.getDefaultSharedPreferences(this);
            mPagerAdapter.setWrd(wrd);
        }
    }

    /**
     * Plays the show or hide animation on both menu buttons and sets their clickability to match,
     * so hidden buttons ignore taps.
     */
    public void showMenuFabs(boolean bShow) {
        if(bShow) {
            fab1.startAnimation(show_fab_1);
            fab1.setClickable(true);
            fab2.startAnimation(show_fab_2);
            fab2.setClickable(true);
        } else {
            fab1.startAnimation(hide_fab_1);
            fab1.setClickable(false);
            fab2.startAnimation(hide_fab_2);
            fab2.setClickable(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's home icon closes the activity without setting a result.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    boolean menuShowing = false;


    /**
     * Scrolling the pager down selects the chart tab; any other direction selects the data tab.
     */
    @Override
    public void pageSelected(TIMESHEET_SCROLL_DIRECTION d, int from) {
        if(d == TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN) {
            mTabHost.setCurrentTab(0);
        } else {
            mTabHost.setCurrentTab(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each report type builds a new adapter with the current month, reuses cached data where
     * present and otherwise reloads the month.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(bInit) {
            bInit = false;
        } else {
            // A selection can arrive before any date is set; today's date is then used.
            if(mDate == null) {
                mDate = new Date();
            }
            switch(position) {
                case 0:
                    mTabHost.setCurrentTab(0);
                    mPagerAdapter = new ReportsPagerAdapterNG(getSupportFragmentManager(), wrd, this, mDate, REPORT_TYPE.START_END, this, mViewPager);
                    mViewPager.setAdapter(mPagerAdapter);
                    if(vMme != null) {
                        mPagerAdapter.setMinMaxData(vMme);
                    } else {
                        // Without cached min/max data, both requests run again for mDate.
                        reloadDate(mDate);
                    }

                    mPagerAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mTabHost.setCurrentTab(0);
                    mPagerAdapter = new ReportsPagerAdapterNG(getSupportFragmentManager(), wrd, this, mDate, REPORT_TYPE.WORKTIME, this, mViewPager);
                    mViewPager.setAdapter(mPagerAdapter);
                    if(vMme != null) {
                        mPagerAdapter.setMinMaxData(vMme);
                    } else {
                        reloadDate(mDate);
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    // Returns to the data page if the saved tab was the data tab.
                    if(currentTab.equals("Tab2")) {
                        mTabHost.setCurrentTabByTag(currentTab);
                        mViewPager.setCurrentItem(1, true);
                    }
                    break;
                // The client ratio report depends on the time-per-client list, so its cache is
                // checked instead of the min/max one.
                case 2:
                    mTabHost.setCurrentTab(0);
                    mPagerAdapter = new ReportsPagerAdapterNG(getSupportFragmentManager(), wrd, this, mDate, REPORT_TYPE.CLIENT_RATIO, this, mViewPager);

                    if(vTpc != null) {
                        mPagerAdapter.setTimePerClientData(vTpc);
                    } else {
                        reloadDate(mDate);
                    }
                    mViewPager.setAdapter(mPagerAdapter);

                    mPagerAdapter.notifyDataSetChanged();
                    if(currentTab.equals("Tab2")) {
                        mTabHost.setCurrentTabByTag(currentTab);
                        mViewPager.setCurrentItem(1, true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the positive button of the month picker triggers a reload; other dialogs and buttons
     * are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialog == dlgMonthPicker && which == DialogInterface.BUTTON_POSITIVE) {
            reloadDate(ddm.getDate());
        }
    }

    /**
     * The manager is created once and reused; it keeps the picked date, which onClick reads
     * through getDate.
     */
    private void showMonthPicker() {
        if(ddm == null) {
            ddm = new DateDialogManager();
        }
        // Opens on the month being shown, so the picker starts from the current report.
        dlgMonthPicker = ddm.showMonthPickerDialog(this, this, mDate);
    }

    @Override
    public void onHeaderClick() {
        showMonthPicker();
    }

    /**
     * Sends the chosen date string back to the caller as "reloadDate" with RESULT_OK and closes
     * the report.
     */
    @Override
    public void onItemClick(String sDate) {
        Intent mIntent = new Intent();
        mIntent.putExtra("reloadDate", sDate);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void doneMinMax() {
        // Stores the result for later type switches before the next request runs.
        vMme = amm.vTse;
        mPagerAdapter.setMinMaxData(vMme);

        // Runs second so the progress dialog stays open until both results have arrived.
        atpc = new AsyncGetTimePerClient(this, this, wrd, mFrom);
        atpc.execute();
    }

    /**
     * The chain stops here: no time-per-client request is made, and the dialog is closed before
     * the error is shown.
     */
    @Override
    public void onExceptionMinMax(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(this, ex);
    }

    /**
     * The picker gives months starting at 1 while Calendar starts at 0, so month 3 becomes index
     * 2; the day is set to 1 and reloadDate computes the month's range.
     */
    @Override
    public void onDateSet(int year, int monthOfYear) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        Date date = c.getTime();
        reloadDate(date);
    }

    /**
     * Last step of the chain, so it alone closes the progress dialog on success.
     */
    @Override
    public void doneTimePerClient() {
        vTpc = atpc.vTse;
        mPagerAdapter.setTimePerClientData(vTpc);
        progressDialog.cancel();
    }

    /**
     * A failure here keeps the min/max data already passed to the adapter and only closes the
     * dialog and reports the error.
     */
    @Override
    public void onExceptionTimePerClient(Exception ex) {
        progressDialog.cancel();
        DialogManager.showDialogException(this, ex);
    }
}
