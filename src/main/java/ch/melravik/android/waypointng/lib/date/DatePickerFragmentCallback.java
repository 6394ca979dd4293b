/*
 * Declares one method that receives a single selected Date.
 */
package ch.melravik.android.waypointng.lib.date;

import java.util.Date;

public interface DatePickerFragmentCallback {

	public void dateSelected(Date date);

}
