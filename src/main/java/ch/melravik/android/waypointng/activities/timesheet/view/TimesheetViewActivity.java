/*
 * Shows a scrollable timesheet of six consecutive days, one TimesheetFragment per day in a
 * six-slot infinite pager, under a three-tab strip that steps back a day, opens a date picker, or
 * steps forward a day. The window's dates, their SQL-format strings and a cached entry list per
 * day live in a TimesheetHelper. Each fetch goes through AsyncGetTimesheet for a date range and
 * ends in done(). done() hands the entries to reloadVTse, which sorts them by work date, shifts
 * the cache with the scroll direction and pushes one list to each fragment by slot. Single-day
 * moves are counted in nPos, and only the second move in one direction fetches the newly exposed
 * days. The flags bNoPageSelectedMsgProc and bRecreate suppress page-selection handling during
 * programmatic scrolls and after recreation.
 */
package ch.melravik.android.waypointng.activities.timesheet.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.about.AboutActivity;
import ch.melravik.android.waypointng.activities.quickview.QuickviewActivity;
import ch.melravik.android.waypointng.activities.reports.ReportActivityNG;
import ch.melravik.android.waypointng.activities.settings.WaypointSettingsActivityNG;
import ch.melravik.android.waypointng.activities.timesheet.edit.EditTimesheetActivity;
import ch.melravik.android.waypointng.activities.waypoint.WaypointListActivity;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.data.TimesheetEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.gui.BaseActivity;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.base.types.TIMESHEET_SCROLL_DIRECTION;
import ch.melravik.android.waypointng.base.web.WebManager;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfinitePagerAdapter;
import ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfiniteViewPager;
import ch.melravik.android.waypointng.lib.ThemeManager;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the callback for its pager adapter, fragments, date picker, navigation
 * drawer, dialogs, login manager and both async SOAP tasks, so all their results funnel into the
 * methods of this activity.
 */
public class TimesheetViewActivity extends BaseActivity
        implements View.OnClickListener,
                DatePickerFragmentCallback,
                TimesheetPagerAdapterCallback,
                AsyncGetTimesheetCallback,
                TimesheetViewPagerAdapterCallback,
                NavigationView.OnNavigationItemSelectedListener,
                LoginManagerCallback,
                DialogInterface.OnClickListener,
                TimesheetAdapterCallback,
                TimesheetCallback,
                AsyncDeleteTimesheetCallback {

    /**
     * Shared by fetch, delete and logout; the field holds whichever dialog was shown last, and
     * that is the one the callbacks cancel.
     */
    private ProgressDialog progressDialog;

    /**
     * Its bScrollEnabled flag is switched back on when a fetch finishes or fails, or when a move
     * needs no fetch.
     */
    private TimesheetPagerAdapter mPagerAdapter;
    /**
     * Slot positions come from getVirtualItem(), which the methods below treat as 0 to 5 and map
     * to fragments in setupViewPager order.
     */
    private InfiniteViewPager mViewPager;

    private AsyncDeleteTimesheet adts;
    /**
     * done() ignores results while this is null, so it must be set before the fetch starts.
     */
    private AsyncGetTimesheet al;
    /**
     * Holds the six window dates, their SQL date strings, the cached entry list per day and the
     * last requested range; it is serialized across recreation.
     */
    private TimesheetHelper timesheetHelper;

    private FloatingActionButton fab;

    /**
     * The three dialogs are compared by reference in onClick(DialogInterface) to know which
     * question was answered.
     */
    private AlertDialog dlgSendEmail;
    private AlertDialog dlgLogout;
    private AlertDialog dlgDelete;

    /**
     * Its three tab views are used as buttons wired to onClick(View), not for switching content.
     */
    private TabHost mTabHost;
    private int nCurrentItem = 0;
    protected HashMap<String, TabInfo> mapTabInfo = new HashMap();
    /**
     * One-shot guard: while true, pageSelected ignores the next selection and clears the flag, so
     * programmatic scrolls are not counted as user moves.
     */
    protected boolean bNoPageSelectedMsgProc = false;
    /**
     * True from the start of a fetch until done() or onException(), so tab, button and header
     * clicks are ignored meanwhile.
     */
    protected boolean bDisableClick = false;
    /**
     * Net single-day moves since the last completed fetch; at -2 or +2 the newly exposed days are
     * fetched, and done() sets it back to 0.
     */
    protected int nPos = 0;
    /**
     * Last move direction; reloadVTse uses it to shift the cached day lists, and UNDEFINED means
     * no shift.
     */
    protected TIMESHEET_SCROLL_DIRECTION mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;

    /**
     * Last fetched entries, kept so the options menu can redistribute them without a new request
     * and so they survive recreation.
     */
    private ArrayList<TimesheetEntry> vTse = new ArrayList<>();

    /**
     * Fragments in slot order 0 to 5, which are days -3 to +2 around the current date while slot 3
     * is shown.
     */
    private TimesheetFragment fragYest3 = new TimesheetFragment();
    private TimesheetFragment fragYest2 = new TimesheetFragment();
    private TimesheetFragment fragYest = new TimesheetFragment();

    private TimesheetFragment fragToday = new TimesheetFragment();

    private TimesheetFragment fragTomor = new TimesheetFragment();
    private TimesheetFragment fragTomor2 = new TimesheetFragment();

    /**
     * Captures only the first date given to setCurrentDate and is never overwritten afterwards.
     */
    private Date dateInternal = null;
    boolean initialState = true;
    /**
     * Set just before recreate() when the new settings screen returns; tabDateUp, tabDateDown and
     * pageSelected clear it and skip their work once.
     */
    boolean bRecreate = false;
    /**
     * Selection remembered between the delete menu item and the confirmation dialog; -1 means
     * nothing was chosen.
     */
    int pos2Delete = -1;

    /**
     * Restores state from the bundle or reads the runtime data from the intent, then builds
     * toolbar, drawer, pager and tabs, and starts the first fetch after layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet);
        if(savedInstanceState != null) {
            nPos = savedInstanceState.getInt("nPos");
            wrd = (WaypointRuntimeData) savedInstanceState.getSerializable("wrd");
            vTse = (ArrayList<TimesheetEntry>) savedInstanceState.getSerializable("vTse");
            mDirection = (TIMESHEET_SCROLL_DIRECTION) savedInstanceState.getSerializable("mDirection");
            bNoPageSelectedMsgProc = savedInstanceState.getBoolean("bNoPageSelectedMsgProc");
            bRecreate = savedInstanceState.getBoolean("bRecreate");
            // Must be restored before the fragments below, which take their dates from it.
            timesheetHelper = (TimesheetHelper) savedInstanceState.getSerializable("timesheetHelper");
            // UI update is off because the tab host and pager do not exist yet, and setPageTitles
            // would read mViewPager.
            setCurrentDate(timesheetHelper.dtToday, false);
        } else {
            wrd = (WaypointRuntimeData) this.getIntent().getSerializableExtra("wrd");
            mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;
            timesheetHelper = new TimesheetHelper();
            setCurrentDate(Calendar.getInstance().getTime(), false);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //FloatingActionButton
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // Only the fancy colour intensity tints the button with the theme's primary colour.
        if(this.wrd.wsp.getColorIntensity().equals(getString(R.string.lbl_colorintensity_fancy))) {
            fab.setBackgroundTintList(
                    ColorStateList.valueOf(ThemeManager.getPrimaryColorForTheme(
                            this, wrd))
            );
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(
                ResourcesCompat.getDrawable(getResources(), R.drawable.waypoint_32_w, null)
        );
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        LinearLayout llHeadBg = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.llHeadBg);
        llHeadBg.setBackgroundResource(ThemeManager.getNavBarForTheme(this, wrd));
        // The header is not a tab or the button, so a click on it reaches the last branch of
        // onClick(View), which offers to send an email.
        llHeadBg.setOnClickListener(this);
        //Pager & Fragments
        if(savedInstanceState != null) {
            // Reuses a fragment the manager kept and re-supplies this activity as callback plus
            // the day's date with setParams; a fragment that was not saved is created fresh.
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragToday") != null) {
                fragToday = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragToday");
                fragToday.setParams(this, this, timesheetHelper.dtToday, wrd);
            } else {
                fragToday = TimesheetFragment.newInstance(this, this, timesheetHelper.dtToday, wrd);
            }
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragTomor") != null) {
                fragTomor = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragTomor");
                fragTomor.setParams(this, this, timesheetHelper.dtTo, wrd);
            } else {
                fragTomor = TimesheetFragment.newInstance(this, this, timesheetHelper.dtTo, wrd);
            }
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragTomor2") != null) {
                fragTomor2 = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragTomor2");
                fragTomor2.setParams(this, this, timesheetHelper.dtTo2, wrd);
            } else {
                fragTomor2 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtTo2, wrd);
            }
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragYest") != null) {
                fragYest = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragYest");
                fragYest.setParams(this, this, timesheetHelper.dtYest, wrd);
            } else {
                fragYest = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest, wrd);
            }
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragYest2") != null) {
                fragYest2 = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragYest2");
                fragYest2.setParams(this, this, timesheetHelper.dtYest2, wrd);
            } else {
                fragYest2 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest2, wrd);
            }
            if (getSupportFragmentManager().getFragment(savedInstanceState, "fragYest3") != null) {
                fragYest3 = (TimesheetFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragYest3");
                fragYest3.setParams(this, this, timesheetHelper.dtYest3, wrd);
            } else {
                fragYest3 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest3, wrd);
            }
        } else {
            fragYest3 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest3, wrd);
            fragYest2 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest2, wrd);
            fragYest = TimesheetFragment.newInstance(this, this, timesheetHelper.dtYest, wrd);
            fragToday = TimesheetFragment.newInstance(this, this, timesheetHelper.dtToday, wrd);
            fragTomor = TimesheetFragment.newInstance(this, this, timesheetHelper.dtTo, wrd);
            fragTomor2 = TimesheetFragment.newInstance(this, this, timesheetHelper.dtTo2, wrd);
        }
        // Must run after all six fragments exist, since it builds the adapter's list from these
        // fields.
        setupViewPager();

        // Needs the helper's date strings, set above, for the tab labels.
        initialiseTabHost(savedInstanceState);
        final DrawerLayout frame = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ViewTreeObserver vto = frame.getViewTreeObserver();
        // The listener removes itself on first layout, so the full six-day fetch runs once per
        // onCreate, after the views are laid out.
        vto.addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() { frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TimesheetViewActivity.this.reloadTimesheet(); }
            }
        );
        if(savedInstanceState != null) {
            if (mPagerAdapter != null) {
                // After restoration, scrolling is unlocked right away instead of waiting for the
                // first fetch to finish.
                mPagerAdapter.bScrollEnabled = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPagerAdapter != null) {
            // Makes the pager refresh its pages when this screen comes back to the foreground.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    public WaypointRuntimeData getWrd() {
        return this.wrd;
    }

    /**
     * The position is only checked against -1; which entry comes back is decided by the fragment
     * in the current slot through its own getTse(). Returns null for -1 or for a virtual item
     * outside 0 to 5.
     */
    public TimesheetEntry getTse(int position) {
        TimesheetEntry tse = null;
        if(position != -1) {
            switch (mViewPager.getVirtualItem()) {
                case 0:
                    tse = fragYest3.getTse();
                    break;
                case 1:
                    tse = fragYest2.getTse();
                    break;
                case 2:
                    tse = fragYest.getTse();
                    break;
                case 3:
                    tse = fragToday.getTse();
                    break;
                case 4:
                    tse = fragTomor.getTse();
                    break;
                case 5:
                    tse = fragTomor2.getTse();
                    break;
                default:
                    break;
            }
        }
        return tse;
    }

    /**
     * List order fixes slot indices: slot k holds the fragment that reloadVTse and setPageTitles
     * address by that index. Wrapping in InfinitePagerAdapter lets the pager cycle through the six
     * slots in both directions.
     */
    public void setupViewPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(fragYest3);
        fragments.add(fragYest2);
        fragments.add(fragYest);
        fragments.add(fragToday);
        fragments.add(fragTomor);
        fragments.add(fragTomor2);
        mViewPager = (InfiniteViewPager) findViewById(R.id.pager);
        mPagerAdapter = new TimesheetPagerAdapter(
                super.getSupportFragmentManager(),
                fragments, mViewPager,
                this);
        PagerAdapter wrappedAdapter = new InfinitePagerAdapter(mPagerAdapter);
        mViewPager.setAdapter(wrappedAdapter);
        nCurrentItem = 3;
        // Starting at slot 3 shows fragToday; the flag stops pageSelected from counting this
        // initial selection as a move.
        bNoPageSelectedMsgProc = true;     //Initial one
        mViewPager.setCurrentItem(nCurrentItem);
        bNoPageSelectedMsgProc = false;
    }

    @Override
    public void headerSelected() {
        // Posting runs the picker on a later turn of the main looper; the picker opens on the
        // current date and answers in dateSelected.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DateDialogManager.showDateSelectorFragment(
                        TimesheetViewActivity.this,
                        getSupportFragmentManager(),
                        TimesheetViewActivity.this,
                        TimesheetViewActivity.this.timesheetHelper.dtToday);
            }
        });
    }

    @Override
    public void itemEdit(final int itemId) {
    }

    /**
     * Asks the fragment in the current slot for its selected position; -1 when the virtual item is
     * outside 0 to 5, otherwise whatever the fragment reports.
     */
    public int getCurrentSelPos() {
        int i = -1;
        switch(mViewPager.getVirtualItem()) {
            case 0:
                i = fragYest3.getPosition();
                break;
            case 1:
                i = fragYest2.getPosition();
                break;
            case 2:
                i = fragYest.getPosition();
                break;
            case 3:
                i = fragToday.getPosition();
                break;
            case 4:
                i = fragTomor.getPosition();
                break;
            case 5:
                i = fragTomor2.getPosition();
                break;
            default:
                break;
        }
        return i;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled;
        // Items are matched by their displayed title, so these string resources must equal the
        // context menu labels.
        if (item.getTitle().equals(getString(R.string.lbl_new)))    //New Item
        {
            startEditTimesheetEntryActivity(-1);
            handled = true;
        } else if (item.getTitle().equals(getString(R.string.lbl_edit)))    //Edit item
        {
            int i = getCurrentSelPos();
            if(i > -1) {
                // A selected position of 0 becomes -1 here, which startEditTimesheetEntryActivity
                // treats as a new entry; any other value only passes the -1 check in getTse.
                startEditTimesheetEntryActivity(i - 1);
            }
            handled = true;
        } else if (item.getTitle().equals(getString(R.string.lbl_delete))) {
            int i = getCurrentSelPos();
            // Deletion waits for the Yes answer, handled in onClick(DialogInterface).
            pos2Delete = i;
            dlgDelete = DialogManager.showYesNoDialog(this,
                    getString(R.string.msg_delete),
                    getString(R.string.msg_do_you_want_delete_tse),
                    wrd.wsp.isDarkTheme() ? R.drawable.delete_24_w : R.drawable.delete_24, this);
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        if(bDisableClick == false) {
            if (v == mTabHost.getTabWidget().getChildAt(0)) {
                // The flag marks the scroll as programmatic for pageSelected, and tabDateDown is
                // then called directly here instead.
                bNoPageSelectedMsgProc = true;
                mViewPager.scrollDown(true);
                bNoPageSelectedMsgProc = false;
                tabDateDown();
                //Update Header
                int nTmp = mViewPager.getVirtualItem();
                nTmp -= 3;
                if (nTmp < 0) {
                    nTmp += mPagerAdapter.getCount();
                }
                ((TimesheetFragment) (mPagerAdapter.getItem(nTmp))).setHeaderText(new Date(timesheetHelper.dtYest3.getTime()));
            } else if (v == mTabHost.getTabWidget().getChildAt(1)) {
                headerSelected();
            } else if (v == mTabHost.getTabWidget().getChildAt(2)) {
                bNoPageSelectedMsgProc = true;
                mViewPager.scrollUp(true);
                bNoPageSelectedMsgProc = false;
                tabDateUp();
                //Update Header
                int nTmp = mViewPager.getVirtualItem();
                nTmp += 2;
                if (nTmp >= mPagerAdapter.getCount()) {
                    nTmp -= mPagerAdapter.getCount();
                }
                ((TimesheetFragment) (mPagerAdapter.getItem(nTmp))).setHeaderText(new Date(timesheetHelper.dtTo2.getTime()));
            } else if (v == fab) {
                startEditTimesheetEntryActivity(-1);
            } else {
                dlgSendEmail = DialogManager.showYesNoDialog(this,
                        getString(R.string.lbl_send_email),
                        getString(R.string.msg_do_you_want_to_send_email),
                        wrd.wsp.isDarkTheme() ? R.drawable.mail_24_w : R.drawable.mail_24, this);
            }
        }
    }

    /**
     * -1 opens the editor empty for a new entry; the current day goes along as default date. The
     * result arrives in onActivityResult under WP_ACTIVITY_TIMESHEET_EDIT.
     */
    public void startEditTimesheetEntryActivity(int position) {
        TimesheetEntry tse = null;
        if(position != -1) {
            tse = getTse(position);
        }
        Intent intent = new Intent(this, EditTimesheetActivity.class);
        intent.putExtra("wrd", wrd);
        intent.putExtra("tse", tse);
        intent.putExtra("date", timesheetHelper.dtToday);
        startActivityForResult(intent, Constants.WP_ACTIVITY_TIMESHEET_EDIT);
    }

    /**
     * Tabs are labelled with yesterday, the current day and tomorrow from the helper's SQL date
     * strings. The middle tab is selected, and click listeners on the three tab views make them
     * act as back, date picker and forward buttons in onClick(View).
     */
    private void initialiseTabHost(Bundle args) {
        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        TabHost.TabSpec spec;
        TabInfo tabInfo;
        try {
            spec = mTabHost.newTabSpec("Tab1").
                    setIndicator(
                        DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateYest)));
            tabInfo = new TabInfo("Tab1", TimesheetViewActivity.class, args);
            AddTab(this, mTabHost, spec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);
            spec = mTabHost.newTabSpec("Tab2").
                    setIndicator(
                        DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDate)));
            tabInfo = new TabInfo("Tab2", TimesheetViewActivity.class, args);
            AddTab(this, mTabHost, spec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);
            spec = mTabHost.newTabSpec("Tab3").
                    setIndicator(
                        DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateTo)));
            tabInfo = new TabInfo("Tab3", TimesheetViewActivity.class, args);
            AddTab(this, mTabHost, spec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);
            mTabHost.setCurrentTab(1);
            mTabHost.getTabWidget().getChildAt(0).setOnClickListener(this);
            mTabHost.getTabWidget().getChildAt(1).setOnClickListener(this);
            mTabHost.getTabWidget().getChildAt(2).setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    private static void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Each tab gets its content from a TabFactory before it is added to the host.
        tabSpec.setContent(new TabFactory(context));
        tabHost.addTab(tabSpec);
    }

    public void setCurrentDate(Date date) {
        setCurrentDate(date, true);
    }

    /**
     * Moves the helper's window to the given date; tabs and page headers are refreshed only when
     * updateUI is true, which requires the tab host and pager to exist.
     */
    public void setCurrentDate(Date date, boolean updateUI) {
        if(dateInternal == null) {
            dateInternal = date;
        }
        timesheetHelper.setCurrentDate(date);
        if(updateUI) {
            updateDateUI();
        }
    }

    public void updateDateUI() {
        setTabTitles();
        setPageTitles();
    }

    /**
     * Writes a date into every TextView child of each tab: index 0 gets yesterday, 1 the current
     * day, any other index tomorrow. A date that fails to parse leaves that label unchanged, and
     * nothing happens before the tab host exists.
     */
    public void setTabTitles() {
        if(mTabHost != null) {
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                ViewGroup v = (ViewGroup) mTabHost.getTabWidget().getChildAt(i);
                for (int j = 0; j < v.getChildCount(); j++) {
                    View v2 = v.getChildAt(j);
                    boolean isTextView = (v2 instanceof TextView);
                    try {
                        if (isTextView) {
                            if (i == 0) {
                                ((TextView) v2).
                                        setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateYest)));
                            } else if (i == 1) {
                                ((TextView) v2).
                                        setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDate)));
                            } else {
                                ((TextView) v2).
                                        setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateTo)));
                            }
                        }
                    } catch (ParseException e) {

                    }
                }
            }
        }
    }

    /**
     * Maps offsets -3 to +2 around the current slot onto slots 0 to 5 modulo six and sets each
     * fragment's header to the matching helper date. Example: current slot 1 gives slot 4 for
     * dtYest3, 5 for dtYest2, 0 for dtYest, 1 for dtToday, 2 for dtTo and 3 for dtTo2.
     */
    public void setPageTitles() {
        int nCurr, nYest3, nYest2, nYest, nTo, nTo2;
        int nPageCount = 6;
        nCurr = mViewPager.getVirtualItem();
        nYest3 = nCurr - 3;
        if (nYest3 < 0) {
            nYest3 += nPageCount;
        }
        nYest2 = nCurr - 2;
        if (nYest2 < 0) {
            nYest2 += nPageCount;
        }
        nYest = nCurr - 1;
        if (nYest < 0) {
            nYest += nPageCount;
        }
        nTo = nCurr + 1;
        if (nTo >= nPageCount) {
            nTo -= nPageCount;
        }
        nTo2 = nCurr + 2;
        if (nTo2 >= nPageCount) {
            nTo2 -= nPageCount;
        }
        ((TimesheetFragment) mPagerAdapter.getItem(nYest3)).
                setHeaderText(new Date(timesheetHelper.dtYest3.getTime()));
        ((TimesheetFragment) mPagerAdapter.getItem(nYest2)).
                setHeaderText(new Date(timesheetHelper.dtYest2.getTime()));
        ((TimesheetFragment) mPagerAdapter.getItem(nYest)).
                setHeaderText(new Date(timesheetHelper.dtYest.getTime()));
        ((TimesheetFragment) mPagerAdapter.getItem(nCurr)).
                setHeaderText(new Date(timesheetHelper.dtToday.getTime()));
        ((TimesheetFragment) mPagerAdapter.getItem(nTo)).
                setHeaderText(new Date(timesheetHelper.dtTo.getTime()));
        ((TimesheetFragment) mPagerAdapter.getItem(nTo2)).
                setHeaderText(new Date(timesheetHelper.dtTo2.getTime()));
    }

    @Override
    public void dateSelected(Date date) {
        setCurrentDate(date);
        mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;
        reloadTimesheet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void pageSelected(TIMESHEET_SCROLL_DIRECTION direction, int from) {
        if (bNoPageSelectedMsgProc == false) {
            if (from == 1 && bRecreate == true) {
                bRecreate = false;
            }
            if (bRecreate == false) {
                mDirection = direction;
                if (direction == TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP) {
                    //Update Header
                    tabDateUp();
                    mViewPager.inc();
                    // Example: if the item is 4 after inc(), 4+2=6 wraps to slot 0.
                    int nTmp = mViewPager.getVirtualItem();
                    nTmp += 2;
                    if (nTmp >= mPagerAdapter.getCount()) {
                        nTmp -= mPagerAdapter.getCount();
                    }
                    ((TimesheetFragment) (mPagerAdapter.getItem(nTmp))).setHeaderText(new Date(timesheetHelper.dtTo2.getTime()));
                } else if (direction == TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN) {
                    //Update Header
                    tabDateDown();
                    // Example: if the item is 2 after dec(), 2-3=-1 wraps to slot 5, which is
                    // labelled with the new dtYest3.
                    mViewPager.dec();
                    int nTmp = mViewPager.getVirtualItem();
                    nTmp -= 3;
                    if (nTmp < 0) {
                        nTmp += mPagerAdapter.getCount();
                    }
                    ((TimesheetFragment) (mPagerAdapter.getItem(nTmp))).setHeaderText(new Date(timesheetHelper.dtYest3.getTime()));
                }
            } else {
                bRecreate = false;
                mPagerAdapter.bScrollEnabled = true;
            }
        } else
            bNoPageSelectedMsgProc = false;
    }

    /**
     * Sets the helper's current date to its dtYest and relabels the tabs. The first step back only
     * unlocks scrolling; the second step (nPos -2) fetches from the new dtYest3 to dtYest. While
     * bRecreate is set, the call only clears that flag.
     */
    public void tabDateDown() {
        if (bRecreate == false) {
            nPos--;
            timesheetHelper.setCurrentDate(timesheetHelper.dtYest);
            setTabTitles();
            mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN;
            if (nPos < -1) {
                if (initialState) {
                    initialState = false;
                }
                reloadTimesheet(timesheetHelper.dtYest3, timesheetHelper.dtYest);
            } else {
                mPagerAdapter.bScrollEnabled = true;
            }
        } else {
            bRecreate = false;
        }
    }

    /**
     * Mirror of tabDateDown: the second step forward (nPos +2) fetches from the new dtTo to dtTo2,
     * the two days reloadVTse does not fill by shifting.
     */
    public void tabDateUp() {
        if (bRecreate == false) {
            nPos++;
            timesheetHelper.setCurrentDate(timesheetHelper.dtTo);
            setTabTitles();
            mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP;
            if (nPos > 1) {
                if (initialState) {
                    initialState = false;
                }
                reloadTimesheet(timesheetHelper.dtTo, timesheetHelper.dtTo2);
            } else {
                mPagerAdapter.bScrollEnabled = true;
            }
        } else {
            bRecreate = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mDirection = TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED;
        reloadVTse(vTse);
        return true;
    }

    /**
     * Whole window: from dtYest3, with a null end standing for dtTo2.
     */
    public void reloadTimesheet() {
        reloadTimesheet(null);
    }

    public void reloadTimesheet(Date dateTo) {
        // Marks a full reload and always starts the range at dtYest3.
        initialState = true;
        reloadTimesheet(timesheetHelper.dtYest3, dateTo);
    }

    /**
     * Locks clicks, shows progress, records the requested range for the in-range checks in
     * reloadVTse and starts the async fetch, which reports to done() or onException(). A null
     * dateTo means dtTo2.
     */
    public void reloadTimesheet(Date dateFrom, Date dateTo) {
        bDisableClick = true;
        progressDialog = ProgressDialogManager.show(this, getString(R.string.msg_wait_refreshing));
        Date to = timesheetHelper.dtTo2;
        if(dateTo != null) {
            to = dateTo;
        }
        timesheetHelper.dReqFrom = dateFrom;
        timesheetHelper.dReqTo = to;
        al = new AsyncGetTimesheet(this, this, wrd, dateFrom, to);
        al.execute();
    }

    /**
     * Stores what onCreate reads back. During a settings-driven recreation the direction is saved
     * as UNDEFINED so no shift is replayed, and fragments are saved only when added, as
     * putFragment needs the fragment to belong to this manager.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("nPos", nPos);
        outState.putSerializable("wrd", this.wrd);
        outState.putSerializable("vTse", vTse);
        outState.putSerializable("mDirection", bRecreate == true ? TIMESHEET_SCROLL_DIRECTION.DIRECTION_UNDEFINED : mDirection);
        outState.putBoolean("bNoPageSelectedMsgProc", bNoPageSelectedMsgProc);
        outState.putBoolean("bRecreate", bRecreate);
        outState.putSerializable("timesheetHelper", timesheetHelper);
        if (fragToday != null) {
            if (fragToday.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragToday", fragToday);
                getSupportFragmentManager().saveFragmentInstanceState(fragToday);
            }
        }
        if (fragTomor != null) {
            if (fragTomor.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragTomor", fragTomor);
                getSupportFragmentManager().saveFragmentInstanceState(fragTomor);
            }
        }
        if (fragTomor2 != null) {
            if (fragTomor2.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragTomor2", fragTomor2);
                getSupportFragmentManager().saveFragmentInstanceState(fragTomor2);
            }
        }
        if (fragYest != null) {
            if (fragYest.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragYest", fragYest);
                getSupportFragmentManager().saveFragmentInstanceState(fragYest);
            }
        }
        if (fragYest2 != null) {
            if (fragYest2.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragYest2", fragYest2);
                getSupportFragmentManager().saveFragmentInstanceState(fragYest2);
            }
        }
        if (fragYest3 != null) {
            if (fragYest3.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "fragYest3", fragYest3);
                getSupportFragmentManager().saveFragmentInstanceState(fragYest3);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Turns a fetched list into per-fragment lists: entries are bucketed by work date into the six
     * window days, the cached lists are shifted to follow the moved window, each cached list whose
     * day lies in the requested range is replaced by its new bucket, and finally the lists are
     * rotated onto the slots around the current one.
     */
    public void reloadVTse(ArrayList<TimesheetEntry> _vTse) {
        vTse = _vTse;
        ArrayList<TimesheetEntry> vTmpYest3 = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest2 = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpYest = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpToday = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpTomorrow = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vTmpTomorrow2 = new ArrayList<TimesheetEntry>();
        // Matching is exact string equality with the helper's SQL date strings; entries dated
        // outside the window are dropped, and an entry lands in one bucket at most because the
        // tests are chained with else-if.
        for (TimesheetEntry tse : vTse) {
            if (tse.workdate.equals(timesheetHelper.reportDateYest3)) {
                vTmpYest3.add(tse);
            } else if (tse.workdate.equals(timesheetHelper.reportDateYest2)) {
                vTmpYest2.add(tse);
            } else if (tse.workdate.equals(timesheetHelper.reportDateYest)) {
                vTmpYest.add(tse);
            } else if (tse.workdate.equals(timesheetHelper.reportDate)) {
                vTmpToday.add(tse);
            } else if (tse.workdate.equals(timesheetHelper.reportDateTo)) {
                vTmpTomorrow.add(tse);
            } else if (tse.workdate.equals(timesheetHelper.reportDateTo2)) {
                vTmpTomorrow2.add(tse);
            }
        }
        int nCurr = mViewPager.getVirtualItem();
        // Both slot groups apply the same shift, so for slots 0 to 5 only mDirection matters.
        // Moving down shifts lists two days forward, e.g. today's list becomes +2, matching the
        // two moves that trigger a fetch; -3 to -1 are then filled from the fetched range.
        if ((nCurr == 5 | (nCurr == 1 | nCurr == 3)) & mDirection == TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN) {
            timesheetHelper.vTomorrow2 = timesheetHelper.vToday;
            timesheetHelper.vTomorrow = timesheetHelper.vYest;
            timesheetHelper.vToday = timesheetHelper.vYest2;
        } else if ((nCurr == 5 | (nCurr == 1 | nCurr == 3)) & mDirection == TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP) {
            timesheetHelper.vYest3 = timesheetHelper.vYest;
            timesheetHelper.vYest2 = timesheetHelper.vToday;
            timesheetHelper.vYest = timesheetHelper.vTomorrow;
            timesheetHelper.vToday = timesheetHelper.vTomorrow2;
        } else if ((nCurr == 4 | (nCurr == 0 | nCurr == 2)) & mDirection == TIMESHEET_SCROLL_DIRECTION.DIRECTION_DOWN) {
            timesheetHelper.vTomorrow2 = timesheetHelper.vToday;
            timesheetHelper.vTomorrow = timesheetHelper.vYest;
            timesheetHelper.vToday = timesheetHelper.vYest2;
        } else if ((nCurr == 4 | (nCurr == 0 | nCurr == 2)) & mDirection == TIMESHEET_SCROLL_DIRECTION.DIRECTION_UP) {
            timesheetHelper.vYest3 = timesheetHelper.vYest;
            timesheetHelper.vYest2 = timesheetHelper.vToday;
            timesheetHelper.vYest = timesheetHelper.vTomorrow;
            timesheetHelper.vToday = timesheetHelper.vTomorrow2;
        }
        // A cached list is replaced only when its day lies within dReqFrom to dReqTo inclusive;
        // e.g. after two steps up only vTomorrow and vTomorrow2 change, while a full reload
        // replaces all six.
        if (timesheetHelper.dtYest3.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtYest3.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vYest3 = vTmpYest3;
        }
        if (timesheetHelper.dtYest2.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtYest2.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vYest2 = vTmpYest2;
        }
        if (timesheetHelper.dtYest.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtYest.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vYest = vTmpYest;
        }
        if (timesheetHelper.dtToday.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtToday.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vToday = vTmpToday;
        }
        if (timesheetHelper.dtTo.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtTo.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vTomorrow = vTmpTomorrow;
        }
        if (timesheetHelper.dtTo2.compareTo(timesheetHelper.dReqFrom) >= 0 &
                timesheetHelper.dtTo2.compareTo(timesheetHelper.dReqTo) <= 0) {
            timesheetHelper.vTomorrow2 = vTmpTomorrow2;
        }

        ArrayList<TimesheetEntry> vDefYest3 = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vDefYest2 = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vDefYest = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vDefToday = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vDefTomorrow = new ArrayList<TimesheetEntry>();
        ArrayList<TimesheetEntry> vDefTomorrow2 = new ArrayList<TimesheetEntry>();

        // Rotates the lists onto the fixed slots so that slot k receives the list for offset k
        // minus the current slot, wrapped into -3..+2. Example: at slot 1, slot 1 gets today, 2
        // gets +1, 3 gets +2, 4 gets -3, 5 gets -2 and 0 gets -1. Any other slot value leaves all
        // six lists empty.
        if (nCurr == 3) {
            vDefYest3 = timesheetHelper.vYest3;
            vDefYest2 = timesheetHelper.vYest2;
            vDefYest = timesheetHelper.vYest;
            vDefToday = timesheetHelper.vToday;
            vDefTomorrow = timesheetHelper.vTomorrow;
            vDefTomorrow2 = timesheetHelper.vTomorrow2;
        } else if (nCurr == 1) {
            vDefYest3 = timesheetHelper.vYest;
            vDefYest2 = timesheetHelper.vToday;
            vDefYest = timesheetHelper.vTomorrow;
            vDefToday = timesheetHelper.vTomorrow2;
            vDefTomorrow = timesheetHelper.vYest3;
            vDefTomorrow2 = timesheetHelper.vYest2;
        } else if (nCurr == 5) {
            vDefYest3 = timesheetHelper.vTomorrow;
            vDefYest2 = timesheetHelper.vTomorrow2;
            vDefYest = timesheetHelper.vYest3;
            vDefToday = timesheetHelper.vYest2;
            vDefTomorrow = timesheetHelper.vYest;
            vDefTomorrow2 = timesheetHelper.vToday;
        } else if (nCurr == 2) {
            vDefYest3 = timesheetHelper.vYest2;
            vDefYest2 = timesheetHelper.vYest;
            vDefYest = timesheetHelper.vToday;
            vDefToday = timesheetHelper.vTomorrow;
            vDefTomorrow = timesheetHelper.vTomorrow2;
            vDefTomorrow2 = timesheetHelper.vYest3;
        } else if (nCurr == 0) {
            vDefYest3 = timesheetHelper.vToday;
            vDefYest2 = timesheetHelper.vTomorrow;
            vDefYest = timesheetHelper.vTomorrow2;
            vDefToday = timesheetHelper.vYest3;
            vDefTomorrow = timesheetHelper.vYest2;
            vDefTomorrow2 = timesheetHelper.vYest;
        } else if (nCurr == 4) {
            vDefYest3 = timesheetHelper.vTomorrow2;
            vDefYest2 = timesheetHelper.vYest3;
            vDefYest = timesheetHelper.vYest2;
            vDefToday = timesheetHelper.vYest;
            vDefTomorrow = timesheetHelper.vToday;
            vDefTomorrow2 = timesheetHelper.vTomorrow;
        }
        // Each fragment receives its rotated list together with the helper date that matches the
        // fragment's field name.
        if (fragYest3 != null) {
            fragYest3.initOrReloadData(vDefYest3, this, timesheetHelper.dtYest3);
        }
        if (fragYest2 != null) {
            fragYest2.initOrReloadData(vDefYest2, this, timesheetHelper.dtYest2);
        }
        if (fragYest != null) {
            fragYest.initOrReloadData(vDefYest, this, timesheetHelper.dtYest);
        }
        if (fragToday != null) {
            fragToday.initOrReloadData(vDefToday, this, timesheetHelper.dtToday);
        }
        if (fragTomor != null) {
            fragTomor.initOrReloadData(vDefTomorrow, this, timesheetHelper.dtTo);
        }
        if (fragTomor2 != null) {
            fragTomor2.initOrReloadData(vDefTomorrow2, this, timesheetHelper.dtTo2);
        }
    }

    @Override
    public void done(AsyncGetTimesheet asyncObject, ArrayList<TimesheetEntry> _vTse) {
        if (al != null) {
            if (_vTse != null) {
                nPos = 0;
                reloadVTse(_vTse);
            }
        }
        bDisableClick = false;
        mPagerAdapter.bScrollEnabled = true;
        progressDialog.cancel();
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        // Only a successful logout is handled: the runtime data goes back to the caller and the
        // activity finishes.
        if (event == LoginEvent.LOGOUT_OK) {
            Intent intent = new Intent();
            intent.putExtra("wrd", wrd);
            setResult(RESULT_OK, intent);
            this.finish();
            progressDialog.cancel();
        }
    }

    @Override
    public void onException(AsyncBase asyncObject, Exception ex) {
        DialogManager.showDialogException(this, ex);
        bDisableClick = false;
        mPagerAdapter.bScrollEnabled = true;
        progressDialog.cancel();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_logout) {
            logout();
        } else if (id == R.id.nav_quickview) {
            Intent intent = new Intent(this, QuickviewActivity.class);
            intent.putExtra("wrd", wrd);
            startActivityForResult(intent, Constants.WP_ACTIVITY_QUICK);
        } else if (id == R.id.nav_list_waypoints) {
            Intent intent = new Intent(this, WaypointListActivity.class);
            intent.putExtra("wrd", wrd);
            startActivityForResult(intent, Constants.WP_ACTIVITY_WAYPOINT_LIST);
        } else if (id == R.id.nav_reports) {
            Intent intent = new Intent(this, ReportActivityNG.class);
            intent.putExtra("date", timesheetHelper.dtToday);
            intent.putExtra("wrd", wrd);
            startActivityForResult(intent, Constants.WP_ACTIVITY_REPORT);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivityForResult(intent, Constants.WP_ACTIVITY_ABOUT);
        } else if (id == R.id.nav_new_mandate) {
            WebManager.openWebsite(this, wrd.wsp.getSignupServer(), wrd.wsp.isExternalBrowser());
        } else if(id == R.id.nav_settings_new) {
            Intent intent = new Intent(this, WaypointSettingsActivityNG.class);
            intent.putExtra("startedFrom", SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET.ordinal());
            intent.putExtra("wrd", wrd);
            ((WaypointApplication)getApplication()).setWrd(wrd);
            startActivityForResult(intent, 1011);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void logout() {
        // The answer arrives in onLoginEvent, which cancels this progress dialog.
        progressDialog = ProgressDialogManager.show(this, getString(R.string.msg_wait_loging_out));
        LoginManager lm = new LoginManager(this, wrd, this);
        lm.logout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT) {   //Waypoint Selector
            if (resultCode == RESULT_OK) {
                WaypointEntry wpe = (WaypointEntry) data.getSerializableExtra("wpe");
                wrd.wbd.waypoints.add(wpe);
            }
        } else if (requestCode == Constants.WP_ACTIVITY_SETTINGS) {     //Primary Settings
            if (resultCode == RESULT_OK) {
                WaypointRuntimeData wrdTmp = (WaypointRuntimeData) data.getSerializableExtra("wrd");
                if(wrdTmp != null) {
                    // The activity is recreated only when the theme changed.
                    boolean doRecreate = ThemeManager.check4ThemeChange(wrd, wrdTmp);
                    wrd = wrdTmp;
                    if (doRecreate) {
                        int nThemeId = ThemeManager.getStyleForTheme(this, wrd);
                        setTheme(nThemeId);
                        bNoPageSelectedMsgProc = true;
                        WaypointApplication.recreateActivity(this);
                    }
                }
            }
        } else if (requestCode == 1011) {   //New Waypoint Settings
            // Reads the settings back from the application object rather than from the result
            // intent, and runs whatever the resultCode is.
            WaypointRuntimeData wrdTmp = ((WaypointApplication)getApplication()).getWrd();
            if(wrdTmp != null){
                ThemeManager.check4ThemeChange(wrd, wrdTmp);
                wrd = wrdTmp;
                wrd.wsp = WaypointPreferenceManager.commitAndGetDefaultSharedPreferences(this, wrd.wsp);
                int nThemeId = ThemeManager.getStyleForTheme(this, wrd);
                setTheme(nThemeId);
                bNoPageSelectedMsgProc = true;
                // Always recreates; bRecreate makes the first tab move or page selection after
                // recreation a no-op.
                bRecreate = true;
                recreate();
            }
        } else if (requestCode == Constants.WP_ACTIVITY_TIMESHEET_EDIT || requestCode == Constants.WP_ACTIVITY_QUICK) {
            if (resultCode == RESULT_OK) {
                // Jumps the window to the start time of the entry the editor or quick view saved,
                // refetching all six days.
                if(data.getSerializableExtra("tse") != null) {
                    dateSelected(
                            ((TimesheetEntry)data.getSerializableExtra("tse")).startTime
                    );
                }
            }
        } else if (requestCode == Constants.WP_ACTIVITY_REPORT) {
            if (resultCode == RESULT_OK) {
                String sDate = data.getStringExtra("reloadDate");
                // An empty reloadDate means no jump; a date that fails to parse is only logged.
                if (!sDate.equals("")) {
                    try {
                        java.util.Date d = DateManager.parseDateSql(sDate);
                        dateSelected(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public void onClick(DialogInterface dialog, int which) {
        // Only Yes answers act, and the dialog is identified by comparing it with the stored
        // dialog fields.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (dialog == dlgSendEmail) {
                WebManager.sendEmailToWaypoint(this);
            } else if (dialog == dlgLogout) {
                logout();
            } else if (dialog == dlgDelete) {
                if(pos2Delete != -1) {
                    // The entry comes from the fragment in the current slot; its entryId goes to
                    // AsyncDeleteTimesheet, which reports to doneDeleteTimesheet or
                    // onExceptionDeleteTimesheet.
                    TimesheetEntry tse = getTse(pos2Delete);
                    progressDialog = ProgressDialogManager.show(this,
                            getString(R.string.msg_wait_deleting));
                    adts = new AsyncDeleteTimesheet(
                            this, this, wrd,
                            tse.entryId);
                    adts.execute();
                }
            }
        }
    }

    /**
     * Back closes an open drawer first; otherwise it logs out, asking first when the preference
     * says so. Every back press is consumed, and other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if(wrd.wsp.isAskBeforeExit()) {
                    dlgLogout = DialogManager.showYesNoDialog(this,
                            getString(R.string.lbl_logout),
                            getString(R.string.msg_do_you_want_logout),
                            wrd.wsp.isDarkTheme() ? R.drawable.logout_24_w : R.drawable.logout_24, this);
                } else {
                    logout();
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public Date getCurrentDate(TimesheetFragment frag) {
        return frag == fragToday ? timesheetHelper.dtToday :
                (frag == fragYest ? timesheetHelper.dtYest :
                        (frag == fragYest2 ? timesheetHelper.dtYest2 :
                                (frag == fragYest3 ? timesheetHelper.dtYest3 :
                                        (frag == fragTomor ? timesheetHelper.dtTo :
                                                frag == fragTomor2 ? timesheetHelper.dtTo2 : new Date()))));
    }

    @Override
    public String getCurrentDateAsString(TimesheetFragment frag) {
        return frag == fragToday ? timesheetHelper.reportDate :
                (frag == fragYest ? timesheetHelper.reportDateYest :
                        (frag == fragYest2 ? timesheetHelper.reportDateYest2 :
                                (frag == fragYest3 ? timesheetHelper.reportDateYest3 :
                                        (frag == fragTomor ? timesheetHelper.reportDateTo :
                                                frag == fragTomor2 ? timesheetHelper.reportDateTo2 : "Error"))));
    }

    @Override
    public void doneDeleteTimesheet() {
        progressDialog.cancel();
        // After a delete confirmed for a chosen entry, the whole six-day window is refetched.
        if(pos2Delete != -1) {
            reloadTimesheet();
        }
    }

    @Override
    public void onExceptionDeleteTimesheet(Exception ex) {
        // Cancels here, then onException shows the error, unlocks the UI and cancels the dialog
        // again.
        progressDialog.cancel();
        onException(null, ex);
    }
}
