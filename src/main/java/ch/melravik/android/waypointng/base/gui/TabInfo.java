package ch.melravik.android.waypointng.base.gui;

import android.os.Bundle;

/**
 * Describes one tab of a TabHost whose pages live in a ViewPager.
 */
public class TabInfo {
	public String tag;
	public Class<?> clss;
	public Bundle args;

	public TabInfo( String tag, Class<?> clss, Bundle args )
	{
		this.tag = tag;
		this.clss = clss;
		this.args = args;
	}
}
