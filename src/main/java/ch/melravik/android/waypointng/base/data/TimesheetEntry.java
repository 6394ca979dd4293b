/*
 * Represents one timesheet entry. It holds start, end and work time as Date values, a description,
 * and client, project and workcode each as an id plus a name. It also holds start and end waypoint
 * ids and a work date string. An entry can be built empty, copied from another entry, or built
 * from every field at once.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;
import java.util.Date;

public class TimesheetEntry implements Serializable {
    private static final long serialVersionUID = -6576739656861223974L;

    /**
     * Ids default to -1 and strings to empty, but the three Date fields start as null. Code
     * reading an entry made with the empty constructor must handle null times.
     */
    public int startWaypointId = -1;
    public int endWaypointId = -1;

    public int entryId = -1;
    public Date startTime;
    public Date endTime;
    public Date workTime;
    public String description = "";
    public String client = "";
    public String project = "";
    public String workcode = "";

    public int clientId = -1;
    public int projectId = -1;
    public int workcodeId = -1;
    public String workdate = "";

    public TimesheetEntry() {
    }

    /**
     * Copies ints and String references, but the three Date objects are shared with the source.
     * Changing a Date in place through one entry, for example with setTime, also changes it in the
     * other.
     */
    public TimesheetEntry(TimesheetEntry another) {
        this.entryId = another.entryId;
        this.startTime = another.startTime;
        this.endTime = another.endTime;
        this.workTime = another.workTime;
        this.description = another.description;
        this.clientId = another.clientId;
        this.client = another.client;
        this.projectId = another.projectId;
        this.project = another.project;
        this.workcodeId = another.workcodeId;
        this.workcode = another.workcode;
        this.startWaypointId = another.startWaypointId;
        this.endWaypointId = another.endWaypointId;
        this.workdate = another.workdate;
    }

    /**
     * The waypoint ids arrive as wpstartId and wpendId, after the workcode pair and before
     * workdate. When fields are added, keep this argument order in step with the assignments
     * below.
     */
    public TimesheetEntry(int entryId, Date startTime, Date endTime, Date workTime,
                          String description, int clientId, String client, int projectId, String project,
                          int workcodeId, String workcode, int wpstartId, int wpendId, String workdate) {
        this.entryId = entryId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.workTime = workTime;
        this.description = description;
        this.clientId = clientId;
        this.client = client;
        this.projectId = projectId;
        this.project = project;
        this.workcodeId = workcodeId;
        this.workcode = workcode;
        this.startWaypointId = wpstartId;
        this.endWaypointId = wpendId;
        this.workdate = workdate;
    }
}
