/*
 * Describes one project by id and name, with a geofencing flag and links to a waypoint and a
 * workcode by their ids.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class ProjectEntry implements Serializable {
    private static final long serialVersionUID = 986583714916882158L;

    /**
     * Internal system id for the project
     */
    public int projectId = -1;
    /**
     * The name provided by the end user
     */
    public String project = "";
    public boolean enableGeofencing = false;
    /**
     * The -1 defaults are always overwritten by the only constructor, so any -1 found here comes
     * from the caller.
     */
    public int waypointId = -1;
    public int workcodeId = -1;

    public ProjectEntry(int projectId, String project, boolean enableGeofencing, int waypointId, int workcodeId) {
        this.projectId = projectId;
        this.project = project;
        this.enableGeofencing = enableGeofencing;
        this.waypointId = waypointId;
        this.workcodeId = workcodeId;

    }
}
