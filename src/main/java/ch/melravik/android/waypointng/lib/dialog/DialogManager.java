package ch.melravik.android.waypointng.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

/**
 * Shows the app's simple message, question and input dialogs. The dialog managers for config
 * entries extend this class.
 */
public class DialogManager {

    /**
     * A message with an OK button. It may be called off the UI thread (AsyncBase does) and with a
     * null context, which shows nothing.
     */
    public static void showDialog(final Context context, final String title, final String message) {
        showDialog(context, title, message, null);
    }

    public static void showDialog(final Context context, final String title, final String message,
                                  final DialogInterface.OnClickListener callback) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", callback)
                        .show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void showDialogException(Context context, Exception ex) {
        String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        showDialog(context, ex.getClass().getSimpleName(), message);
    }

    /**
     * Both buttons report to the callback, which tells the dialogs apart by the returned instance.
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String message, int icon,
                                              DialogInterface.OnClickListener callback) {
        return yesNo(context, title, message, icon, callback).show();
    }

    public static AlertDialog showYesNoCancelDialog(Context context, String title, String message, int icon,
                                                    DialogInterface.OnClickListener callback) {
        return yesNo(context, title, message, icon, callback)
                .setNeutralButton(android.R.string.cancel, callback)
                .show();
    }

    private static AlertDialog.Builder yesNo(Context context, String title, String message, int icon,
                                             DialogInterface.OnClickListener callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(android.R.string.yes, callback)
                .setNegativeButton(android.R.string.no, callback);
    }

    /**
     * Returns the input field, which the callback reads when OK (BUTTON_POSITIVE) is pressed.
     */
    public static EditText showInputDialog(Context context, String title, DialogInterface.OnClickListener callback) {
        EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .show();
        return input;
    }
}
