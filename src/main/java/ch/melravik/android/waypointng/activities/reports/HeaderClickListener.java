package ch.melravik.android.waypointng.activities.reports;

/**
 * Callbacks for a tap on the header and on a single item, identified by its date.
 */
public interface HeaderClickListener {
    void onHeaderClick();
    void onItemClick(String sDate);
}
