/*
 * Declares one method receiving a year and a month, the month numbered 1 to 12.
 */
package ch.melravik.android.waypointng.lib.date;

public interface DatePickerMonthFragmentCallback {

	public void onDateSet(int year, int monthOfYear);

}
