/*
 * Logout outcome: the raw server result code, or the exception that prevented reading it.
 */
package ch.melravik.android.waypointng.lib.soap;

public interface AsyncLogoutCallback {
	public void doneLogout(int nResult);
	public void onExceptionLogout(Exception e);
}
