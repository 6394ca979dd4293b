/*
 * Groups settings, login data and basic data in one serializable holder, with each field starting
 * as a new instance.
 */
package ch.melravik.android.waypointng.base.config;

import java.io.Serializable;

public class WaypointRuntimeData implements Serializable {
	
	private static final long serialVersionUID = 8177878293503528299L;

	public WaypointSharedPreferences wsp;
	public WaypointLoginData wld;
	public WaypointBasicData wbd;
	
	public WaypointRuntimeData(){
		wsp = new WaypointSharedPreferences();
		wld = new WaypointLoginData();
		wbd = new WaypointBasicData();
	}

}
