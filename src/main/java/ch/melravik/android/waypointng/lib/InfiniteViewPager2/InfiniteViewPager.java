/*
 * Tracks two indices for a ViewPager: the real pager position and a virtual index that cycles from
 * 0 to nItems. The setCurrentItem overrides move the pager to getOffsetAmount() plus the requested
 * index modulo the adapter count, and they keep the raw index as the virtual item. scrollUp and
 * scrollDown adjust both indices through inc or dec, then move the pager with the superclass
 * method, bypassing the overrides.
 */
package ch.melravik.android.waypointng.lib.InfiniteViewPager2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

public class InfiniteViewPager extends ViewPager {

	int nCurrentItem = 0;
	int nVirtualItem = 0;
	int nItems = 5;
	
	public InfiniteViewPager(Context context) {
	    super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
	    super.setAdapter(adapter);
	    // Relies on the adapter set just above, because the override divides by
	    // getAdapter().getCount(). A count of zero makes the modulo throw ArithmeticException.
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
       	// The position stops at 0, while the virtual index wraps from 0 back to nItems, so 0
       	// becomes 5.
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
            return infAdapter.getRealCount() * 1000;
        } else {
            return 0;
        }
    }
}
