/*
 * Builds and relabels a TabHost with three tabs for yesterday, today and tomorrow.
 * initialiseTabHost must run first: it calls setup, adds three tabs labelled with the helper's SQL
 * report dates reformatted for display, and attaches the caller's click listener to each tab view.
 * setTabTitles can later rewrite those labels after the helper's dates change, matching each tab
 * index to a date. Both methods ignore date-parsing failures and leave the affected labels as they
 * were.
 */
package ch.melravik.android.waypointng.activities.timesheet.viewng;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import ch.melravik.android.waypointng.activities.timesheet.view.TimesheetHelper;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;
import ch.melravik.android.waypointng.lib.date.DateManager;

import java.text.ParseException;
import java.util.HashMap;

public class TabhostHelper {

    /**
     * A null host does nothing. Otherwise every TextView inside each tab indicator gets a date:
     * tab 0 gets yesterday, tab 1 gets today, and any index of 2 or more gets tomorrow.
     */
    public static void setTabTitles(TabHost mTabHost, TimesheetHelper timesheetHelper) {

        if (mTabHost != null) {
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

                // The cast requires each tab indicator to be a ViewGroup, which is what the
                // text-only indicators set up in initialiseTabHost produce.
                ViewGroup v = (ViewGroup) mTabHost.getTabWidget().getChildAt(i);

                for (int j = 0; j < v.getChildCount(); j++) {
                    View v2 = v.getChildAt(j);

                    if (v2 instanceof TextView) {
                        // A parse failure leaves only this TextView with its old text; the loop
                        // continues with the remaining views.
                        try {
                            if (i == 0)
                                ((TextView) v2).setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateYest)));
                            else if (i == 1)
                                ((TextView) v2).setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDate)));
                            else
                                ((TextView) v2).setText(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateTo)));
                        } catch (ParseException e) {
                        }
                    }
                }
            }
        }
    }

    public static void initialiseTabHost(Bundle args, Context context, TabHost mTabHost, TimesheetHelper timesheetHelper, View.OnClickListener l) {
        // setup() must come before addTab when the TabHost is not owned by a TabActivity.
        mTabHost.setup();
        HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
        // Any exception aborts the rest of this block silently; for example, an unparsable
        // reportDateYest leaves the host with no tabs and no listeners.
        try {
            // Tab for Yesterday
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Tab1").setIndicator(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateYest)));
            TabInfo tabInfo;
            tabInfo = new TabInfo("Tab1", TimesheetViewActivityNG.class, args);
            AddTab(context, mTabHost, tabSpec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);

            // Tab for Today
            tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDate)));
            tabInfo = new TabInfo("Tab2", TimesheetViewActivityNG.class, args);
            AddTab(context, mTabHost, tabSpec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);

            // Tab for Tomorrow
            tabSpec = mTabHost.newTabSpec("Tab3").setIndicator(DateManager.formatDate(DateManager.parseDateSql(timesheetHelper.reportDateTo)));
            tabInfo = new TabInfo("Tab3", TimesheetViewActivityNG.class, args);
            AddTab(context, mTabHost, tabSpec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);

            // Indices 0 to 2 are the three tabs just added. Setting a listener replaces the click
            // handler that TabWidget installed on each indicator view.
            mTabHost.getTabWidget().getChildAt(0).setOnClickListener(l);
            mTabHost.getTabWidget().getChildAt(1).setOnClickListener(l);
            mTabHost.getTabWidget().getChildAt(2).setOnClickListener(l);
        } catch (Exception e) {
        }
    }

    /**
     * Every tab gets a new TabFactory as its content, so the tab body comes from that factory
     * rather than from an intent or a view id.
     */
    public static void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(new TabFactory(context));
        tabHost.addTab(tabSpec);
    }
}
