package com.dorvator.pipidao.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;

/**
 * Replacement backend, around tab area: nearby travel notes, people and activities, activity comments,
 * map tags and voice guides. Coordinates: x / zbx / Lon = longitude, y / zby / Lat = latitude.
 * Tables it keeps in the shared state (besides users and travels):
 *  users      SHARE ("1" shares the location), LAT, LON (the last position the user's requests carried)
 *  activities ID, NAME, INFO, USERCOUNT, PRICE, STARTDATE, ENDDATE ("yyyy-MM-dd HH:mm"), ADDRESS, DELADDRESS,
 *             PROVICE, CITY, VIEWCOUNT, COMMENTCOUNT, ZBX, ZBY, USERID (creator), ATTEND (user ids signed up)
 *  activitycomments ID, ACTIVITYID, USERID, CONTEXT, ADDDATE
 *  tags       ID, USERID, Category, POIName, POIAddress, Telphone, Remark, Lon, Lat, Rank, PhotoURL, Status
 *             (待审核 / 审核通过 / 审核不通过; only approved tags show on the map)
 *  voices     ID, Content, Remark, WavName, WavURL, Lat, Lon, Scenic
 */
final class AroundEndpoints {

    /** How many travel notes or people a "nearby" reply holds at most, the nearest ones. */
    private static final int NEAREST = 20;

    static void register() {
        ReplacementServer.on("getAroundThing", "suburbs", AroundEndpoints::things);
        ReplacementServer.on("getAroundPeople", "nearbyperson", AroundEndpoints::people);
        ReplacementServer.on("getAroundPeople", "getlocation", AroundEndpoints::share);
        ReplacementServer.on("getAroundPeople", "suburbs", p -> realuts("0"));
        ReplacementServer.on("getAroundActivity", "suburbs", AroundEndpoints::activities);
        ReplacementServer.on("getAroundActivity", "attend", AroundEndpoints::attend);
        ReplacementServer.on("getAroundActivity", "view", AroundEndpoints::view);
        ReplacementServer.on("getAroundActivity", "addactivity", p -> saveActivity(p, new State.Row()));
        ReplacementServer.on("updateactivity", "updateactiv",
                p -> saveActivity(p, state().find("activities", "ID", p.get("activityid"))));
        ReplacementServer.on("getActivityComment", "avtivitycom", AroundEndpoints::comments);
        ReplacementServer.on("addActivityComment", "addcomment", AroundEndpoints::addComment);
        ReplacementServer.on("getBiaoZhu", "addtagging", AroundEndpoints::addTag);
        ReplacementServer.on("getBiaoZhu", "mytagg", p -> realuts(tagRows(state().where("tags", "USERID", p.get("userid")))));
        ReplacementServer.on("getBiaoZhu", "detail", p -> realuts(tagRows(state().where("tags", "ID", p.get("id")))));
        ReplacementServer.on("getBiaoZhu", "delete", AroundEndpoints::deleteTag);
        ReplacementServer.on("getVoices", "voice", AroundEndpoints::voices);
    }

    private static State state() {
        return ReplacementServer.state;
    }

    /** The travel notes nearest to (x, y), nearest first; the requester's position is kept. */
    private static Object things(Map<String, String> p) {
        double[] at = point(p.get("x"), p.get("y"));
        if (at == null) {
            return realuts("9");
        }
        remember(p.get("id"), at);
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row travel : near(state().table("travels"), at, "ZBX", "ZBY")) {
            State.Row row = travel.pick("AGUID:ID", "NAME", "COMMENTCOUNT", "VIEWCOUNT", "ADDDATE", "USERID",
                    "LAT:ZBY", "LON:ZBX");
            row.put("DISTANCE", distanceText(km(at, travel, "ZBX", "ZBY")));
            List<Object> photos = travel.list("PHOTOS");
            row.put("IMAGEPATH", photos.isEmpty() ? "" : photos.get(0));
            row.putAll(state().author(travel.s("USERID")).pick("PETNAME", "USERFACE", "ROLENAME", "SEX"));
            rows.add(row);
        }
        return realuts(rows);
    }

    /** The users nearest to (x, y) who share their location, the requester aside. */
    private static Object people(Map<String, String> p) {
        double[] at = point(p.get("x"), p.get("y"));
        if (at == null || state().user(p.get("id")) == null) {
            return realuts("0");
        }
        remember(p.get("id"), at);
        List<State.Row> sharing = new ArrayList<State.Row>();
        for (State.Row user : state().where("users", "SHARE", "1")) {
            if (!user.s("ID").equals(p.get("id")) && user.containsKey("LAT")) {
                sharing.add(user);
            }
        }
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row user : near(sharing, at, "LON", "LAT")) {
            State.Row row = user.pick("ID", "USERFACE", "PETNAME", "LON", "LAT", "SEX", "ROLENAME");
            row.put("DISTANCE", distanceText(km(at, user, "LON", "LAT")));
            rows.add(row);
        }
        return realuts(rows);
    }

    /** Sharing on (open=1) or off: the opening caller reads realuts, the closing one results. */
    private static Object share(Map<String, String> p) {
        State.Row user = state().user(p.get("Aguid"));
        String code = user == null ? "0" : "2";
        if (user != null) {
            user.put("SHARE", "1".equals(p.get("open")) ? "1" : "0");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>(realuts(code));
        reply.put("results", code);
        return reply;
    }

    /** Every activity, nearest first, with the requester's state for each (0 can join, 1 joined, 2 over, 3 full). */
    private static Object activities(Map<String, String> p) {
        double[] at = point(p.get("zbx"), p.get("zby"));
        if (at == null) {
            return realuts("9");
        }
        String userid = p.get("userid") == null ? "" : p.get("userid");
        List<State.Row> all = new ArrayList<State.Row>(state().table("activities"));
        Collections.sort(all, (a, b) -> Double.compare(km(at, a, "ZBX", "ZBY"), km(at, b, "ZBX", "ZBY")));
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row activity : all) {
            State.Row row = activity.pick("ID", "NAME", "INFO", "USERCOUNT", "PRICE", "STARTDATE", "ENDDATE", "ADDRESS",
                    "DELADDRESS", "VIEWCOUNT", "COMMENTCOUNT", "ZBX", "ZBY", "USERID");
            row.put("DISTANCE", distanceText(km(at, activity, "ZBX", "ZBY")));
            row.putAll(state().author(activity.s("USERID")).pick("PETNAME", "SEX"));
            List<String> attend = activity.list("ATTEND");
            row.put("ATTENDCOUNT", String.valueOf(attend.size()));
            row.put("ATTENDSTATE", attend.contains(userid) ? "1" : over(activity) ? "2" : full(activity) ? "3" : "0");
            List<State.Row> faces = new ArrayList<State.Row>();
            for (String id : attend) {
                State.Row face = state().author(id).pick("USERFACE");
                face.put("ID", id);
                faces.add(face);
            }
            row.put("ActivityAttendList", faces);
            rows.add(row);
        }
        return realuts(rows);
    }

    private static Object attend(Map<String, String> p) {
        State.Row activity = state().find("activities", "ID", p.get("activityid"));
        if (activity == null || state().user(p.get("userid")) == null || over(activity)) {
            return realuts("0");
        }
        List<String> attend = activity.list("ATTEND");
        if (attend.contains(p.get("userid"))) {
            return realuts("1");
        }
        if (full(activity)) {
            return realuts("3");
        }
        attend.add(p.get("userid"));
        return realuts("2");
    }

    private static Object view(Map<String, String> p) {
        State.Row activity = state().find("activities", "ID", p.get("activityid"));
        if (activity == null) {
            return realuts("0");
        }
        activity.put("VIEWCOUNT", String.valueOf(count(activity, "VIEWCOUNT") + 1));
        return realuts(activity.s("VIEWCOUNT"));
    }

    /** Creates (a new row) or edits an activity; blank address details keep what the row has. */
    private static Object saveActivity(Map<String, String> p, State.Row activity) {
        double[] at = point(p.get("zbx"), p.get("zby"));
        String start = date(p.get("startdate"));
        String end = date(p.get("enddate"));
        if (activity == null) {
            return realuts("0");
        }
        boolean adding = !activity.containsKey("ID");
        if (at == null || start == null || end == null || blank(p.get("name"))
                || (adding && state().user(p.get("userid")) == null)) {
            return realuts("0");
        }
        if (adding) {
            activity.put("ID", state().newId());
            activity.put("USERID", p.get("userid"));
            activity.put("VIEWCOUNT", "0");
            activity.put("COMMENTCOUNT", "0");
            activity.list("ATTEND");
            state().table("activities").add(activity);
        }
        for (String field : new String[] {"name", "info", "count", "price", "address", "deladdress", "provice", "city"}) {
            if (!blank(p.get(field)) || !activity.containsKey(field.toUpperCase())) {
                activity.put(field.equals("count") ? "USERCOUNT" : field.toUpperCase(), p.get(field) == null ? "" : p.get(field));
            }
        }
        activity.put("STARTDATE", start);
        activity.put("ENDDATE", end);
        activity.put("ZBX", String.valueOf(at[0]));
        activity.put("ZBY", String.valueOf(at[1]));
        return realuts("2");
    }

    /** Newest first, PAGE per page. */
    private static Object comments(Map<String, String> p) {
        List<State.Row> all = state().where("activitycomments", "ACTIVITYID", p.get("activityid"));
        Collections.reverse(all);
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row comment : State.page(all, p.get("page"))) {
            State.Row row = comment.pick("USERID", "ADDDATE", "CONTEXT");
            row.putAll(state().author(comment.s("USERID")).pick("PETNAME", "USERFACE"));
            rows.add(row);
        }
        return realuts(rows);
    }

    private static Object addComment(Map<String, String> p) {
        State.Row activity = state().find("activities", "ID", p.get("activityid"));
        if (activity == null || state().user(p.get("userid")) == null || blank(p.get("content"))) {
            return realuts("0");
        }
        State.Row comment = new State.Row();
        comment.put("ID", state().newId());
        comment.put("ACTIVITYID", p.get("activityid"));
        comment.put("USERID", p.get("userid"));
        comment.put("CONTEXT", p.get("content"));
        comment.put("ADDDATE", State.now());
        state().table("activitycomments").add(comment);
        activity.put("COMMENTCOUNT", String.valueOf(count(activity, "COMMENTCOUNT") + 1));
        return realuts("2");
    }

    /** A new tag waits for review; its first photo is its PhotoURL. */
    private static Object addTag(Map<String, String> p) {
        if (state().user(p.get("userid")) == null || blank(p.get("category")) || blank(p.get("polname"))
                || point(p.get("lon"), p.get("lat")) == null) {
            return realuts("0");
        }
        List<String> photos = state().saveImages(p.get("photourl"));
        State.Row tag = new State.Row();
        tag.put("ID", state().newId());
        tag.put("USERID", p.get("userid"));
        tag.put("Category", p.get("category"));
        tag.put("POIName", p.get("polname"));
        tag.put("POIAddress", p.get("poladdress"));
        tag.put("Telphone", p.get("tel"));
        tag.put("Remark", p.get("remark"));
        tag.put("Lon", p.get("lon"));
        tag.put("Lat", p.get("lat"));
        tag.put("Rank", p.get("rank"));
        tag.put("PhotoURL", photos.isEmpty() ? "" : photos.get(0));
        tag.put("Status", "待审核");
        state().table("tags").add(tag);
        return realuts("2");
    }

    private static List<State.Row> tagRows(List<State.Row> tags) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row tag : tags) {
            rows.add(tag.pick("ID", "Category", "POIName", "POIAddress", "Telphone", "Remark", "Lon", "Lat", "Rank",
                    "PhotoURL", "Status"));
        }
        return rows;
    }

    private static Object deleteTag(Map<String, String> p) {
        State.Row tag = state().find("tags", "ID", p.get("id"));
        if (tag == null || "审核通过".equals(tag.s("Status"))) {
            return realuts("0");
        }
        state().table("tags").remove(tag);
        return realuts("2");
    }

    /** The voices and approved tags inside the box, always as one element. */
    private static Object voices(Map<String, String> p) {
        double[] min = point(p.get("minx"), p.get("miny"));
        double[] max = point(p.get("maxx"), p.get("maxy"));
        if (min == null || max == null) {
            return realuts("9");
        }
        List<State.Row> voices = new ArrayList<State.Row>();
        for (State.Row voice : state().table("voices")) {
            if (inside(voice, min, max)) {
                voices.add(voice.pick("ID", "Content", "Remark", "WavName", "WavURL", "Lat", "Lon", "Scenic"));
            }
        }
        List<State.Row> tags = new ArrayList<State.Row>();
        for (State.Row tag : tagRows(state().where("tags", "Status", "审核通过"))) {
            if (inside(tag, min, max)) {
                tags.add(tag);
            }
        }
        State.Row section = new State.Row();
        section.put("VoiceClassList", voices);
        section.put("TaggingClassList", tags);
        return realuts(Collections.singletonList(section));
    }

    private static boolean inside(State.Row row, double[] min, double[] max) {
        double[] at = point(row.s("Lon"), row.s("Lat"));
        return at != null && at[0] >= min[0] && at[0] <= max[0] && at[1] >= min[1] && at[1] <= max[1];
    }

    /** {lng, lat}, or null when either is missing or not a number. */
    static double[] point(String lng, String lat) {
        try {
            return new double[] {Double.parseDouble(lng), Double.parseDouble(lat)};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static void remember(String userid, double[] at) {
        State.Row user = state().user(userid);
        if (user != null) {
            user.put("LON", String.valueOf(at[0]));
            user.put("LAT", String.valueOf(at[1]));
        }
    }

    /** The NEAREST rows to the point, nearest first. */
    private static List<State.Row> near(List<State.Row> rows, final double[] at, final String lng, final String lat) {
        List<State.Row> found = new ArrayList<State.Row>(rows);
        Collections.sort(found, (a, b) -> Double.compare(km(at, a, lng, lat), km(at, b, lng, lat)));
        return found.subList(0, Math.min(NEAREST, found.size()));
    }

    static double km(double[] at, State.Row row, String lng, String lat) {
        double[] to = point(row.s(lng), row.s(lat));
        if (to == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(to[1] - at[1]);
        double dLng = Math.toRadians(to[0] - at[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(at[1]))
                * Math.cos(Math.toRadians(to[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    private static boolean full(State.Row activity) {
        return activity.list("ATTEND").size() >= count(activity, "USERCOUNT");
    }

    /** Whether the activity's end ("yyyy-MM-dd HH:mm") has passed; an unreadable end has not. */
    static boolean over(State.Row activity) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(activity.s("ENDDATE")).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static int count(State.Row row, String field) {
        try {
            return Integer.parseInt(row.s(field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd  H:m" as the form sends it, kept as "yyyy-MM-dd HH:mm"; null when it is no date. */
    private static String date(String text) {
        try {
            String[] parts = text.trim().split("\\s+");
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    new SimpleDateFormat("yyyy-MM-dd H:m").parse(parts[0] + " " + parts[1]));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | ParseException e) {
            return null;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
