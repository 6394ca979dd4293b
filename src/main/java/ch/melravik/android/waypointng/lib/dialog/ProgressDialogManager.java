package ch.melravik.android.waypointng.lib.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the wait dialog of a running server call; the caller cancels it when the call is done.
 */
public class ProgressDialogManager {

    public static ProgressDialog show(Context context, String message) {
        return ProgressDialog.show(context, null, message, true, false);
    }
}
