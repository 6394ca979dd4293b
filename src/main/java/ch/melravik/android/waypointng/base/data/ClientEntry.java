/*
 * Pairs a client id and name with lists of that client's projects and offers. The id defaults to
 * -1, and both lists start empty.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientEntry implements Serializable {
    private static final long serialVersionUID = 1413026105602440742L;

    public int clientId = -1;
    public String client = "";
    public ArrayList<ProjectEntry> projects = new ArrayList<ProjectEntry>(0);
    public ArrayList<OfferEntry> offers = new ArrayList<OfferEntry>(0);

    public ClientEntry(int clientId, String client) {
        this.clientId = clientId;
        this.client = client;
    }

    /**
     * Copies only the id and the name. The copy gets fresh empty project and offer lists, not the
     * source's entries.
     */
    @Override
    public ClientEntry clone() {
        return new ClientEntry(this.clientId, this.client);
    }
}
