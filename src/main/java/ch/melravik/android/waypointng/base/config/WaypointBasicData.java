package ch.melravik.android.waypointng.base.config;

import ch.melravik.android.waypointng.base.data.ClientEntry;
import ch.melravik.android.waypointng.base.data.MandateEntry;
import ch.melravik.android.waypointng.base.data.ProjectEntry;
import ch.melravik.android.waypointng.base.data.WaypointEntry;
import ch.melravik.android.waypointng.base.data.WorkcodeEntry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Master data kept in serializable form. The fixed serialVersionUID keeps serialized copies
 * readable while the class stays compatible.
 */
public class WaypointBasicData implements Serializable{
	private static final long serialVersionUID = -6247604068159749901L;
	
	public ArrayList<WorkcodeEntry> workcodes = new ArrayList<WorkcodeEntry>(0);
	public ArrayList<ClientEntry> clients = new ArrayList<ClientEntry>(0);
	public ArrayList<WaypointEntry> waypoints = new ArrayList<WaypointEntry>(0);
	public MandateEntry mandate = new MandateEntry();
	
	/**
	 * Linear search returning the first client with this id, or null when none matches.
	 */
	public ClientEntry getClientById(int id)
	{
		for (int i=0; i < this.clients.size(); i++)
		{
			if (clients.get(i).clientId == id)
				return clients.get(i);
		}		
		return null;
	}
	
	/**
	 * Linear search returning the first waypoint with this id, or null when none matches.
	 */
	public WaypointEntry getWaypointById(int id)
	{
		for (int i=0; i < this.waypoints.size(); i++)
		{
			if (waypoints.get(i).waypointId == id)
				return waypoints.get(i);
		}		
		return null;
	}
	
	/**
	 * Returns the first project, across all clients, linked to the waypoint, or null.
	 */
	public ProjectEntry getProjectByWaypointId(int id)
	{
        for (int i=0; i<clients.size(); i++)
        {
            for (int j=0;j<clients.get(i).projects.size(); j++)
            {
                if (clients.get(i).projects.get(j).waypointId ==id)
                {
                    return clients.get(i).projects.get(j);
                }
            }
        }
		return null;
	}

    /**
     * Returns the client owning the project with this id, or null if no client lists it.
     */
    public ClientEntry getClientByProjectId(int id)
    {
        for (int i=0; i<clients.size(); i++)
        {
            for (int j=0;j<clients.get(i).projects.size(); j++)
            {
                if (clients.get(i).projects.get(j).projectId == id)
                {
                    return clients.get(i);
                }
            }
        }
        return null;
    }
}
