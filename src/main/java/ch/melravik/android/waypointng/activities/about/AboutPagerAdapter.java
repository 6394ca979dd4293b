package ch.melravik.android.waypointng.activities.about;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;

public class AboutPagerAdapter extends FragmentStatePagerAdapter
{
	private Context context = null;
	private WaypointRuntimeData wrd = null;
	/**
	 * Gets called on adapter creation.
	 * 
	 * @param supportFragmentManager
	 *            calling activities fragment manager
	 */
	public AboutPagerAdapter(FragmentManager supportFragmentManager, WaypointRuntimeData wrd, Context context)
	{

		super(supportFragmentManager);
		this.context = context;
		this.wrd = wrd;
	}

	/**
	 * Instantiates a fragment each time a page is called.
	 * 
	 * @param index
	 *            page required
	 * @return corresponding fragment from page array
	 */
	@Override
	public Fragment getItem(int index)
	{
		// Page index to file: 0 about, 1 features, 2 versions, 3 credits. Any other index falls
		// back to about.html.
		AboutFragment af = new AboutFragment();
		Bundle bnd = new Bundle();
		// The fragment reads these arguments under the keys "wrd" and "htmlFile".
		bnd.putSerializable("wrd", this.wrd);
		String htmlFile = "about.html";
		if (index == 1){
			htmlFile = "features.html";
		}else if (index == 2){
			htmlFile = "versions.html";
		}else if (index == 3){
			htmlFile = "credits.html";
		}
		bnd.putString("htmlFile", htmlFile);
		af.setArguments(bnd);
		return af;
	}

	/**
	 * Gets the total page count for a About list.
	 * 
	 * @return total of pages
	 */
	@Override
	public int getCount()
	{
		// This count must match the four tabs built in AboutActivity.
		return 4;
	}

	/**
	 * Returns positin none.
	 * 
	 * @return position none
	 */
	@Override
	public int getItemPosition(Object object)
	{
		// With POSITION_NONE, every page is rebuilt when notifyDataSetChanged is called.
		return PagerAdapter.POSITION_NONE;
	}
}
