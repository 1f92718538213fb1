package com.dorvator.pipidao.server;

import java.util.ArrayList;
import java.util.List;

import static com.dorvator.pipidao.server.ReplacementServer.realuts;
import static com.dorvator.pipidao.server.ReplacementServer.results;

/**
 * Replacement backend, contacts area: friends, users' profiles and the user's groups. Friendships are the
 * users' FRIENDS lists, which the chat half (ChatService) also reads and writes; groups are the chat groups.
 * {@code getUserFriends} friends (userid) → results [{USERID, PETNAME, USERFACE, MyFriendList: [{USERID, PETNAME,
 * USERFACE}]}] or "9"; {@code deletefriends} delfriends (userid, friendid) → results "2" or "9";
 * {@code searchfriends} search_user (keyword = phone) → results [users]; {@code searchisfriens} isfriend
 * (userid, friendid) → results "1" / "0" or "9"; {@code getPersonalData} userinfo (aguid) → realuts [profile] or "9";
 * {@code getUserPetName} getpetname (userid) → realuts {petname}, "1" (no such user) or "9";
 * {@code getUserGroup} usergroup (userid) → realuts [{ID, GROUPNAME, GROUPHEAD, GROUPUSERID}] or "9";
 * {@code addUserToGroup} adduser (userid, hxid) → realuts "2" (the user's joining is recorded; the user is added to
 * the group if not a member yet), "1" (recorded before) or "9".
 */
final class ContactsEndpoints {

    static void register() {
        ReplacementServer.on("getUserFriends", "friends", p -> {
            State.Row user = state().user(p.get("userid"));
            if (user == null) {
                return results("9");
            }
            State.Row row = user.pick("USERID:ID", "PETNAME", "USERFACE");
            List<State.Row> friends = new ArrayList<State.Row>();
            for (String id : user.<String>list("FRIENDS")) {
                friends.add(state().user(id).pick("USERID:ID", "PETNAME", "USERFACE"));
            }
            row.put("MyFriendList", friends);
            return results(list(row));
        });
        ReplacementServer.on("deletefriends", "delfriends", p -> {
            State.Row user = state().user(p.get("userid"));
            State.Row friend = state().user(p.get("friendid"));
            if (user == null || friend == null) {
                return results("9");
            }
            user.list("FRIENDS").remove(friend.s("ID"));
            friend.list("FRIENDS").remove(user.s("ID"));
            return results("2");
        });
        ReplacementServer.on("searchfriends", "search_user", p -> {
            List<State.Row> found = new ArrayList<State.Row>();
            for (State.Row user : state().where("users", "USERTEL", p.get("keyword"))) {
                State.Row row = user.pick("AGUID:ID");
                row.putAll(profile(user));
                found.add(row);
            }
            return results(found);
        });
        ReplacementServer.on("searchisfriens", "isfriend", p -> {
            State.Row user = state().user(p.get("userid"));
            if (user == null || state().user(p.get("friendid")) == null) {
                return results("9");
            }
            return results(user.list("FRIENDS").contains(p.get("friendid")) ? "1" : "0");
        });
        ReplacementServer.on("getPersonalData", "userinfo", p -> {
            State.Row user = state().user(p.get("aguid"));
            return realuts(user == null ? "9" : list(profile(user)));
        });
        ReplacementServer.on("getUserPetName", "getpetname", p -> {
            if (p.get("userid") == null || p.get("userid").isEmpty()) {
                return realuts("9");
            }
            State.Row user = state().user(p.get("userid"));
            return realuts(user == null ? "1" : user.pick("petname:PETNAME"));
        });
        ReplacementServer.on("getUserGroup", "usergroup", p -> {
            State.Row user = state().user(p.get("userid"));
            if (user == null) {
                return realuts("9");
            }
            List<State.Row> groups = new ArrayList<State.Row>();
            for (State.Row group : ChatService.joinedGroups(state(), user)) {
                groups.add(group.pick("ID", "GROUPNAME", "GROUPHEAD", "GROUPUSERID"));
            }
            return realuts(groups);
        });
        ReplacementServer.on("addUserToGroup", "adduser", p -> {
            State.Row user = state().user(p.get("userid"));
            State.Row group = state().find("groups", "ID", p.get("hxid"));
            if (user == null || group == null) {
                return realuts("9");
            }
            if (!group.list("MEMBERS").contains(user.s("ID"))) {
                group.list("MEMBERS").add(user.s("ID"));
            }
            if (group.list("JOINED").contains(user.s("ID"))) {
                return realuts("1");
            }
            group.list("JOINED").add(user.s("ID"));
            return realuts("2");
        });
    }

    private static State state() {
        return ReplacementServer.state;
    }

    /** A user's profile as the search and the profile screens read it. */
    private static State.Row profile(State.Row user) {
        return user.pick("USERNAME", "PETNAME", "USERTEL", "USERFACE", "SEX", "SIGNATURES", "USEREMAIL", "REGION");
    }

    private static List<State.Row> list(State.Row row) {
        List<State.Row> rows = new ArrayList<State.Row>();
        rows.add(row);
        return rows;
    }
}
