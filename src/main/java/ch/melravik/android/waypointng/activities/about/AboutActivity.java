/*
 * Shows an about screen: a header with slogan, version and a logo chosen by theme, above four tabs
 * kept in step with a ViewPager of four web pages. initialiseTabHost builds the tabs before the
 * pager is attached. Both directions of navigation are wired by hand: swiping calls setCurrentTab
 * through the page-change listener, while tapping a tab indicator goes to onClick, which moves the
 * pager and the tab to the same index. The pager's adapter receives the shared runtime data so
 * each page can pick its theme.
 */
package ch.melravik.android.waypointng.activities.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.gui.BaseFragmentActivity;
import ch.melravik.android.waypointng.base.gui.TabFactory;
import ch.melravik.android.waypointng.base.gui.TabInfo;

import java.util.HashMap;

/**
 * About activity, displays Waypoint information and credits.
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Tab descriptors keyed by their tag, Tab1 to Tab4.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private AboutPagerAdapter mPagerAdapter;

	/**
	 * Gets called on Activity creation.
	 * 
	 * @param savedInstanceState
	 *            saved Instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_about_new);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		// Replaces the default navigation icon with a logo drawable; the up action it triggers is
		// handled in onOptionsItemSelected.
		toolbar.setNavigationIcon(ResourcesCompat.getDrawable(this.getResources(), R.drawable.waypoint_32_w, null));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView textSlogan = (TextView) this.findViewById(R.id.textSlogan);
		TextView textVersion = (TextView) this.findViewById(R.id.textVersion);
		ImageView imgLogo = (ImageView) this.findViewById(R.id.imageLogo);

		// The version text is built from the installed package's name and code plus a fixed
		// release line; if the package cannot be found, the stack trace is printed and the view
		// keeps its layout text.
		if (textVersion != null)
		{
			try
			{
				String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				textVersion.setText(this.getString(R.string.lbl_version) + ": " + versionName + " (" + this.getString(R.string.lbl_code) + ": "
						+ Integer.toString(versionCode) + ")\n" + this.getString(R.string.lbl_release) + ": 2016-09-11");
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		textSlogan.setText(this.getString(R.string.lbl_slogan));

		// A dark theme gets the _w variant of the logo, any other theme the plain one.
		if (wrd.wsp.isDarkTheme())
			imgLogo.setImageResource(R.drawable.waypoint_w);
		else
			imgLogo.setImageResource(R.drawable.waypoint);

		// Tabs are created before the pager and its listener, so mTabHost is already set when
		// onPageSelected first fires.
		this.initialiseTabHost(savedInstanceState);
		this.mViewPager = (ViewPager) super.findViewById(R.id.pager);
		FragmentManager fragmentManager = super.getSupportFragmentManager();
		this.mPagerAdapter = new AboutPagerAdapter(fragmentManager, this.wrd, this);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Pager positions and tab indices match one to one, 0 to 3, so a swipe to page 2
				// selects the third tab.
				mTabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Adds a Tab.
	 * 
	 * @param activity
	 *            caller activity
	 * @param tabHost
	 *            target tab host
	 * @param tabSpec
	 *            target tab spec
	 * @param tabInfo
	 *            target tab info
	 */
	private static void AddTab(AboutActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
	{
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Select a tab.
	 * 
	 * @param v
	 *            clicked tab view
	 */
	@Override
	public void onClick(View v)
	{
		// The clicked view is compared by identity against each indicator; the pager scrolls
		// smoothly to the matching page, and the page listener then selects the same tab again.
		if (v == this.mTabHost.getTabWidget().getChildAt(0))
		{
			this.mViewPager.setCurrentItem(0, true);
			this.mTabHost.setCurrentTab(0);
		}
		else if (v == this.mTabHost.getTabWidget().getChildAt(1))
		{
			this.mViewPager.setCurrentItem(1, true);
			this.mTabHost.setCurrentTab(1);
		}
		else if (v == this.mTabHost.getTabWidget().getChildAt(2))
		{
			this.mViewPager.setCurrentItem(2, true);
			this.mTabHost.setCurrentTab(2);
		}
		else if (v == this.mTabHost.getTabWidget().getChildAt(3))
		{
			this.mViewPager.setCurrentItem(3, true);
			this.mTabHost.setCurrentTab(3);
		}
	}

	/**
	 * Creates all tabs for Waypoint.
	 * 
	 * @param savedInstanceState
	 *            saved instance
	 */
	private void initialiseTabHost(Bundle savedInstanceState)
	{
		// The saved state bundle, which is null on a first launch, is passed as args into every
		// TabInfo.
		Bundle args = savedInstanceState;
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost that was looked up by id.
		mTabHost.setup();
		TabInfo tabInfo = null;

		// The order of the tags fixes the indicator order, which must line up with the adapter's
		// pages: intro, features, versions, credits.
		TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Tab1").setIndicator(this.getString(R.string.lbl_intro));
		tabInfo = new TabInfo("Tab1", AboutFragment.class, args);
		AddTab(this, this.mTabHost, tabSpec, tabInfo);

		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = this.mTabHost.newTabSpec("Tab2").setIndicator(this.getString(R.string.lbl_features));
		tabInfo = new TabInfo("Tab2", AboutFragment.class, args);
		AddTab(this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = this.mTabHost.newTabSpec("Tab3").setIndicator(this.getString(R.string.lbl_versions));
		tabInfo = new TabInfo("Tab3", AboutFragment.class, args);
		AddTab(this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = this.mTabHost.newTabSpec("Tab4").setIndicator(this.getString(R.string.lbl_credits));
		tabInfo = new TabInfo("Tab4", AboutFragment.class, args);
		AddTab(this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// Indicator children exist only after addTab, so the listeners are attached last; onClick
		// depends on these indices 0 to 3.
		this.mTabHost.getTabWidget().getChildAt(0).setOnClickListener(this);
		this.mTabHost.getTabWidget().getChildAt(1).setOnClickListener(this);
		this.mTabHost.getTabWidget().getChildAt(2).setOnClickListener(this);
		this.mTabHost.getTabWidget().getChildAt(3).setOnClickListener(this);
	}


	/**
	 * Handled the selected option menu item.
	 * 
	 * @param item
	 *            menu item id
	 * @return true always
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home action finishes the activity, but every item, handled or not, reports
		// true.
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.finish();
		}
		return true;
	}
}
