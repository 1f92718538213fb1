package com.dorvator.pipidao.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;
import static com.dorvator.pipidao.server.ReplacementServer.results;

/**
 * Replacement backend, My and add area: edits of the user's profile (getPersonalData is the contacts area's),
 * guide profile, travel notes, collections, activities and feedback. Codes as the app reads them: "2" done,
 * "1" refused (duplicate or not allowed), "0" failed, "9" bad request or unknown user.
 *
 * Tables: travels (shared with the home and around areas: a published note shows in every travel list),
 * guides, collections {ID, USERID, TOURID, ADDDATE} (the home area adds them), activities (the around area
 * adds them; ATTEND holds the ids of the users signed up), feedback {ID, USERID, REMARK, ADDDATE}.
 */
final class MyEndpoints {

    private static final State state = ReplacementServer.state;

    private static final String[] GUIDE_FIELDS = { "REALNAME", "BIRTHDAY", "GUIDEAGE", "WORKUNIT", "TOURICCARD",
            "TGCCARDLEVEL", "TGQCARD", "INTEREST", "CHARACTER", "RESUMES", "SELFINTRODUCE" };
    private static final String[] GUIDE_PARAMS = { "realname", "birthday", "guideage", "workunit", "touriccard",
            "tgccardlevel", "tgqcard", "interest", "character", "resumes", "selfintroduce" };

    static void register() {
        ReplacementServer.on("editPersonalData", "editinfo", MyEndpoints::editPersonalData);
        ReplacementServer.on("getGuideData", "getone", MyEndpoints::getGuideData);
        ReplacementServer.on("editGuideData", "guide", MyEndpoints::editGuideData);
        ReplacementServer.on("getMyTravels", "mypublish", MyEndpoints::getMyTravels);
        ReplacementServer.on("deleteMyTravels", "del", p -> deleteOwn("travels", param(p, "aguid"), param(p, "userid")));
        ReplacementServer.on("publishTravel", "addpub", MyEndpoints::publishTravel);
        ReplacementServer.on("getMyCollection", "mycomment", MyEndpoints::getMyCollection);
        ReplacementServer.on("deleteCollection", "del", MyEndpoints::deleteCollection);
        ReplacementServer.on("getMyActivity", "myactivity", p -> myActivities(p, false));
        ReplacementServer.on("getMyActivity", "myattend", p -> myActivities(p, true));
        ReplacementServer.on("deleteactivity", "delete",
                p -> deleteOwn("activities", param(p, "activityid"), param(p, "userid")));
        ReplacementServer.on("feedback", "add", MyEndpoints::feedback);
    }

    private static String param(Map<String, String> params, String key) {
        return params.get(key) == null ? "" : params.get(key).trim();
    }

    /** Pet name, email, sex, region and signature of the user aguid. */
    private static Object editPersonalData(Map<String, String> params) {
        State.Row user = state.user(param(params, "aguid"));
        if (user == null) {
            return realuts("9");
        }
        if (param(params, "petname").isEmpty()) {
            return realuts("1");
        }
        user.put("PETNAME", param(params, "petname"));
        user.put("USEREMAIL", param(params, "email"));
        user.put("SEX", param(params, "sex"));
        user.put("REGION", param(params, "address"));
        user.put("SIGNATURES", param(params, "signatures"));
        return realuts("2");
    }

    /** The user's guide profile under "results"; empty fields for a user who has none yet. */
    private static Object getGuideData(Map<String, String> params) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return results("9");
        }
        State.Row guide = state.find("guides", "ID", userid);
        State.Row reply = (guide == null ? new State.Row() : guide).pick(GUIDE_FIELDS);
        List<State.Row> images = new ArrayList<State.Row>();
        if (guide != null) {
            for (Object image : guide.list("GUIDEIMGS")) {
                images.add(((State.Row) image).pick("AGUID", "IMGPATH", "ADDDATE"));
            }
        }
        reply.put("GUIDEIMGS", images);
        return results(reply);
    }

    /** Saves the guide profile, creating it the first time; new photos join the old ones, none keeps them. */
    private static Object editGuideData(Map<String, String> params) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        if (param(params, "realname").isEmpty()) {
            return realuts("1");
        }
        State.Row guide = state.find("guides", "ID", userid);
        if (guide == null) {
            guide = new State.Row();
            guide.put("ID", userid);
            guide.put("CITY", "");
            guide.put("TOTALSCORE", "0");
            state.table("guides").add(guide);
        }
        for (int i = 0; i < GUIDE_FIELDS.length; i++) {
            guide.put(GUIDE_FIELDS[i], param(params, GUIDE_PARAMS[i]));
        }
        for (String path : state.saveImages(params.get("photourl"))) {
            State.Row image = new State.Row();
            image.put("AGUID", state.newId());
            image.put("IMGPATH", path);
            image.put("ADDDATE", State.now());
            guide.list("GUIDEIMGS").add(image);
        }
        return realuts("2");
    }

    private static Object getMyTravels(Map<String, String> params) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row travel : SceneryEndpoints.newestFirst(state.where("travels", "USERID", userid))) {
            State.Row row = travel.pick("AGUID:ID", "NAME", "INFO", "ADDDATE", "VIEWCOUNT", "PRAISECOUNT");
            row.put("img", SceneryEndpoints.photos(travel.list("PHOTOS")));
            rows.add(row);
        }
        return realuts(rows);
    }

    /** Deletes one of the user's own rows of a table (a note goes from every list that shows it). */
    private static Object deleteOwn(String table, String id, String userid) {
        State.Row row = state.find(table, "ID", id);
        if (row == null || !row.s("USERID").equals(userid)) {
            return realuts("0");
        }
        state.table(table).remove(row);
        return realuts("2");
    }

    /** A new note of title, text and photos, at the given position (zbx longitude, zby latitude) and address. */
    private static Object publishTravel(Map<String, String> params) {
        String userid = param(params, "userid");
        String name = param(params, "name");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        if (name.isEmpty() || param(params, "info").isEmpty() || param(params, "photourl").isEmpty()) {
            return realuts("0");
        }
        for (State.Row travel : state.where("travels", "USERID", userid)) {
            if (travel.s("NAME").equals(name)) {
                return realuts("1");
            }
        }
        double zbx, zby;
        try {
            zbx = Double.parseDouble(param(params, "zbx"));
            zby = Double.parseDouble(param(params, "zby"));
        } catch (NumberFormatException e) {
            return realuts("9");
        }
        State.Row travel = new State.Row();
        travel.put("ID", state.newId());
        travel.put("USERID", userid);
        travel.put("NAME", name);
        travel.put("INFO", param(params, "info"));
        travel.put("ADDDATE", State.now());
        travel.put("VIEWCOUNT", 0);
        travel.put("COMMENTCOUNT", 0);
        travel.put("PRAISECOUNT", 0);
        travel.put("PHOTOS", state.saveImages(params.get("photourl")));
        travel.put("ZBX", zbx);
        travel.put("ZBY", zby);
        travel.put("ADDRESS", param(params, "address"));
        state.table("travels").add(travel);
        return realuts("2");
    }

    private static Object getMyCollection(Map<String, String> params) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row collection : state.where("collections", "USERID", userid)) {
            State.Row spot = state.find("spots", "ID", collection.s("TOURID"));
            if (spot != null) {
                State.Row row = spot.pick("THUMBNAILS", "SHORTNAME:NAME", "INTRODUCE");
                row.put("AGUID", collection.s("ID"));
                row.put("TOURID", collection.s("TOURID"));
                row.put("ADDDATE", collection.s("ADDDATE"));
                rows.add(row);
            }
        }
        return realuts(rows);
    }

    private static Object deleteCollection(Map<String, String> params) {
        State.Row collection = state.find("collections", "ID", param(params, "aguid"));
        if (collection == null) {
            return realuts("0");
        }
        state.table("collections").remove(collection);
        return realuts("2");
    }

    /** The activities the user created, or (attended) the ones the user signed up for. */
    private static Object myActivities(Map<String, String> params, boolean attended) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row activity : state.table("activities")) {
            boolean mine = attended ? activity.list("ATTEND").contains(userid) : activity.s("USERID").equals(userid);
            if (mine) {
                State.Row row = activity.pick("ID", "NAME", "INFO", "STARTDATE", "ENDDATE", "ADDRESS", "DELADDRESS",
                        "USERCOUNT", "PRICE", "USERID");
                row.put("ATTENDCOUNT", String.valueOf(activity.list("ATTEND").size()));
                row.put("ATTENDSTATE", AroundEndpoints.over(activity) ? "2" : "1");
                row.put("PETNAME", state.author(activity.s("USERID")).s("PETNAME"));
                rows.add(row);
            }
        }
        return realuts(rows);
    }

    private static Object feedback(Map<String, String> params) {
        String userid = param(params, "userid");
        if (state.user(userid) == null) {
            return realuts("9");
        }
        if (param(params, "remark").isEmpty()) {
            return realuts("0");
        }
        State.Row row = new State.Row();
        row.put("ID", state.newId());
        row.put("USERID", userid);
        row.put("REMARK", param(params, "remark"));
        row.put("ADDDATE", State.now());
        state.table("feedback").add(row);
        return realuts("2");
    }
}
