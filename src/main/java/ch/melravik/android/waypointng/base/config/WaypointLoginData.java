package ch.melravik.android.waypointng.base.config;

import java.io.Serializable;

/**
 * Until the fields are set, ids are -1 and strings are empty.
 */
public class WaypointLoginData implements Serializable {
	private static final long serialVersionUID = 2543015996128593573L;
	public String sessionID = "";
	public int mandateID = -1;
	public int userID = -1;
	public String username = "";
	public String mandate = "";
}
