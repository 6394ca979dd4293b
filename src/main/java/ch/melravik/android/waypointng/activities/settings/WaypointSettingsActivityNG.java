/*
 * Hosts the settings screen as a header-based preference activity whose header set is picked by
 * where settings were opened from and by the dark-theme flag. The runtime data comes from the
 * application object in onCreate, survives state loss through the saved bundle, and is written
 * back to the application after a theme change or a saved waypoint edit. Each instance registers
 * itself in the application's list on create and leaves it on destroy, so setColorTheme can
 * recreate every open settings screen. onAttachFragment tracks the latest page so waypoint picker
 * results reach it, and isValidFragment limits which fragments the headers may open.
 */
package ch.melravik.android.waypointng.activities.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.WaypointApplication;
import ch.melravik.android.waypointng.activities.settings.fragments.ClientDataPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.ConnectionPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.DataOverviewPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.MandatePreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.ProjectDataPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.ReportsPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.SettingsPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.UsersPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.WaypointDataPreferenceFragment;
import ch.melravik.android.waypointng.activities.settings.fragments.WorkcodeDataPreferenceFragment;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;
import ch.melravik.android.waypointng.base.types.SETTINGS_STARTED_FROM;
import ch.melravik.android.waypointng.lib.Constants;
import ch.melravik.android.waypointng.lib.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class WaypointSettingsActivityNG 
        extends AppCompatPreferenceActivity   {

    private WaypointRuntimeData wrd;
    /**
     * Overwritten in onCreate from the application's value; it decides which header set is loaded
     * and which page opens first.
     */
    public SETTINGS_STARTED_FROM settingsStartedFrom = SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_LOGIN;
    /**
     * Masks the size bits of the screen layout and compares them, so both large-screen and
     * extra-large sizes at or above XLARGE count; onIsMultiPane uses this for the two-pane layout.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
         >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    private List<PreferenceActivity.Header> mHeaders = null;
    /**
     * The page attached last. The waypoint picker started by a base data page answers to this
     * activity, which hands the result on to that page.
     */
    private Fragment page = null;

    public WaypointRuntimeData getWrd() {
        return wrd;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        super.onBuildHeaders(target);
        // Keeps the header list so onCreate can replace its content and reloadHeaders can swap
        // icons. super.onCreate calls this, so mHeaders is set before onCreate reads it.
        mHeaders = target;
        // This placeholder is what onCreate removes when it is the only header, before loading the
        // real set into the same list.
        loadHeadersFromResource(R.xml.dummy_header, target);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("wrd", wrd);         // Save the runtime data
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the bundle's copy replaces the application's copy that
        // onCreate used to pick the theme and headers.
        wrd = (WaypointRuntimeData) savedInstanceState.getSerializable("wrd");          // Restore the runtime data
    }

    @Override
    public void onHeaderClick(PreferenceActivity.Header header, int position) {
        super.onHeaderClick(header, position);
}



    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        page = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The waypoint picker stored what it saved: the session and the open page take it over.
        if (requestCode == Constants.WP_ACTIVITY_WAYPOINT_EDIT && resultCode == RESULT_OK) {
            // Basic data is read back from preferences and pushed to the application, then passed
            // to the attached page if one exists.
            wrd.wbd = WaypointPreferenceManager.getBasicData(this);
            ((WaypointApplication) getApplication()).setWrd(wrd);
            if (page != null)
                page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Intent getIntent(){
        // Each call returns a fresh copy whose "startedFrom" extra is an int, 0 when the original
        // has none, so changes to the copy do not reach the stored intent.
        Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra("startedFrom",super.getIntent().getIntExtra("startedFrom",0));
        return modIntent;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance only once; onDestroy takes it off. setColorTheme walks this list.
        if(!( (WaypointApplication) this.getApplication()).getSettingsActivities().contains(this)) {( (WaypointApplication) this.getApplication()).getSettingsActivities().add(this);}
        setupActionBar();
        // wrd must be set before the theme and header choices below, which read wrd.wsp.
        wrd = ((WaypointApplication) this.getApplication()).getWrd();
        settingsStartedFrom = ((WaypointApplication) this.getApplication()).settingsStartedFrom;
        this.setTheme(ThemeManager.getStyleForTheme(this,wrd));
        if(mHeaders != null)
        {
            // A list holding only the placeholder, [dummy], becomes empty so the real set loaded
            // next stands alone.
            if(1 == mHeaders.size()) {mHeaders.remove(0);}
        }

        if (mHeaders != null) {
            // Opened from the timesheet or reports, the logged-in header set is loaded, the "_w"
            // file under the dark theme, and the matching page is opened at once; any other origin
            // loads the pref_headers set in the same light or dark form.
            if ( (settingsStartedFrom == SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET) ||
                    (settingsStartedFrom ==SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_REPORTS) ) { if(!wrd.wsp.isDarkTheme()){loadHeadersFromResource(R.xml.pref_headers_logged_in, mHeaders);} else {loadHeadersFromResource(R.xml.pref_headers_logged_in_w, mHeaders);};
                if (settingsStartedFrom == SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_REPORTS) {switchToHeader(ReportsPreferenceFragment.class.getName(),null);}
                else if (settingsStartedFrom == SETTINGS_STARTED_FROM.SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET) {switchToHeader(SettingsPreferenceFragment.class.getName(),null);}
            }
            else {if(!wrd.wsp.isDarkTheme()){loadHeadersFromResource(R.xml.pref_headers, mHeaders);} else {loadHeadersFromResource(R.xml.pref_headers_w, mHeaders);};}
        }
        // A screen recreated from saved state gets its headers back without onBuildHeaders: they
        // are its list adapter's items, and reloadHeaders swaps their icons there.
        if (mHeaders == null && getListAdapter() != null) {
            mHeaders = new ArrayList<>();
            for (int i = 0; i < getListAdapter().getCount(); i++) {mHeaders.add((PreferenceActivity.Header) getListAdapter().getItem(i));}
        }

        // Only the light theme forces white navigation bar and list background; the dark theme
        // keeps the style's colors, and invalidateViews redraws the rows either way.
        if(!wrd.wsp.isDarkTheme()) {
            this.getWindow().setNavigationBarColor(Color.WHITE);
            this.getListView().setBackgroundColor(Color.WHITE);
        }
        this.getListView().invalidateViews();


    }

    @Override
    protected void onDestroy() {
        // A destroyed instance leaves the list, so setColorTheme recreates only the live ones.
        ((WaypointApplication) this.getApplication()).getSettingsActivities().remove(this);
        super.onDestroy();
    }




    /**
     * Swaps each header's icon between the plain and "_w" form of five icons to match the dark
     * flag; for example wifi_24 under the dark theme becomes wifi_24_w. The else-if chain changes
     * each header at most once per call, icons already matching or outside the five stay as they
     * are, and a null header list does nothing.
     */
    public void reloadHeaders(){
            if(mHeaders != null) {
                for (int i = 0; i < mHeaders.size(); i++) {
                    if ((mHeaders.get(i).iconRes == R.drawable.wifi_24_w) && (!wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.wifi_24;
                    }
                    else if((mHeaders.get(i).iconRes == R.drawable.wifi_24) && (wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.wifi_24_w;
                    }
                    else if ((mHeaders.get(i).iconRes == R.drawable.settings_24_w) && (!wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.settings_24;
                    }
                    else if((mHeaders.get(i).iconRes == R.drawable.settings_24) && (wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.settings_24_w;
                    }
                    else if ((mHeaders.get(i).iconRes == R.drawable.chart_24_w) && (!wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.chart_24;
                    }
                    else if((mHeaders.get(i).iconRes == R.drawable.chart_24) && (wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.chart_24_w;
                    }
                    else if ((mHeaders.get(i).iconRes == R.drawable.mandate_24_w) && (!wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.mandate_24;
                    }
                    else if((mHeaders.get(i).iconRes == R.drawable.mandate_24) && (wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.mandate_24_w;
                    }
                    else if ((mHeaders.get(i).iconRes == R.drawable.database_24_w) && (!wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.database_24;
                    }
                    else if((mHeaders.get(i).iconRes == R.drawable.database_24) && (wrd.wsp.isDarkTheme())) {
                        mHeaders.get(i).iconRes = R.drawable.database_24_w;
                    }

                }
            }
        }

    private void setupActionBar() {
        // The platform action bar may be absent, in which case no up button is shown.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }




    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }


    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Headers can open only the plain PreferenceFragment and these ten page classes; a new
        // settings page needs its class name added here or opening it fails.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || ConnectionPreferenceFragment.class.getName().equals(fragmentName)
                || ReportsPreferenceFragment.class.getName().equals(fragmentName)
                || SettingsPreferenceFragment.class.getName().equals(fragmentName)
                || DataOverviewPreferenceFragment.class.getName().equals(fragmentName)
                || ProjectDataPreferenceFragment.class.getName().equals(fragmentName)
                || MandatePreferenceFragment.class.getName().equals(fragmentName)
                || UsersPreferenceFragment.class.getName().equals(fragmentName)
                || WaypointDataPreferenceFragment.class.getName().equals(fragmentName)
                || ClientDataPreferenceFragment.class.getName().equals(fragmentName)
                || WorkcodeDataPreferenceFragment.class.getName().equals(fragmentName);
    }


    /**
     * Stores the three theme values in the preferences, replaces wsp with what the commit returns,
     * and hands wrd to the application so recreated instances read the new theme in onCreate.
     */
    public void setColorTheme(boolean darkTheme, String colorTheme, String colorIntensity){
        wrd.wsp.setColorTheme(colorTheme);
        wrd.wsp.setDarkTheme(darkTheme);
        wrd.wsp.setColorIntensity(colorIntensity);
        // Taking back the committed object keeps wsp in step with what was stored.
        wrd.wsp = WaypointPreferenceManager.commitAndGetDefaultSharedPreferences(this,wrd.wsp);
        ((WaypointApplication)getApplication()).setWrd(wrd);

        // Every registered instance, this one included, is recreated. reloadHeaders runs on the old
        // instance right after the recreate is requested.
        for(int i=0; i<((WaypointApplication) this.getApplication()).getSettingsActivities().size(); i++){
            ((WaypointApplication)WaypointSettingsActivityNG.this.getApplication()).getSettingsActivities().get(i).recreate();
            ((WaypointApplication)WaypointSettingsActivityNG.this.getApplication()).getSettingsActivities().get(i).reloadHeaders();
        }
    }
}
