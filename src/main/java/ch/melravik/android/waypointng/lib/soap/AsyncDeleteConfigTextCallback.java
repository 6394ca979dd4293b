/*
 * Receives the completion or the failure of an AsyncDeleteConfigText call.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncDeleteConfigTextCallback {
	public void doneDeleteConfigtext();
	public void onExceptionDeleteConfigText(final Exception ex);
}
