/*
 * Receives the parsed client list from AsyncGetClients, null for a non-OK result, or the failure.
 */
package ch.melravik.android.waypointng.lib.soap;

import ch.melravik.android.waypointng.base.data.ClientEntry;

import java.util.ArrayList;

public interface AsyncGetClientsCallback {
	public void doneClients(ArrayList<ClientEntry> vClients);

	public void onExceptionClients(final Exception ex);
}
