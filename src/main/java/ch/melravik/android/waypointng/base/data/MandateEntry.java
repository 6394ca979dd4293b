/*
 * Holds one mandate's id, name, active flag, user limit, billing contact details, billing base
 * value and its list of users.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MandateEntry implements Serializable {
    private static final long serialVersionUID = 3715138637728386499L;

    public int mandateId;
    public String mandate;
    public boolean active;
    public int maxUser;
    /**
     * The 100.00 default survives only with the no-argument constructor, because the full
     * constructor always overwrites it.
     */
    public double billingBaseValue = 100.00;
    public String billPrename;
    public String billName;
    public String billEmail;
    public ArrayList<UserEntry> users = new ArrayList<UserEntry>(0);

    public MandateEntry() {
    }

    public MandateEntry(int mandateId, String mandate, boolean active, int maxUser, String billPrename, String billName, String billEmail, ArrayList<UserEntry> users, double billingBaseValue) {
        this.mandateId = mandateId;
        this.mandate = mandate;
        this.active = active;
        this.maxUser = maxUser;
        this.billingBaseValue = billingBaseValue;
        this.billPrename = billPrename;
        this.billName = billName;
        this.billEmail = billEmail;

        // Stores the caller's list reference, so later changes to that list show here. Passing
        // null replaces the default empty list with null.
        this.users = users;
    }
}
