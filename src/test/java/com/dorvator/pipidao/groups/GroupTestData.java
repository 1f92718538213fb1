package com.dorvator.pipidao.groups;

import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Puts a fence or a gathering on a seeded group of the replacement server, as the group screens would. */
final class GroupTestData {

    /** The seeded group: owner 10002 (13800000002), member 10001 (13800000001). */
    static final String GROUP = "8001";

    private GroupTestData() {
    }

    static State.Row group() {
        return ReplacementServer.state.find("groups", "ID", GROUP);
    }

    /** A switched-on fence of radius metres around (lat, lng) whose alarm window holds the next hour. */
    static void fence(double lat, double lng, int metres) {
        State.Row fence = new State.Row();
        fence.put("OPEN", "1");
        fence.put("CENTERX", String.valueOf(lng));
        fence.put("CENTERY", String.valueOf(lat));
        fence.put("DISTANCE", String.valueOf(metres));
        fence.put("ALARMSTARTTIME", minutesFromNow(-30));
        fence.put("ALARMENDTIME", minutesFromNow(60));
        group().put("FENCE", fence);
    }

    /** An open gathering at (lat, lng) in 10 minutes, watched from 30 minutes before, range metres. */
    static void clump(double lat, double lng, int metres) {
        State.Row clump = new State.Row();
        clump.put("CONGREGATEDTIME", minutesFromNow(10));
        clump.put("PLACENAME", "断桥");
        clump.put("ZBX", String.valueOf(lat));
        clump.put("ZBY", String.valueOf(lng));
        clump.put("ALARMTIME", "30");
        clump.put("CONFINES", String.valueOf(metres));
        clump.put("OPEN", "1");
        group().put("CLUMP", clump);
    }

    static String minutesFromNow(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }
}
