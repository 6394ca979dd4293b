/*
 * Receives work code fetch results: the parsed list, which may be null, or the failure's
 * exception.
 */
package ch.melravik.android.waypointng.lib.soap;

import ch.melravik.android.waypointng.base.data.WorkcodeEntry;

import java.util.ArrayList;

public interface AsyncGetWorkcodesCallback {
	public void doneWorkcodes(ArrayList<WorkcodeEntry> vEntries);
	public void onExceptionWorkcodes(Exception e);
}
