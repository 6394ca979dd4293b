package ch.melravik.android.waypointng.lib.dialog;

/**
 *  Defines the dialog type
 */
public enum ConfigDialogType {
    /**
     * Each value fixes the entry class that the item passed to showConfigDialog must have.
     */
    CONFIG_DIALOG_TYPE_CLIENT,
    CONFIG_DIALOG_TYPE_PROJECT,
    CONFIG_DIALOG_TYPE_WORKCODE
}
