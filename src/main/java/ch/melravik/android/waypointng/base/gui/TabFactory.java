package ch.melravik.android.waypointng.base.gui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view; the tab's page is shown by the ViewPager below the tabs.
 */
public class TabFactory
	implements TabHost.TabContentFactory
{
	private final Context mContext;

	public TabFactory( Context context )
	{
		mContext = context;
	}

	@Override
	public View createTabContent( String tag )
	{
		View v = new View( mContext );
		v.setMinimumWidth( 0 );
		v.setMinimumHeight( 0 );
		return v;
	}
}
