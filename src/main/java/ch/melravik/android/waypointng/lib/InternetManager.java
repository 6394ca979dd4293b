/*
 * Checks for internet access off the UI thread by resolving a fixed host name, then reports the
 * result on the UI thread through InternetManagerCallback. doInBackground sets
 * isConnected2Internet and isInitialized. onPostExecute compares the result with
 * isConnected2InternetOld and hands both to checkDone. An AsyncTask executes only once, so each
 * later check runs on a new instance from getClone, which carries the previous result forward.
 */
package ch.melravik.android.waypointng.lib;

import android.os.AsyncTask;

import java.net.InetAddress;

// No webservice connection without internet hmmm ;-)
public class InternetManager extends AsyncTask<Void, Void, Void> {
    public boolean isInitialized = false;
    public boolean isConnected2Internet = false;
    protected boolean isConnected2InternetOld = false;

    private InternetManagerCallback internetManagerCallback;
    private Exception exception = null;

    public InternetManager(InternetManagerCallback internetManagerCallback) {
        this.internetManagerCallback = internetManagerCallback;
    }

    /**
     * Only the old result is copied, so isConnected2Internet and isInitialized start false again
     * on the copy.
     */
    public InternetManager getClone() {
        InternetManager im = new InternetManager(internetManagerCallback);
        im.isConnected2InternetOld = isConnected2InternetOld;
        return im;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            InetAddress ipAddr = InetAddress.getByName(Constants.sPingUrl);
            if (ipAddr.equals("")) {
                isConnected2Internet = false;
            } else {
                isConnected2Internet = true;
            }
        } catch (Exception e) {
            exception = e;
            // Any lookup failure counts as offline; the exception is kept in the field.
            isConnected2Internet = false;
        }
        isInitialized = true;
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        boolean bHasChanged = false;
        if (internetManagerCallback != null) {
            // A brand-new instance compares against false, so a first result of connected reports
            // bHasChanged true, while two offline checks in a row report false.
            if (isConnected2InternetOld != isConnected2Internet) {
                bHasChanged = true;
            }
            internetManagerCallback.checkDone(isConnected2Internet, bHasChanged);
        }
        // Updated even without a callback, so the next clone still sees this result.
        isConnected2InternetOld = isConnected2Internet;
    }
}
