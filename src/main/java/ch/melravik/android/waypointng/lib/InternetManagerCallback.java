/*
 * Receives each connectivity result and whether it changed since the last check.
 */
package ch.melravik.android.waypointng.lib;

public interface InternetManagerCallback {
    public void checkDone(boolean isConnected, boolean bHasChanged);
}
