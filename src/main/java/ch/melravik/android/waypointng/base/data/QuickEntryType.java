/*
 * Two kinds of quick entry: work time or a pause.
 */
package ch.melravik.android.waypointng.base.data;

public enum QuickEntryType {
    Worktime, Pause;
}
