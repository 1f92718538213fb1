/*
 * Maps each scenery, note, guide and travel request, by endpoint name and type, to a handler that
 * reads or changes rows of the shared State and returns its reply wrapped by realuts or results. A
 * missing row, refused input or a page past the end gets a short string code in place of data.
 * Comment, view and like handlers raise a count field on the target row in place, so later detail
 * and list replies show the new numbers.
 */
package com.dorvator.pipidao.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;
import static com.dorvator.pipidao.server.ReplacementServer.results;

/**
 * Replacement backend, home and scenic area beside getHomePage: spots (search, detail, photos, views, likes,
 * collections, comments), uncivilised-behaviour notes ("buwenming": publish, list, detail, views, comments),
 * guides (list, detail, rating, comments) and travel notes (list, detail, photos, views, comments).
 * Tables it adds to the seed's: spotcomments, spotlikes, collections (USERID, TOURID), notes (ID, SPOTID, USERID,
 * REMARK, PHOTOS, ADDDATE, VIEWCOUNT, COMMENTCOUNT), notecomments, guidescores (GUIDEID, USERID, SCORE, MONTH),
 * guidecomments, travelcomments; comments are rows of ID, OF (the commented id), USERID, TEXT, ADDDATE.
 * Lists are newest first, State.PAGE rows a page; where the app reads "-1" as "no more", a page past the end
 * (after page 1) answers "-1".
 */
final class SceneryEndpoints {

    static void register() {
        ReplacementServer.on("getMoreHotScenery", "more", SceneryEndpoints::moreSpots);
        ReplacementServer.on("getScenerySearch", "lookup", p -> search(p, p.get("city"),
                "ID", "IMAGEPATH:THUMBNAILS", "NAME", "VIEWCOUNT", "COMMENTCOUNT"));
        ReplacementServer.on("getScenerySearch", "search", p -> search(p, p.get("page"),
                "AGUID:ID", "ENNAME", "NAME", "ADDRESS", "THUMBNAILS"));
        ReplacementServer.on("getSceneryDetail", "details", p -> spot(p.get("id")) == null ? realuts("9")
                : realuts(Collections.singletonList(spot(p.get("id")).pick("PRAISECOUNT", "INTRODUCE", "TRAFFICINFO", "ZBY", "ZBX"))));
        ReplacementServer.on("getSceneryPhoto", "getphoto", p -> spot(p.get("aguid")) == null ? realuts("9")
                : realuts(photos(spot(p.get("aguid")).list("PHOTOS"))));
        ReplacementServer.on("addScenerylook", "view", p -> spot(p.get("aguid")) == null ? realuts("-1")
                : realuts(increment(spot(p.get("aguid")), "VIEWCOUNT")));
        ReplacementServer.on("addScenerylike", "praise", SceneryEndpoints::like);
        ReplacementServer.on("addCollection", "add", SceneryEndpoints::collect);
        ReplacementServer.on("getSceneryComment", "getcomment", p -> spot(p.get("aguid")) == null ? realuts("9")
                : realuts(comments("spotcomments", p.get("aguid"), null, "CONTENT")));
        ReplacementServer.on("addComment", "add", p -> realuts(comment("spotcomments", spot(p.get("tourid")),
                p.get("userid"), p.get("comment"), "9", "0")));

        ReplacementServer.on("submitScenerybuwenming", "add", SceneryEndpoints::submitNote);
        ReplacementServer.on("getScenerybuwenming", "get", SceneryEndpoints::spotNotes);
        ReplacementServer.on("getMoreHotScenery", "tourunciv", p -> realuts(noteList(
                ReplacementServer.state.where("notes", "SPOTID", p.get("id")), p.get("page"), "IMAGEPATH", "INFO")));
        ReplacementServer.on("getHomepageMorebuwenming", "uncivilizedlist", p -> results(noteList(
                ReplacementServer.state.table("notes"), p.get("page"), "PHOTOURL", "REMARK")));
        ReplacementServer.on("getbuwenmingPhoto", "details", SceneryEndpoints::note);
        ReplacementServer.on("getbuwenmingComment", "morecomment", p -> find("notes", p.get("aguid")) == null
                ? realuts("9") : realuts(comments("notecomments", p.get("aguid"), p.get("page"), "INFO")));
        ReplacementServer.on("addBuwenmingComment", "addcomment", p -> realuts(comment("notecomments",
                find("notes", p.get("aguid")), p.get("userid"), p.get("info"), "9", "0")));
        ReplacementServer.on("addBuwenminglook", "view", p -> find("notes", p.get("aguid")) == null ? results("-1")
                : results(increment(find("notes", p.get("aguid")), "VIEWCOUNT")));

        ReplacementServer.on("getAllGuide", "list", SceneryEndpoints::guides);
        ReplacementServer.on("getGuideDetail", "getone", SceneryEndpoints::guide);
        ReplacementServer.on("setGuideScore", "setscore", SceneryEndpoints::rate);
        ReplacementServer.on("getGuideComment", "getcomment", p -> find("guides", p.get("guideid")) == null
                ? results("9") : results(comments("guidecomments", p.get("guideid"), p.get("page"), "CONTENT")));
        ReplacementServer.on("addGuideComment", "addcomment", p -> results("-1".equals(comment("guidecomments",
                find("guides", p.get("guideid")), p.get("userid"), p.get("comment"), "-1", "-1")) ? "-1" : "2"));

        ReplacementServer.on("getMoreTravels", "more", SceneryEndpoints::travels);
        ReplacementServer.on("getTravelsDetails", "getone", p -> find("travels", p.get("aguid")) == null ? realuts("9")
                : realuts(Collections.singletonList(find("travels", p.get("aguid"))
                        .pick("NAME", "INFO", "ADDDATE", "VIEWCOUNT", "COMMENTCOUNT", "ADDRESS"))));
        ReplacementServer.on("getTravelsDetailsPhoto", "getphoto", p -> find("travels", p.get("aguid")) == null
                ? realuts("9") : realuts(photos(find("travels", p.get("aguid")).list("PHOTOS"))));
        ReplacementServer.on("addTravelslook", "view", p -> find("travels", p.get("aguid")) == null ? realuts("-1")
                : realuts(increment(find("travels", p.get("aguid")), "VIEWCOUNT")));
        ReplacementServer.on("getTravelsComment", "pc", p -> find("travels", p.get("id")) == null ? realuts("9")
                : realuts(comments("travelcomments", p.get("id"), p.get("page"), "INFO")));
        ReplacementServer.on("addTravelsComment", "comment", p -> realuts(comment("travelcomments",
                find("travels", p.get("publishid")), p.get("userid"), p.get("info"), "9", "0")));
    }

    private static State.Row find(String table, String id) {
        return ReplacementServer.state.find(table, "ID", id == null ? "" : id);
    }

    private static State.Row spot(String id) {
        return find("spots", id);
    }

    /** Adds one to a count field and returns the new count. */
    private static String increment(State.Row row, String field) {
        int count = row.s(field).isEmpty() ? 1 : Integer.parseInt(row.s(field)) + 1;
        row.put(field, count);
        return String.valueOf(count);
    }

    static List<State.Row> photos(List<Object> paths) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (Object path : paths) {
            State.Row row = new State.Row();
            row.put("PHOTOPATH", path);
            rows.add(row);
        }
        return rows;
    }

    /** Page rows, or "-1" when a page after the first is past the end. */
    private static Object paged(List<State.Row> rows, String page) {
        return rows.isEmpty() && !"1".equals(page) ? "-1" : rows;
    }

    static List<State.Row> newestFirst(List<State.Row> rows) {
        List<State.Row> sorted = new ArrayList<State.Row>(rows);
        Collections.sort(sorted, (a, b) -> b.s("ADDDATE").compareTo(a.s("ADDDATE")));
        return sorted;
    }

    private static Object moreSpots(Map<String, String> p) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row spot : State.page(ReplacementServer.state.where("spots", "CITY", State.city(p.get("city"))), p.get("page"))) {
            rows.add(spot.pick("AGUID:ID", "NAME", "ENNAME", "ADDRESS", "THUMBNAILS"));
        }
        return realuts(rows.isEmpty() ? "-1" : rows);
    }

    /** Spots whose name, English name or address holds the keyword (all spots for none). */
    private static Object search(Map<String, String> p, String page, String... fields) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
        List<State.Row> found = new ArrayList<State.Row>();
        for (State.Row spot : ReplacementServer.state.table("spots")) {
            if ((spot.s("NAME") + "\n" + spot.s("ENNAME") + "\n" + spot.s("ADDRESS")).toLowerCase().contains(keyword)) {
                found.add(spot);
            }
        }
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row spot : State.page(found, page)) {
            rows.add(spot.pick(fields));
        }
        return realuts(paged(rows, page));
    }

    private static Object like(Map<String, String> p) {
        State state = ReplacementServer.state;
        State.Row spot = spot(p.get("aguid"));
        if (spot == null || state.user(p.get("userid")) == null) {
            return realuts("-1");
        }
        for (State.Row like : state.where("spotlikes", "SPOTID", spot.s("ID"))) {
            if (like.s("USERID").equals(p.get("userid"))) {
                return realuts("-2");
            }
        }
        State.Row like = new State.Row();
        like.put("SPOTID", spot.s("ID"));
        like.put("USERID", p.get("userid"));
        state.table("spotlikes").add(like);
        return realuts(increment(spot, "PRAISECOUNT"));
    }

    /** addCollection: the user id comes as "aguid", the spot as "tourid". */
    private static Object collect(Map<String, String> p) {
        State state = ReplacementServer.state;
        if (spot(p.get("tourid")) == null || state.user(p.get("aguid")) == null) {
            return realuts("9");
        }
        for (State.Row row : state.where("collections", "USERID", p.get("aguid"))) {
            if (row.s("TOURID").equals(p.get("tourid"))) {
                return realuts("1");
            }
        }
        State.Row row = new State.Row();
        row.put("ID", state.newId());
        row.put("USERID", p.get("aguid"));
        row.put("TOURID", p.get("tourid"));
        row.put("ISPUBLIC", p.get("ispublic"));
        row.put("CONTEXT", p.get("context"));
        row.put("ISHOT", p.get("ishot"));
        row.put("ADDDATE", State.now());
        state.table("collections").add(row);
        return realuts("2");
    }

    /** A page (all of them for page null) of comments on one thing, with each author's name and face. */
    private static Object comments(String table, String of, String page, String textField) {
        List<State.Row> all = newestFirst(ReplacementServer.state.where(table, "OF", of));
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row comment : page == null ? all : State.page(all, page)) {
            State.Row row = comment.pick("USERID", "ADDDATE", textField + ":TEXT");
            row.putAll(ReplacementServer.state.author(comment.s("USERID")).pick("PETNAME", "USERFACE"));
            rows.add(row);
        }
        return page == null ? rows : paged(rows, page);
    }

    /** Stores a comment on target and returns its new COMMENTCOUNT; missing target or empty text/user: the codes. */
    private static String comment(String table, State.Row target, String userid, String text, String noTarget, String refused) {
        State state = ReplacementServer.state;
        if (target == null) {
            return noTarget;
        }
        if (text == null || text.trim().isEmpty() || state.user(userid) == null) {
            return refused;
        }
        State.Row row = new State.Row();
        row.put("ID", state.newId());
        row.put("OF", target.s("ID"));
        row.put("USERID", userid);
        row.put("TEXT", text.trim());
        row.put("ADDDATE", State.now());
        state.table(table).add(row);
        return increment(target, "COMMENTCOUNT");
    }

    private static Object submitNote(Map<String, String> p) {
        State state = ReplacementServer.state;
        if (spot(p.get("tourid")) == null || state.user(p.get("userid")) == null) {
            return realuts("9");
        }
        List<String> photos = state.saveImages(p.get("photo"));
        if (p.get("remark") == null || p.get("remark").trim().isEmpty() || photos.isEmpty()) {
            return realuts("0");
        }
        State.Row note = new State.Row();
        note.put("ID", state.newId());
        note.put("SPOTID", p.get("tourid"));
        note.put("USERID", p.get("userid"));
        note.put("REMARK", p.get("remark"));
        note.put("PHOTOS", new ArrayList<Object>(photos));
        note.put("ADDDATE", State.now());
        note.put("VIEWCOUNT", 0);
        note.put("COMMENTCOUNT", 0);
        state.table("notes").add(note);
        return realuts("2");
    }

    /** The newest notes of a spot for its detail page; "9" when it has none. */
    private static Object spotNotes(Map<String, String> p) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row note : State.page(newestFirst(ReplacementServer.state.where("notes", "SPOTID", p.get("tourid"))), "1")) {
            State.Row row = note.pick("SHOWID:ID", "COMMENTCOUNT");
            row.put("COVERPHOTO", note.list("PHOTOS").isEmpty() ? "" : note.list("PHOTOS").get(0));
            rows.add(row);
        }
        return realuts(rows.isEmpty() ? "9" : rows);
    }

    /** A page of notes, the cover photo and the text under the names the caller reads. */
    private static List<State.Row> noteList(List<State.Row> notes, String page, String photoField, String textField) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row note : State.page(newestFirst(notes), page)) {
            State.Row row = note.pick("AGUID:ID", "ADDDATE", "VIEWCOUNT", "COMMENTCOUNT", textField + ":REMARK");
            row.put(photoField, note.list("PHOTOS").isEmpty() ? "" : note.list("PHOTOS").get(0));
            row.putAll(ReplacementServer.state.author(note.s("USERID")).pick("PETNAME", "USERFACE"));
            rows.add(row);
        }
        return rows;
    }

    private static Object note(Map<String, String> p) {
        State.Row note = find("notes", p.get("id"));
        if (note == null) {
            return realuts("9");
        }
        State.Row row = note.pick("ADDDATE", "INFO:REMARK", "COMMENTCOUNT");
        row.putAll(ReplacementServer.state.author(note.s("USERID")).pick("PETNAME", "USERFACE"));
        row.put("UncivilizedUrlList", photos(note.list("PHOTOS")));
        return realuts(Collections.singletonList(row));
    }

    private static Object guides(Map<String, String> p) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row guide : State.page(ReplacementServer.state.where("guides", "CITY", State.city(p.get("city"))), p.get("page"))) {
            rows.add(guide.pick("AGUID:ID", "REALNAME", "GUIDEAGE", "TOTALSCORE", "GUIDEIMGS"));
        }
        return results(paged(rows, p.get("page")));
    }

    /** getGuideDetail: the guide (by user id) with the user's face and region. */
    private static Object guide(Map<String, String> p) {
        State.Row guide = find("guides", p.get("userid"));
        if (guide == null) {
            return results("9");
        }
        State.Row row = guide.pick("REALNAME", "TOTALSCORE", "GUIDEAGE", "WORKUNIT", "TOURICCARD", "TGCCARDLEVEL",
                "INTEREST", "RESUMES", "GUIDEIMGS");
        row.putAll(ReplacementServer.state.author(guide.s("ID")).pick("USERFACE", "REGION"));
        return results(row);
    }

    /** One rating (0-10) per user and guide a month; TOTALSCORE becomes the mean of the ratings. */
    private static Object rate(Map<String, String> p) {
        State state = ReplacementServer.state;
        State.Row guide = find("guides", p.get("guideid"));
        int score;
        try {
            score = Integer.parseInt(p.get("score"));
        } catch (NumberFormatException e) {
            return results("0");
        }
        if (guide == null || state.user(p.get("userid")) == null || score < 0 || score > 10) {
            return results("0");
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int sum = score;
        int count = 1;
        for (State.Row rating : state.where("guidescores", "GUIDEID", guide.s("ID"))) {
            if (rating.s("USERID").equals(p.get("userid")) && rating.s("MONTH").equals(month)) {
                return results("-1");
            }
            sum += Integer.parseInt(rating.s("SCORE"));
            count++;
        }
        State.Row rating = new State.Row();
        rating.put("GUIDEID", guide.s("ID"));
        rating.put("USERID", p.get("userid"));
        rating.put("SCORE", score);
        rating.put("MONTH", month);
        state.table("guidescores").add(rating);
        guide.put("TOTALSCORE", String.format(Locale.ROOT, "%.1f", (double) sum / count));
        return results(guide.s("TOTALSCORE"));
    }

    private static Object travels(Map<String, String> p) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row travel : State.page(newestFirst(ReplacementServer.state.table("travels")), p.get("page"))) {
            State.Row row = travel.pick("AGUID:ID", "NAME", "INFO", "ADDDATE", "VIEWCOUNT", "PRAISECOUNT");
            row.putAll(ReplacementServer.state.author(travel.s("USERID")).pick("PetName:PETNAME", "UserFace:USERFACE"));
            row.put("img", photos(travel.list("PHOTOS")));
            rows.add(row);
        }
        return realuts(rows.isEmpty() ? "-1" : rows);
    }
}
