package ch.melravik.android.waypointng.lib.dialog;

/**
 * Callback function to receive the number entered
 */
public interface NumberPickerDialogCallback {
    /**
     * Receives the chosen value, either the typed number or a table entry such as 200.
     */
    abstract void numberSelected(int value);
}
