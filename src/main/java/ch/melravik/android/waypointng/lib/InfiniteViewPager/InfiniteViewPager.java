/*
 * Pages a ViewPager using a virtual index that is kept separately from the pager's real position.
 * Both setCurrentItem overrides store the requested index as the virtual item. They then jump to
 * getOffsetAmount() plus that index modulo the adapter count. scrollUp and scrollDown step both
 * counters through inc or dec and then call ViewPager's own setCurrentItem, so the virtual index
 * is not overwritten.
 */
package ch.melravik.android.waypointng.lib.InfiniteViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

public class InfiniteViewPager extends ViewPager {

	int nCurrentItem = 0;
	int nVirtualItem = 0;
	/**
	 * Upper bound of the virtual index, which cycles from 0 to 5 inclusive: six values before it
	 * wraps.
	 */
	int nItems = 5;
	
	public InfiniteViewPager(Context context) {
	    super(context);
	    setOffscreenPageLimit(2);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setOffscreenPageLimit(2);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
	    super.setAdapter(adapter);
	    setCurrentItem(0);
	}
	
    public void scrollUp(boolean bAnimate) {
    	
    	inc();
    	super.setCurrentItem(nCurrentItem, bAnimate);
    }
    
    public void inc() {
       	if (nCurrentItem < Integer.MAX_VALUE) nCurrentItem++;
       	if (nVirtualItem < nItems) {
       		nVirtualItem++;
       	} else {
       		nVirtualItem = 0;
       	}
   }
    
    public void scrollDown(boolean bAnimate) {

    	dec();
    	super.setCurrentItem(nCurrentItem, bAnimate);
    }
    
    public void dec() {
       	if (nCurrentItem > 0) nCurrentItem--;
       	if (nVirtualItem > 0) {
       		nVirtualItem--;
       	} else {
       		nVirtualItem = nItems;
       	}
   }
    
    public int getVirtualItem() {
    	return nVirtualItem;
    }

	@Override
	public void setCurrentItem(int itemId, boolean animate) {
		nVirtualItem = itemId;
		// An adapter must already be set. For example, with a plain adapter of 5 pages the offset
		// is 0, so itemId 7 lands on position 2.
		nCurrentItem = getOffsetAmount() + (itemId  % getAdapter().getCount());
		Log.d("setCurrentItem", "itemId = " + itemId + " / item2Id = " + nCurrentItem);
		super.setCurrentItem(nCurrentItem, animate);
	}

	@Override
	public void setCurrentItem(int itemId) {
		nVirtualItem = itemId;
		nCurrentItem = getOffsetAmount() + (itemId  % getAdapter().getCount());
		Log.d("setCurrentItem", "itemId = " + itemId + " / item2Id = " + nCurrentItem);
		super.setCurrentItem(nCurrentItem);
	}
	
    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            // Starting this far in leaves many steps for dec before the position stops at 0.
            return infAdapter.getRealCount() * 1000;
        } else {
            return 0;
        }
    }
}
