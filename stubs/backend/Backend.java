/*
 * Replacement of the app's SOAP back end (the real server can't be had): the data, kept in memory
 * and loaded from a seed file, and the 17 functions the app calls, each computing its answer from
 * that data. SoapServer puts it on HTTP.
 */
package backend;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Backend {

    static final String OK = "-1";
    static final String NOT_FOUND = "-21";
    static final String IN_USE = "-22";
    static final String WRONG_USER = "-51";
    static final String WRONG_PASSWORD = "-52";
    static final String NO_SESSION = "-53";
    static final String MANDATE_INACTIVE = "-54";
    static final String USER_INACTIVE = "-55";

    public static class Mandate {
        public int id;
        public String mandate;
        public boolean active = true;
        public int maxUser;
        public String billPrename = "";
        public String billName = "";
        public String billEmail = "";
        public double billingBaseValue;
    }

    public static class User {
        public int id;
        public int mandate;
        public String username;
        public String password;
        public String email = "";
        public int idusergroups;
        public String usergroup = "";
        public boolean active = true;
    }

    public static class Workcode {
        public int id;
        public int mandate;
        public String workcode;
        public boolean billable = true;
        public double billingfactor = 1.0;
    }

    public static class Project {
        public int id;
        public String project;
        public boolean enablegeofencing;
        public int idwaypoint = -1;
        public int idworkcode = -1;
    }

    public static class Offer {
        public int id;
        public String offer;
    }

    public static class Client {
        public int id;
        public int mandate;
        public String client;
        public List<Project> projects = new ArrayList<Project>();
        public List<Offer> offers = new ArrayList<Offer>();
    }

    public static class Waypoint {
        public int id;
        public int user;
        public String waypoint;
        public double lat;
        public double lng;
        public double radius;
    }

    /** A seed entry gives its day as daysAgo (0 = the day the server starts) and the times of day. */
    public static class Entry {
        public int id;
        public int user;
        public String timeFrom;
        public String timeTo;
        public String description = "";
        public int idclient;
        public int idproject;
        public int idworkcode = -1;
        public int idwpstart = -1;
        public int idwpend = -1;
        public Integer daysAgo;
        public String from;
        public String to;
    }

    public List<Mandate> mandates = new ArrayList<Mandate>();
    public List<User> users = new ArrayList<User>();
    public List<Workcode> workcodes = new ArrayList<Workcode>();
    public List<Client> clients = new ArrayList<Client>();
    public List<Waypoint> waypoints = new ArrayList<Waypoint>();
    public List<Entry> timesheets = new ArrayList<Entry>();

    /** Session id to user id. */
    public final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** The functions called, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1000;

    public static Backend load(String seedFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
        Backend backend = new Gson().fromJson(reader, Backend.class);
        reader.close();
        for (Entry e : backend.timesheets) {
            if (e.daysAgo != null) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -e.daysAgo);
                String date = fmt("yyyy-MM-dd").format(day.getTime());
                e.timeFrom = date + " " + e.from;
                e.timeTo = date + " " + e.to;
            }
        }
        return backend;
    }

    /** Answers one call: the properties of its "return" element. */
    public synchronized Map<String, Object> call(String function, Map<String, String> p) {
        calls.add(function);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (function.equals("Login")) {
            login(p, r);
            return r;
        }
        Integer userId = sessions.get(p.get("idsession"));
        if (userId == null) {
            r.put("result", NO_SESSION);
            return r;
        }
        User user = find(users, userId);
        r.put("result", OK);
        if (function.equals("Logout")) {
            sessions.remove(p.get("idsession"));
        } else if (function.equals("GetMandateInfo")) {
            mandateInfo(user, r);
        } else if (function.equals("GetWorkcodesForUser")) {
            List<Object> data = new ArrayList<Object>();
            for (Workcode w : workcodes) {
                if (w.mandate == user.mandate) {
                    data.add(map("idworkcode", w.id, "workcode", w.workcode, "billable", w.billable ? "1" : "0",
                            "billingfactor", w.billingfactor));
                }
            }
            r.put("data", data);
        } else if (function.equals("GetClientsForUser")) {
            clientsOf(user, r);
        } else if (function.equals("GetWaypointsForUser")) {
            List<Object> data = new ArrayList<Object>();
            for (Waypoint w : waypoints) {
                if (w.user == user.id) {
                    data.add(map("idwaypoint", w.id, "waypoint", w.waypoint, "lat", w.lat, "lng", w.lng, "radius", w.radius));
                }
            }
            r.put("data", data);
        } else if (function.equals("GetTimesheet")) {
            timesheet(user, p, r);
        } else if (function.equals("DeleteTimesheetEntry")) {
            Entry e = find(timesheets, Integer.parseInt(p.get("idtimesheet")));
            if (e == null || e.user != user.id) {
                r.put("result", NOT_FOUND);
            } else {
                timesheets.remove(e);
                r.put("id", e.id);
            }
        } else if (function.equals("UpdateTimesheetEntry")) {
            updateEntry(user, p, r);
        } else if (function.equals("UpdateConfigText") || function.equals("UpdateWorkcode")
                || function.equals("UpdateConfigProject")) {
            updateConfig(user, p, r);
        } else if (function.equals("UpdateWaypoint")) {
            updateWaypoint(user, p, r);
        } else if (function.equals("UpdateMandate")) {
            updateMandate(p, r);
        } else if (function.equals("DeleteConfigText")) {
            deleteConfig(user, Integer.parseInt(p.get("idconfig")), Integer.parseInt(p.get("idtext")), r);
        } else if (function.equals("GetWorkStartEnd")) {
            workStartEnd(user, p, r);
        } else if (function.equals("GetTimePerClient")) {
            timePerClient(user, p, r);
        } else {
            throw new IllegalArgumentException("unknown function " + function);
        }
        return r;
    }

    private void login(Map<String, String> p, Map<String, Object> r) {
        String mandateName = p.get("mandate");
        String userName = p.get("user");
        Mandate mandate = null;
        for (Mandate m : mandates) {
            if (m.mandate.equalsIgnoreCase(mandateName)) {
                mandate = m;
            }
        }
        User user = null;
        for (User u : users) {
            if (mandate != null && u.mandate == mandate.id && u.username.equalsIgnoreCase(userName)) {
                user = u;
            }
        }
        if (user == null) {
            r.put("result", WRONG_USER);
        } else if (!hmac((mandateName + " " + userName).toLowerCase(), user.password).equalsIgnoreCase(p.get("password"))) {
            r.put("result", WRONG_PASSWORD);
        } else if (!mandate.active) {
            r.put("result", MANDATE_INACTIVE);
        } else if (!user.active) {
            r.put("result", USER_INACTIVE);
        } else {
            String session = UUID.randomUUID().toString();
            sessions.put(session, user.id);
            r.put("result", OK);
            r.put("iduser", user.id);
            r.put("username", user.username);
            r.put("idmandate", mandate.id);
            r.put("mandate", mandate.mandate);
            r.put("idsession", session);
        }
    }

    /** The password check: hex HMAC-SHA256 of the password, keyed with the lower-cased "mandate user". */
    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void mandateInfo(User user, Map<String, Object> r) {
        Mandate m = find(mandates, user.mandate);
        r.put("id", m.id);
        r.put("mandate", m.mandate);
        r.put("active", Boolean.toString(m.active));
        r.put("maxUser", m.maxUser);
        r.put("billPrename", m.billPrename);
        r.put("billName", m.billName);
        r.put("billEmail", m.billEmail);
        r.put("billingBaseValue", m.billingBaseValue);
        List<Object> list = new ArrayList<Object>();
        for (User u : users) {
            if (u.mandate == m.id) {
                list.add(map("idusers", u.id, "username", u.username, "email", u.email,
                        "idusergroups", u.idusergroups, "usergroup", u.usergroup));
            }
        }
        r.put("users", list);
    }

    private void clientsOf(User user, Map<String, Object> r) {
        List<Object> data = new ArrayList<Object>();
        for (Client c : clients) {
            if (c.mandate != user.mandate) {
                continue;
            }
            List<Object> projects = new ArrayList<Object>();
            for (Project pr : c.projects) {
                projects.add(map("idproject", pr.id, "project", pr.project, "enablegeofencing", pr.enablegeofencing ? "1" : "0",
                        "idwaypoint", pr.idwaypoint, "idworkcode", pr.idworkcode));
            }
            List<Object> offers = new ArrayList<Object>();
            for (Offer o : c.offers) {
                offers.add(map("idoffer", o.id, "offer", o.offer));
            }
            data.add(map("idclient", c.id, "client", c.client, "projects", projects, "offers", offers));
        }
        r.put("data", data);
    }

    private List<Entry> entriesOf(User user, String from, String to) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : timesheets) {
            String day = e.timeFrom.substring(0, 10);
            if (e.user == user.id && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.timeFrom.compareTo(b.timeFrom);
            }
        });
        return list;
    }

    private void timesheet(User user, Map<String, String> p, Map<String, Object> r) {
        List<Object> data = new ArrayList<Object>();
        for (Entry e : entriesOf(user, p.get("date"), p.get("date2"))) {
            Client c = find(clients, e.idclient);
            Project pr = c == null ? null : find(c.projects, e.idproject);
            Workcode w = find(workcodes, e.idworkcode);
            data.add(map("idtimesheet", e.id, "timeFrom", e.timeFrom, "timeTo", e.timeTo,
                    "workdate", e.timeFrom.substring(0, 10), "timeDif", hms(seconds(e)), "description", e.description,
                    "idclient", e.idclient, "client", c == null ? "" : c.client,
                    "idproject", e.idproject, "project", pr == null ? "" : pr.project,
                    "idworkcode", e.idworkcode, "workcode", w == null ? "" : w.workcode,
                    "idwpstart", e.idwpstart, "idwpend", e.idwpend));
        }
        r.put("data", data);
    }

    private void updateEntry(User user, Map<String, String> p, Map<String, Object> r) {
        int id = Integer.parseInt(p.get("idtimesheet"));
        Entry e;
        if (id == -1) {
            e = new Entry();
            e.id = nextId++;
            e.user = user.id;
            timesheets.add(e);
        } else {
            e = find(timesheets, id);
            if (e == null || e.user != user.id) {
                r.put("result", NOT_FOUND);
                return;
            }
        }
        e.idclient = Integer.parseInt(p.get("idclient"));
        e.idproject = Integer.parseInt(p.get("idproject"));
        e.idworkcode = Integer.parseInt(p.get("idworkcode"));
        e.idwpstart = Integer.parseInt(p.get("idwpstart"));
        e.idwpend = Integer.parseInt(p.get("idwpend"));
        e.timeFrom = p.get("timeFrom");
        e.timeTo = p.get("timeTo");
        e.description = p.get("description") == null ? "" : p.get("description");
        r.put("idtimesheet", e.id);
    }

    private void updateConfig(User user, Map<String, String> p, Map<String, Object> r) {
        String config = p.get("idconfig");
        int id = Integer.parseInt(p.get("idtext"));
        String text = p.get("text");
        if (config.equals("0")) {
            Client c = id == -1 ? new Client() : find(clients, id);
            if (c == null) {
                r.put("result", NOT_FOUND);
                return;
            }
            if (id == -1) {
                c.id = nextId++;
                c.mandate = user.mandate;
                clients.add(c);
            }
            c.client = text;
            r.put("id", c.id);
        } else if (config.equals("1")) {
            Project pr = null;
            // A project is added to, or looked up under, the client named by idparent.
            Client parent = find(clients, Integer.parseInt(p.get("idparent")));
            if (id == -1 && parent != null) {
                pr = new Project();
                pr.id = nextId++;
                parent.projects.add(pr);
            } else if (parent != null) {
                pr = find(parent.projects, id);
            }
            if (pr == null) {
                r.put("result", NOT_FOUND);
                return;
            }
            pr.project = text;
            if (p.containsKey("enablegeofencing")) {
                pr.enablegeofencing = p.get("enablegeofencing").equals("1");
                pr.idwaypoint = Integer.parseInt(p.get("idwaypoint"));
                pr.idworkcode = Integer.parseInt(p.get("idworkcode"));
            }
            r.put("id", pr.id);
        } else if (config.equals("2")) {
            Workcode w = id == -1 ? new Workcode() : find(workcodes, id);
            if (w == null) {
                r.put("result", NOT_FOUND);
                return;
            }
            if (id == -1) {
                w.id = nextId++;
                w.mandate = user.mandate;
                workcodes.add(w);
            }
            w.workcode = text;
            if (p.containsKey("billable")) {
                w.billable = p.get("billable").equals("1");
                w.billingfactor = Double.parseDouble(p.get("billingfactor"));
            }
            r.put("id", w.id);
        } else {
            r.put("result", NOT_FOUND);
        }
    }

    private void updateWaypoint(User user, Map<String, String> p, Map<String, Object> r) {
        int id = Integer.parseInt(p.get("idtext"));
        Waypoint w = id == -1 ? new Waypoint() : find(waypoints, id);
        if (w == null) {
            r.put("result", NOT_FOUND);
            return;
        }
        if (id == -1) {
            w.id = nextId++;
            w.user = Integer.parseInt(p.get("idparent"));
            waypoints.add(w);
        }
        String name = p.get("name");
        w.waypoint = name != null && !name.equals("") ? name : p.get("text");
        w.lat = Double.parseDouble(p.get("lat"));
        w.lng = Double.parseDouble(p.get("lng"));
        w.radius = Double.parseDouble(p.get("rad"));
        r.put("id", w.id);
    }

    /** Empty values leave a field unchanged. */
    private void updateMandate(Map<String, String> p, Map<String, Object> r) {
        Mandate m = find(mandates, Integer.parseInt(p.get("id")));
        if (m == null) {
            r.put("result", NOT_FOUND);
            return;
        }
        if (!empty(p.get("billingBaseValue"))) m.billingBaseValue = Double.parseDouble(p.get("billingBaseValue"));
        if (!empty(p.get("mandate"))) m.mandate = p.get("mandate");
        if (!empty(p.get("active"))) m.active = Boolean.parseBoolean(p.get("active"));
        if (!empty(p.get("maxUser"))) m.maxUser = Integer.parseInt(p.get("maxUser"));
        if (!empty(p.get("billPrename"))) m.billPrename = p.get("billPrename");
        if (!empty(p.get("billName"))) m.billName = p.get("billName");
        if (!empty(p.get("billEmail"))) m.billEmail = p.get("billEmail");
        r.put("id", m.id);
    }

    /** An entry that a project or a timesheet entry still uses is not deleted (-22). */
    private void deleteConfig(User user, int config, int id, Map<String, Object> r) {
        boolean used = false;
        Object gone = null;
        if (config == 0) {
            Client c = find(clients, id);
            used = c != null && !c.projects.isEmpty();
            for (Entry e : timesheets) used |= e.idclient == id;
            gone = c;
            if (!used && c != null) clients.remove(c);
        } else if (config == 1) {
            for (Entry e : timesheets) used |= e.idproject == id;
            for (Client c : clients) {
                Project pr = find(c.projects, id);
                if (pr != null) {
                    gone = pr;
                    if (!used) c.projects.remove(pr);
                }
            }
        } else if (config == 2) {
            Workcode w = find(workcodes, id);
            for (Entry e : timesheets) used |= e.idworkcode == id;
            for (Client c : clients) for (Project pr : c.projects) used |= pr.idworkcode == id;
            gone = w;
            if (!used && w != null) workcodes.remove(w);
        } else if (config == 3) {
            Waypoint w = find(waypoints, id);
            for (Entry e : timesheets) used |= e.idwpstart == id || e.idwpend == id;
            for (Client c : clients) for (Project pr : c.projects) used |= pr.idwaypoint == id;
            gone = w;
            if (!used && w != null) waypoints.remove(w);
        }
        if (used) {
            r.put("result", IN_USE);
        } else if (gone == null) {
            r.put("result", NOT_FOUND);
        } else {
            r.put("id", id);
        }
    }

    private void workStartEnd(User user, Map<String, String> p, Map<String, Object> r) {
        Map<String, List<Entry>> days = new TreeMap<String, List<Entry>>();
        for (Entry e : entriesOf(user, p.get("date"), p.get("date2"))) {
            String day = e.timeFrom.substring(0, 10);
            if (!days.containsKey(day)) days.put(day, new ArrayList<Entry>());
            days.get(day).add(e);
        }
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<String, List<Entry>> day : days.entrySet()) {
            String start = null;
            String end = null;
            long work = 0;
            for (Entry e : day.getValue()) {
                start = start == null || e.timeFrom.compareTo(start) < 0 ? e.timeFrom : start;
                end = end == null || e.timeTo.compareTo(end) > 0 ? e.timeTo : end;
                work += seconds(e);
            }
            data.add(map("workDate", day.getKey(), "workStart", start, "workEnd", end, "iduser", user.id, "workTime", hms(work)));
        }
        r.put("data", data);
    }

    private void timePerClient(User user, Map<String, String> p, Map<String, Object> r) {
        String month = p.get("date");
        final Map<Integer, Long> perClient = new HashMap<Integer, Long>();
        for (Entry e : entriesOf(user, month + "-01", month + "-31")) {
            Long sum = perClient.get(e.idclient);
            perClient.put(e.idclient, (sum == null ? 0 : sum) + seconds(e));
        }
        List<Integer> ids = new ArrayList<Integer>(perClient.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return perClient.get(b).compareTo(perClient.get(a));
            }
        });
        int top = Integer.parseInt(p.get("topcount"));
        List<Object> data = new ArrayList<Object>();
        for (Integer id : ids.subList(0, Math.min(top, ids.size()))) {
            Client c = find(clients, id);
            long s = perClient.get(id);
            data.add(map("idclient", id, "client", c == null ? "" : c.client, "timesum", s / 3600.0,
                    "timesum2", String.format(Locale.US, "%02d:%02d", s / 3600, s % 3600 / 60)));
        }
        r.put("data", data);
    }

    private static long seconds(Entry e) {
        try {
            return (fmt("yyyy-MM-dd HH:mm:ss").parse(e.timeTo).getTime() - fmt("yyyy-MM-dd HH:mm:ss").parse(e.timeFrom).getTime()) / 1000;
        } catch (ParseException ex) {
            return 0;
        }
    }

    private static String hms(long s) {
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    private static SimpleDateFormat fmt(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    private static boolean empty(String s) {
        return s == null || s.equals("");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The element with that id (every data class has an int field "id"), or null. */
    private static <T> T find(List<T> list, int id) {
        for (T t : list) {
            try {
                if (t.getClass().getField("id").getInt(t) == id) return t;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return null;
    }
}
