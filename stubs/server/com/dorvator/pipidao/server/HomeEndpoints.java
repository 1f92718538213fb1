package com.dorvator.pipidao.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;

/**
 * Replacement backend, home and scenic area.
 * {@code getHomePage} type {@code index} (city): one section with the city's TouristAttractioList (most viewed
 * spots), TravelsList (newest travel notes within 100 km of the city), TravelineList and AdvertisementList.
 * Type {@code more} (city, page): the city's spots, PAGE per page, [] past the end.
 */
final class HomeEndpoints {

    static void register() {
        ReplacementServer.on("getHomePage", "index", HomeEndpoints::index);
        ReplacementServer.on("getHomePage", "more", HomeEndpoints::more);
    }

    private static Object index(Map<String, String> params) {
        if (params.get("city") == null) {
            return realuts("9");
        }
        State state = ReplacementServer.state;
        String city = State.city(params.get("city"));

        List<State.Row> spots = state.where("spots", "CITY", city);
        Collections.sort(spots, (a, b) -> Integer.parseInt(b.s("VIEWCOUNT")) - Integer.parseInt(a.s("VIEWCOUNT")));
        List<State.Row> hot = new ArrayList<State.Row>();
        for (State.Row spot : State.page(spots, "1")) {
            hot.add(spot.pick("ID", "IMAGEPATH:THUMBNAILS", "NAME", "VIEWCOUNT", "COMMENTCOUNT", "LEVEL"));
        }

        State.Row centre = state.find("cities", "NAME", city);
        List<State.Row> near = new ArrayList<State.Row>();
        for (State.Row travel : state.table("travels")) {
            if (centre != null && AroundEndpoints.km(AroundEndpoints.point(centre.s("ZBX"), centre.s("ZBY")),
                    travel, "ZBX", "ZBY") <= 100) {
                near.add(travel);
            }
        }
        List<State.Row> travels = new ArrayList<State.Row>();
        for (State.Row travel : State.page(SceneryEndpoints.newestFirst(near), "1")) {
            State.Row row = travel.pick("ID", "NAME", "ADDDATE", "VIEWCOUNT", "COMMENTCOUNT");
            row.putAll(state.author(travel.s("USERID")).pick("USERFACE", "PENNAME:PETNAME"));
            List<Object> photos = travel.list("PHOTOS");
            row.put("IMAGEPATH", photos.isEmpty() ? "" : photos.get(0));
            travels.add(row);
        }

        List<State.Row> lines = new ArrayList<State.Row>();
        for (State.Row line : state.where("lines", "CITY", city)) {
            lines.add(line.pick("ID", "NAME", "AGENCYNAME", "IMAGEPATH", "VIEWCOUNT", "COMMENTCOUNT", "AGENCYIMAPATH"));
        }
        List<State.Row> adverts = new ArrayList<State.Row>();
        for (State.Row advert : state.where("adverts", "CITY", city)) {
            adverts.add(advert.pick("ID", "IMAGEPATH", "URL"));
        }

        State.Row section = new State.Row();
        section.put("TouristAttractioList", hot);
        section.put("TravelsList", travels);
        section.put("TravelineList", lines);
        section.put("AdvertisementList", adverts);
        return realuts(Collections.singletonList(section));
    }

    private static Object more(Map<String, String> params) {
        List<State.Row> rows = new ArrayList<State.Row>();
        List<State.Row> spots = ReplacementServer.state.where("spots", "CITY", State.city(params.get("city")));
        for (State.Row spot : State.page(spots, params.get("page"))) {
            rows.add(spot.pick("AGUID:ID", "THUMBNAILS", "NAME", "VIEWCOUNT", "COMMENTCOUNT", "TOURLEVEL:LEVEL"));
        }
        return realuts(rows);
    }
}
