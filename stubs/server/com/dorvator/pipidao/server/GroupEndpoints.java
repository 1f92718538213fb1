package com.dorvator.pipidao.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;

/**
 * Replacement backend, group area: member positions, the fence, help requests and alarm records, gatherings.
 * State kept on the group row: FENCE {OPEN, CENTERX (lng), CENTERY (lat), DISTANCE (m), ALARMSTARTTIME,
 * ALARMENDTIME}, ISPOSTION ("0" = members may not see each other's positions; "1" when absent), ALARMOFF (ids of
 * members whose alarm the owner switched off), CLUMP {CONGREGATEDTIME, PLACENAME, ZBX (lat), ZBY (lng), ALARMTIME
 * (minutes), CONFINES (m), OPEN}. On the user row (shared with the around area): LON, LAT and LOCTIME of the last
 * position, SHARE ("1" = the user shares the position). Table "alarms": ID, GROUPID, CONTEXT, ADDDATE.
 * Replies: "9" for an unknown group or user, "0" for a refused value, "2" for done.
 */
final class GroupEndpoints {

    private static final String TIME = "yyyy-MM-dd HH:mm";

    static void register() {
        ReplacementServer.on("getLoaction", "details", p -> {
            State.Row group = group(p);
            if (group == null) {
                return realuts("9");
            }
            State.Row row = new State.Row();
            row.put("ISPOSTION", "0".equals(group.s("ISPOSTION")) ? "0" : "1");
            return realuts(Collections.singletonList(row));
        });
        ReplacementServer.on("getGroupdetails", "groupdetail", GroupEndpoints::groupdetail);
        ReplacementServer.on("getGroupdetails", "record", p -> {
            State.Row group = group(p);
            if (group == null) {
                return realuts("9");
            }
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row record : ReplacementServer.state.where("alarms", "GROUPID", group.s("ID"))) {
                rows.add(0, record.pick("ID", "CONTEXT", "ADDDATE"));
            }
            return realuts(rows);
        });
        ReplacementServer.on("getGroupAllUser", "groupuser", p -> {
            State.Row group = group(p);
            if (group == null) {
                return realuts("9");
            }
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row user : members(group)) {
                rows.add(member(group, user).pick("AGUID", "USERFACE", "PETNAME", "IDENTITY", "SEX", "DETAILED", "ZBX",
                        "ZBY", "ISOPEN"));
            }
            return realuts(rows);
        });
        ReplacementServer.on("getGroupAlarm", "policetime", p -> {
            State.Row group = group(p);
            if (group == null) {
                return realuts("9");
            }
            State.Row fence = (State.Row) group.get("FENCE");
            return realuts(fence == null ? "1" : fence.pick("CENTERY", "CENTERX", "DISTANCE"));
        });
        ReplacementServer.on("getGroupAlarm", "add", GroupEndpoints::setFence);
        ReplacementServer.on("setstate", "isopenalarm", p -> {
            State.Row group = group(p);
            if (group == null || !group.list("MEMBERS").contains(p.get("userid"))) {
                return realuts("9");
            }
            group.list("ALARMOFF").remove(p.get("userid"));
            if (!"1".equals(p.get("isopen"))) {
                group.list("ALARMOFF").add(p.get("userid"));
            }
            return realuts("2");
        });
        ReplacementServer.on("setstate", "launched", p -> {
            State.Row group = group(p);
            if (group == null || group.get("FENCE") == null) {
                return realuts("9");
            }
            ((State.Row) group.get("FENCE")).put("OPEN", "1".equals(p.get("isopen")) ? "1" : "0");
            return realuts("2");
        });
        ReplacementServer.on("setstate", "isgather", GroupEndpoints::gather);
        ReplacementServer.on("addUserToGroup", "isgather", GroupEndpoints::gather);
        ReplacementServer.on("putClump", "details", GroupEndpoints::clump);
        ReplacementServer.on("getClump", "details", GroupEndpoints::clump);
        ReplacementServer.on("putClump", "addassembled", GroupEndpoints::addClump);
        ReplacementServer.on("putClump", "getassebbled", p -> {
            State.Row user = ReplacementServer.state.user(p.get("userid"));
            if (user == null) {
                return realuts("9");
            }
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row group : ChatService.joinedGroups(ReplacementServer.state, user)) {
                State.Row clump = (State.Row) group.get("CLUMP");
                if (clump != null) { // open or closed: the app asks each gathering's state with details
                    State.Row row = group.pick("HXGUID:ID", "GROUPNAME");
                    row.put("AssembledClassList", Collections.singletonList(
                            clump.pick("ZBX", "ZBY", "ALARMTIME", "CONFINES", "CONGREGATEDTIME")));
                    rows.add(row);
                }
            }
            return realuts(rows);
        });
        ReplacementServer.on("getUserGroup", "get", p -> {
            State.Row user = ReplacementServer.state.user(p.get("userid"));
            if (user == null) {
                return realuts("9");
            }
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row group : ChatService.joinedGroups(ReplacementServer.state, user)) {
                State.Row fence = group.get("FENCE") == null ? new State.Row() : (State.Row) group.get("FENCE");
                State.Row row = fence.pick("CENTERX", "CENTERY", "DISTANCE", "ALARMSTARTTIME", "ALARMENDTIME",
                        "STARTTIME:ALARMSTARTTIME", "ENDTIME:ALARMENDTIME");
                row.put("HXGUID", group.s("ID"));
                row.put("TEAMNAME", group.s("GROUPNAME"));
                boolean on = "1".equals(openState(fence)) && !group.list("ALARMOFF").contains(user.s("ID"));
                row.put("ISOPEN", on ? "1" : "0");
                rows.add(row);
            }
            return realuts(rows);
        });
        ReplacementServer.on("submitUserLocation", "add", p -> {
            State.Row user = ReplacementServer.state.user(p.get("userid"));
            if (user == null || number(p.get("x")) == null || number(p.get("y")) == null) {
                return realuts(user == null ? "9" : "0");
            }
            user.put("LON", p.get("x"));
            user.put("LAT", p.get("y"));
            user.put("LOCTIME", new SimpleDateFormat(TIME).format(new Date()));
            return realuts("2");
        });
        ReplacementServer.on("submitAlarm", "adhuge", p -> record(p, "超出了电子围栏范围"));
        ReplacementServer.on("submitCustomAlarm", "adcustom", p -> {
            String text = p.get("context") == null ? "" : p.get("context").trim();
            return text.isEmpty() ? realuts(group(p) == null ? "9" : "0") : record(p, "发起求助：" + text);
        });
    }

    private static Object groupdetail(Map<String, String> p) {
        State.Row group = group(p);
        if (group == null || group.get("FENCE") == null) {
            return realuts("9");
        }
        State.Row fence = (State.Row) group.get("FENCE");
        State.Row row = fence.pick("ALARMSTARTTIME", "ALARMENDTIME", "CENTERX", "CENTERY", "DISTANCE", "HXGUID");
        row.put("OPENSTATE", openState(fence));
        row.put("HXGUID", group.s("ID"));
        State.Row self = ReplacementServer.state.user(p.get("userid"));
        List<State.Row> members = new ArrayList<State.Row>();
        for (State.Row user : members(group)) {
            State.Row member = member(group, user);
            member.put("ISFRIEND", self != null && self.list("FRIENDS").contains(user.s("ID")) ? "1" : "0");
            member.put("ALARMSTATE", group.list("ALARMOFF").contains(user.s("ID")) ? "0" : "1");
            members.add(member.pick("AGUID", "PETNAME", "USERFACE", "SEX", "ISFRIEND", "ISOPEN", "IDENTITY", "ZBX",
                    "ZBY", "ALARMSTATE", "DETAILED", "DIS"));
        }
        row.put("GroupUserList", members);
        return realuts(Collections.singletonList(row));
    }

    /** Creates or replaces the group's fence; a new fence starts switched on. */
    private static Object setFence(Map<String, String> p) {
        State.Row group = group(p);
        if (group == null || !group.list("MEMBERS").contains(p.get("userid"))) {
            return realuts("9");
        }
        Date start = time(p.get("alarmstarttime"));
        Date end = time(p.get("alarmendtime"));
        if (number(p.get("centerx")) == null || number(p.get("centery")) == null || digits(p.get("distance")) == null
                || start == null || end == null || !end.after(start)) {
            return realuts("0");
        }
        State.Row fence = group.get("FENCE") == null ? new State.Row() : (State.Row) group.get("FENCE");
        fence.put("OPEN", fence.get("OPEN") == null ? "1" : fence.get("OPEN"));
        fence.put("CENTERX", p.get("centerx"));
        fence.put("CENTERY", p.get("centery"));
        fence.put("DISTANCE", digits(p.get("distance")));
        fence.put("ALARMSTARTTIME", new SimpleDateFormat(TIME).format(start));
        fence.put("ALARMENDTIME", new SimpleDateFormat(TIME).format(end));
        group.put("FENCE", fence);
        return realuts("2");
    }

    private static Object gather(Map<String, String> p) {
        State.Row group = group(p);
        if (group == null) {
            return realuts("9");
        }
        State.Row clump = (State.Row) group.get("CLUMP");
        if (clump == null) {
            return realuts("0");
        }
        clump.put("OPEN", "1".equals(p.get("state")) ? "1" : "0");
        return realuts("2");
    }

    /** "3" when the gathering is switched off, else the gathering as a list of one ([] when there is none). */
    private static Object clump(Map<String, String> p) {
        State.Row group = group(p);
        if (group == null) {
            return realuts("9");
        }
        State.Row clump = (State.Row) group.get("CLUMP");
        if (clump != null && !"1".equals(clump.s("OPEN"))) {
            return realuts("3");
        }
        return realuts(clump == null ? Collections.emptyList() : Collections.singletonList(
                clump.pick("CONGREGATEDTIME", "PLACENAME", "ZBX", "ZBY", "ALARMTIME", "CONFINES")));
    }

    /** Sets the group's one gathering (a second one replaces it) and switches it on. */
    private static Object addClump(Map<String, String> p) {
        State.Row group = group(p);
        if (group == null || !group.list("MEMBERS").contains(p.get("userid"))) {
            return realuts("9");
        }
        // the app sends the time as "yyyy-M-d  H:mm" (two spaces)
        Date when = time(p.get("assembdate") == null ? null : p.get("assembdate").replaceAll("\\s+", " "));
        if (when == null || p.get("place") == null || p.get("place").trim().isEmpty() || digits(p.get("confines")) == null
                || digits(p.get("time")) == null || number(p.get("zbx")) == null || number(p.get("zby")) == null) {
            return realuts("0");
        }
        State.Row clump = new State.Row();
        clump.put("CONGREGATEDTIME", new SimpleDateFormat(TIME).format(when));
        clump.put("PLACENAME", p.get("place"));
        clump.put("ZBX", p.get("zbx"));
        clump.put("ZBY", p.get("zby"));
        clump.put("ALARMTIME", digits(p.get("time")));
        clump.put("CONFINES", digits(p.get("confines")));
        clump.put("OPEN", "1");
        group.put("CLUMP", clump);
        return realuts("2");
    }

    /** Adds an alarm record of the user in the group: the user's pet name and the text. */
    private static Object record(Map<String, String> p, String text) {
        State.Row group = group(p);
        State.Row user = ReplacementServer.state.user(p.get("userid"));
        if (group == null || user == null || !group.list("MEMBERS").contains(user.s("ID"))) {
            return realuts("9");
        }
        State.Row record = new State.Row();
        record.put("ID", ReplacementServer.state.newId());
        record.put("GROUPID", group.s("ID"));
        record.put("CONTEXT", user.s("PETNAME") + text);
        record.put("ADDDATE", new SimpleDateFormat(TIME).format(new Date()));
        ReplacementServer.state.table("alarms").add(record);
        return realuts("2");
    }

    /** A member's row: identity, sharing flag, position ("null" when unknown) and where it stands to the fence. */
    private static State.Row member(State.Row group, State.Row user) {
        State.Row row = user.pick("AGUID:ID", "PETNAME", "USERFACE", "SEX");
        row.put("IDENTITY", user.s("ID").equals(group.s("GROUPUSERID")) ? "团主" : "团员");
        row.put("ISOPEN", "1".equals(user.s("SHARE")) ? "1" : "0");
        boolean located = number(user.s("LON")) != null && number(user.s("LAT")) != null;
        row.put("ZBX", located ? user.s("LON") : "null");
        row.put("ZBY", located ? user.s("LAT") : "null");
        State.Row fence = (State.Row) group.get("FENCE");
        if (!located) {
            row.put("DETAILED", "暂无位置信息");
            row.put("DIS", "0");
        } else if (fence == null) {
            row.put("DETAILED", user.s("LOCTIME").isEmpty() ? "已定位" : "位置更新于" + user.s("LOCTIME"));
            row.put("DIS", "0");
        } else {
            double[] centre = {Double.parseDouble(fence.s("CENTERX")), Double.parseDouble(fence.s("CENTERY"))};
            long metres = Math.round(1000 * AroundEndpoints.km(centre, user, "LON", "LAT"));
            row.put("DETAILED", "距围栏中心" + metres + "米");
            row.put("DIS", metres > Long.parseLong(fence.s("DISTANCE")) ? "1" : "0");
        }
        return row;
    }

    /** "1" on, "0" switched off, "2" when the alarm window has ended. */
    private static String openState(State.Row fence) {
        Date end = time(fence.s("ALARMENDTIME"));
        if (end == null) {
            return "0";
        }
        return end.before(new Date()) ? "2" : fence.s("OPEN");
    }

    /** The group's members, owner first. */
    private static List<State.Row> members(State.Row group) {
        List<State.Row> users = new ArrayList<State.Row>();
        for (Object id : group.list("MEMBERS")) {
            State.Row user = ReplacementServer.state.user(String.valueOf(id));
            if (user != null) {
                users.add(id.equals(group.s("GROUPUSERID")) ? 0 : users.size(), user);
            }
        }
        return users;
    }

    private static State.Row group(Map<String, String> p) {
        return ReplacementServer.state.find("groups", "ID", p.get("hxid"));
    }

    private static Date time(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(TIME).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String digits(String text) {
        return text != null && text.trim().matches("[0-9]+") ? text.trim() : null;
    }
}
