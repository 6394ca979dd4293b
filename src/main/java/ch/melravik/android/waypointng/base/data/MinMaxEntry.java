/*
 * Holds one row keyed by a date and a user id, with min, max and work time. All of these except
 * the id are strings stored exactly as passed, with no parsing or checks.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class MinMaxEntry implements Serializable {
    private static final long serialVersionUID = 4795457204419174335L;

    public String sDate;
    public String sMin;
    public String sMax;
    public int iduser;
    public String sWorkTime;

    public MinMaxEntry(String sDate, String sMin, String sMax, int iduser, String sWorkTime) {
        this.sDate = sDate;
        this.sMin = sMin;
        this.sMax = sMax;
        this.iduser = iduser;
        this.sWorkTime = sWorkTime;
    }

}
