/*
 * Signals that AsyncGetMinMax finished or failed; the results stay in the task.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncGetMinMaxCallback {
	public void doneMinMax();

	public void onExceptionMinMax(final Exception ex);
}
