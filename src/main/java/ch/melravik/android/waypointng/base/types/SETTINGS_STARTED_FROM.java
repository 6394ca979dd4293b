/*
 * Names the screen that opened settings: login, timesheet or reports.
 */
package ch.melravik.android.waypointng.base.types;

import java.io.Serializable;

public enum SETTINGS_STARTED_FROM implements Serializable {
    SETTINGS_ACTIVITY_STARTED_FROM_LOGIN,
    SETTINGS_ACTIVITY_STARTED_FROM_TIMESHEET,
    SETTINGS_ACTIVITY_STARTED_FROM_REPORTS
}
