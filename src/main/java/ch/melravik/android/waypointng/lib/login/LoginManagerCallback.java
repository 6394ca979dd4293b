package ch.melravik.android.waypointng.lib.login;

import ch.melravik.android.waypointng.lib.soap.AsyncBase;

/**
 * LoginManager always passes null as asyncBaseParent, so only the exception describes the failure.
 */
public interface LoginManagerCallback {
	// =================================================================================
	// Callback interface for login events and exceptions
	// of the async tasks.
	// =================================================================================
	public void onException(AsyncBase asyncBaseParent, Exception ex);
	public void onLoginEvent(LoginEvent loginEvent);
}
