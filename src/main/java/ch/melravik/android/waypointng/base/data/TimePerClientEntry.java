/*
 * Holds a client's id and name with a time sum kept twice, once as a double and once as a string.
 * Both sums are stored as passed, and nothing keeps them in sync.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class TimePerClientEntry implements Serializable {
    private static final long serialVersionUID = -5704844052789861356L;

    public TimePerClientEntry(int idclient, String client, double timesum, String timesum2) {
        this.idclient = idclient;
        this.client = client;
        this.timesum = timesum;
        this.timesum2 = timesum2;
    }

    public int idclient;
    public String client;
    public double timesum;
    public String timesum2;
}
