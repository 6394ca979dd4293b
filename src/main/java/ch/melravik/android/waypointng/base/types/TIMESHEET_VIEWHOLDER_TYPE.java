/*
 * Int view-type codes for timesheet rows: header 0, item 1, footer 2.
 */
package ch.melravik.android.waypointng.base.types;

public class TIMESHEET_VIEWHOLDER_TYPE {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
}
