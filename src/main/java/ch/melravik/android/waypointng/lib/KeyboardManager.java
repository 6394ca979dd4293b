package ch.melravik.android.waypointng.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for input fields.
 */
public class KeyboardManager {

    /**
     * Call after the dialog is shown: focuses the view and opens the keyboard with the dialog.
     */
    public static void showKeyboard(AlertDialog dialog, View view) {
        view.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
