package ch.melravik.android.waypointng.lib.soap;

/**
 * Login outcome: done after a parsed reply, onException on any failure.
 */
public interface AsyncLoginCallback {
	public void done();
	public void onException(Exception e);
}
