/*
 * Sections of the extended settings list: theme, labels, GPS, miscellaneous, developer.
 */
package ch.melravik.android.waypointng.base.types;

public enum SETTINGS_EXTENDED_ADAPTER_TYPE {
    ADAPTER_TYPE_THEME,
    ADAPTER_TYPE_LABELS,
    ADAPTER_TYPE_GPS,
    ADAPTER_TYPE_MISC,
    ADAPTER_TYPE_DEV
}
