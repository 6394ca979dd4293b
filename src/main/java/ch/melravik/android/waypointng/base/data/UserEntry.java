/*
 * Holds one user: id, name, email, and the id and name of the user's group. The constructor sets
 * every field once, exactly as passed.
 */
package ch.melravik.android.waypointng.base.data;

import java.io.Serializable;

public class UserEntry implements Serializable {
    private static final long serialVersionUID = 8036343489432682866L;
    public int userId;
    public String user;
    public String email;
    public int usergroupId;
    public String usergroup;

    public UserEntry(int userId, String user, String email, int usergroupId, String usergroup) {
        this.userId = userId;
        this.user = user;
        this.email = email;
        this.usergroupId = usergroupId;
        this.usergroup = usergroup;
    }
}
