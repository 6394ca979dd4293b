/*
 * Signals that AsyncGetTimePerClient finished or failed; the results stay in the task.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncGetTimePerClientCallback {
	public void doneTimePerClient();

	public void onExceptionTimePerClient(final Exception ex);
}
