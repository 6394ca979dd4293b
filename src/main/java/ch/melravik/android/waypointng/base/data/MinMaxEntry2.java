/*
 * Same five fields and constructor shape as MinMaxEntry, under its own class. Date, min, max and
 * work time are kept as strings with a user id, and stored unparsed.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class MinMaxEntry2 implements Serializable {
    private static final long serialVersionUID = 4795457204419174335L;

    public String sDate;
    public String sMin;
    public String sMax;
    public int iduser;
    public String sWorkTime;

    public MinMaxEntry2(String sDate, String sMin, String sMax, int iduser, String sWorkTime) {
        this.sDate = sDate;
        this.sMin = sMin;
        this.sMax = sMax;
        this.iduser = iduser;
        this.sWorkTime = sWorkTime;
    }

}
