/*
 * Shows short on-screen messages; the two-argument call passes Toast.LENGTH_SHORT on to the
 * three-argument one, which builds and shows the toast.
 */
package ch.melravik.android.waypointng.lib;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class ToastManager {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
