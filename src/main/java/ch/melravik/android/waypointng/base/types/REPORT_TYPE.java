/*
 * The three report kinds: start and end, worktime, client ratio.
 */
package ch.melravik.android.waypointng.base.types;

public enum REPORT_TYPE {
    START_END,
    WORKTIME,
    CLIENT_RATIO
}
