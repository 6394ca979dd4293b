/*
 * Holds one offer as an id plus three strings, the name and two time values, stored exactly as the
 * constructor receives them.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class OfferEntry implements Serializable {
    private static final long serialVersionUID = 986583714916882158L;

    /**
     * Internal system id for the offer
     */
    public int offerID = -1;
    /**
     * The empty-string defaults never survive, because the only constructor overwrites every
     * field, null included.
     */
    public String offer = "";
    public String time_calc = "";
    public String time_offer = "";

    public OfferEntry(int offerID, String offer, String time_calc, String time_offer) {
        this.offerID = offerID;
        this.offer = offer;
        this.time_calc = time_calc;
        this.time_offer = time_offer;
    }
}
