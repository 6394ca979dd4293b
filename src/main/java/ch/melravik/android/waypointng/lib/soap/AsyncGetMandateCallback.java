/*
 * Receives the parsed MandateEntry from AsyncGetMandate, null for a non-OK result, or the failure.
 */
package ch.melravik.android.waypointng.lib.soap;

import ch.melravik.android.waypointng.base.data.MandateEntry;

public interface AsyncGetMandateCallback {
	public void doneMandate(MandateEntry mandate);
	public void onExceptionMandate(final Exception ex);
}
