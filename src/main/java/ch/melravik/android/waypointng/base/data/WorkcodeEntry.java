/*
 * Holds one workcode: its id, name, a billable flag and a billing factor. The defaults true and 1
 * are always replaced by the constructor arguments.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class WorkcodeEntry implements Serializable {
    private static final long serialVersionUID = -1909693990256984155L;

    public int workcodeId;
    public String workcode;
    public boolean billable = true;
    public double billingFactor = 1d;

    public WorkcodeEntry(int workcodeId, String workcode, boolean billable, double billingFactor) {
        this.workcodeId = workcodeId;
        this.workcode = workcode;
        this.billingFactor = billingFactor;
        this.billable = billable;
    }
}
