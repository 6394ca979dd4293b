/*
 * Plain holder for a quickview entry's stored state; -1 marks an unset client, project, workcode
 * or waypoint, and the description defaults to empty.
 */
package ch.melravik.android.waypointng.activities.quickview;

import java.util.Date;

public class QuickviewStateObject
{
    public QUICKVIEW_STATE quickviewState = null;
    public Date            start;
    public Date            end;
    public int             client = -1;
    public int             project = -1;
    public int             workcode = -1;
    public int             startWp = -1;
    public int             endWp = -1;
    public String          desc = "";
}
