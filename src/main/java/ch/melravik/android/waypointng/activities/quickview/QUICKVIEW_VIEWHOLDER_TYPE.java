/*
 * Extends the inherited timesheet edit view types with an action-button type, numbered 8.
 */
package ch.melravik.android.waypointng.activities.quickview;

import ch.melravik.android.waypointng.base.types.EDIT_TIMESHEET_VIEWHOLDER_TYPE;

public class QUICKVIEW_VIEWHOLDER_TYPE extends EDIT_TIMESHEET_VIEWHOLDER_TYPE {
    public static final int TYPE_ACTIONBUTTON = 8;
}
