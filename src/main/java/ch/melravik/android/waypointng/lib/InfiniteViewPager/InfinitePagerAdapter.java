package ch.melravik.android.waypointng.lib.InfiniteViewPager;

import android.support.v4.view.PagerAdapter;

/**
 * The same ring adapter as in lib.InfiniteViewPager2, under the name this package's pager uses.
 */
public class InfinitePagerAdapter extends ch.melravik.android.waypointng.lib.InfiniteViewPager2.InfinitePagerAdapter {

	public InfinitePagerAdapter(PagerAdapter adapter) {
		super(adapter);
	}
}
