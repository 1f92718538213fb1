package com.dorvator.pipidao.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The chat half of the small replacement of the Hyphenate chat service written for this project; its client
 * half is stubs/hyphenate. Mounted at IP + "chat/...". Chat user names are the backend user ids and chat group
 * ids are the backend group ids (hxid), over the same State: friendships are the users' FRIENDS lists that
 * getUserFriends lists, groups are the "groups" table.
 *
 * Every request names the acting user in "user". Replies are {"result": value} or {"error": code, "message": text}
 * with the codes 1 (not allowed / nothing to accept), 202 (wrong password), 204 (no such user), 600 (no such group),
 * 603 (not a member, or a members-only group).
 */
final class ChatService {

    private interface ChatCall {
        Object call(State state, State.Row user, Map<String, String> params) throws Failure;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void register() {
        chat("login", (state, user, p) -> {
            if (!user.s("PASSWORD").equals(p.get("password"))) {
                throw new Failure(202, "wrong password");
            }
            return joinedGroups(state, user);
        });
        chat("nick", (state, user, p) -> user.put("NICK", p.get("nick")));
        chat("contacts", (state, user, p) -> user.list("FRIENDS"));
        chat("invite", (state, user, p) -> {
            State.Row to = known(state, p.get("to"));
            if (to == user) {
                throw new Failure(1, "cannot invite oneself");
            }
            pending(state, user.s("ID"), to.s("ID")); // a new invitation replaces an earlier one
            State.Row invitation = new State.Row();
            invitation.put("ID", state.newId());
            invitation.put("FROM", user.s("ID"));
            invitation.put("TO", to.s("ID"));
            invitation.put("REASON", p.get("reason"));
            return state.table("invitations").add(invitation);
        });
        chat("invitations", (state, user, p) -> {
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row invitation : state.where("invitations", "TO", user.s("ID"))) {
                rows.add(invitation.pick("FROM", "REASON"));
            }
            return rows;
        });
        chat("accept", (state, user, p) -> {
            State.Row from = known(state, p.get("from"));
            if (!pending(state, from.s("ID"), user.s("ID"))) {
                throw new Failure(1, "no invitation from " + from.s("ID"));
            }
            befriend(user, from);
            befriend(from, user);
            return true;
        });
        chat("deleteContact", (state, user, p) -> {
            State.Row other = known(state, p.get("contact"));
            user.list("FRIENDS").remove(other.s("ID"));
            return other.list("FRIENDS").remove(user.s("ID"));
        });
        chat("createGroup", (state, user, p) -> {
            State.Row group = new State.Row();
            group.put("ID", state.newId());
            group.put("GROUPNAME", p.get("name"));
            group.put("DESCRIPTION", p.get("description"));
            group.put("GROUPUSERID", user.s("ID"));
            group.put("MEMBERSONLY", Boolean.valueOf(p.get("membersOnly")));
            group.put("PUBLIC", Boolean.valueOf(p.get("public")));
            group.list("MEMBERS").add(user.s("ID"));
            addMembers(state, group, p.get("members"));
            state.table("groups").add(group);
            return group;
        });
        chat("group", (state, user, p) -> group(state, p.get("group")));
        chat("joinedGroups", (state, user, p) -> joinedGroups(state, user));
        chat("publicGroups", (state, user, p) -> state.where("groups", "PUBLIC", "true"));
        chat("join", (state, user, p) -> {
            State.Row group = group(state, p.get("group"));
            if (Boolean.parseBoolean(group.s("MEMBERSONLY"))) {
                throw new Failure(603, "members-only group: apply to join");
            }
            addMembers(state, group, user.s("ID"));
            return group;
        });
        chat("apply", (state, user, p) -> {
            State.Row application = new State.Row();
            application.put("ID", state.newId());
            application.put("GROUPID", group(state, p.get("group")).s("ID"));
            application.put("USERID", user.s("ID"));
            application.put("REASON", p.get("reason"));
            return state.table("applications").add(application);
        });
        chat("addUsers", (state, user, p) -> {
            State.Row group = member(group(state, p.get("group")), user);
            addMembers(state, group, p.get("members"));
            return group;
        });
        chat("send", (state, user, p) -> {
            boolean isGroup = Boolean.parseBoolean(p.get("group"));
            String to = isGroup ? member(group(state, p.get("to")), user).s("ID") : known(state, p.get("to")).s("ID");
            State.Row message = new State.Row();
            message.put("ID", state.newId());
            message.put("FROM", user.s("ID"));
            message.put("TO", to);
            message.put("GROUP", isGroup);
            message.put("TEXT", p.get("text"));
            message.put("TIME", System.currentTimeMillis());
            state.table("messages").add(message);
            return message.pick("ID", "FROM", "TO", "GROUP", "TEXT", "TIME");
        });
        chat("messages", (state, user, p) -> {
            List<State.Row> rows = new ArrayList<State.Row>();
            for (State.Row message : conversation(state, user, p.get("conversation"))) {
                if (!message.list("HIDDEN").contains(user.s("ID"))) {
                    rows.add(message.pick("ID", "FROM", "TO", "GROUP", "TEXT", "TIME"));
                }
            }
            return rows;
        });
        chat("deleteConversation", (state, user, p) -> {
            List<State.Row> messages = conversation(state, user, p.get("conversation"));
            for (State.Row message : messages) {
                if (!message.list("HIDDEN").contains(user.s("ID"))) {
                    message.list("HIDDEN").add(user.s("ID"));
                }
            }
            return messages.size();
        });
    }

    /** Registers chat/name: finds the acting user and wraps the result or the failure. */
    private static void chat(String name, ChatCall call) {
        ReplacementServer.on("chat/" + name, null, params -> {
            State state = ReplacementServer.state;
            try {
                Object result = call.call(state, known(state, params.get("user")), params);
                return Collections.singletonMap("result", result == null ? "" : result);
            } catch (Failure failure) {
                State.Row error = new State.Row();
                error.put("error", failure.code);
                error.put("message", failure.getMessage());
                return error;
            }
        });
    }

    private static State.Row known(State state, String id) throws Failure {
        State.Row user = state.user(id);
        if (user == null) {
            throw new Failure(204, "no user " + id);
        }
        return user;
    }

    private static State.Row group(State state, String id) throws Failure {
        State.Row group = state.find("groups", "ID", id);
        if (group == null) {
            throw new Failure(600, "no group " + id);
        }
        return group;
    }

    private static State.Row member(State.Row group, State.Row user) throws Failure {
        if (!group.list("MEMBERS").contains(user.s("ID"))) {
            throw new Failure(603, user.s("ID") + " is not a member of " + group.s("ID"));
        }
        return group;
    }

    static List<State.Row> joinedGroups(State state, State.Row user) {
        List<State.Row> groups = new ArrayList<State.Row>();
        for (State.Row group : state.table("groups")) {
            if (group.list("MEMBERS").contains(user.s("ID"))) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** Adds the known users among comma-separated ids who are not members yet. */
    private static void addMembers(State state, State.Row group, String ids) {
        for (String id : ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(","))) {
            if (state.user(id.trim()) != null && !group.list("MEMBERS").contains(id.trim())) {
                group.list("MEMBERS").add(id.trim());
            }
        }
    }

    private static void befriend(State.Row user, State.Row friend) {
        if (!user.list("FRIENDS").contains(friend.s("ID"))) {
            user.list("FRIENDS").add(friend.s("ID"));
        }
    }

    /** Removes the pending invitations from one user to another; true if there was one. */
    private static boolean pending(State state, String from, String to) {
        boolean found = false;
        for (Iterator<State.Row> it = state.table("invitations").iterator(); it.hasNext(); ) {
            State.Row invitation = it.next();
            if (invitation.s("FROM").equals(from) && invitation.s("TO").equals(to)) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    /** The messages of a conversation as the user sees it: with another user, or of a group. */
    private static List<State.Row> conversation(State state, State.Row user, String id) {
        List<State.Row> rows = new ArrayList<State.Row>();
        for (State.Row message : state.table("messages")) {
            boolean isGroup = Boolean.parseBoolean(message.s("GROUP"));
            if (isGroup ? message.s("TO").equals(id)
                    : message.s("FROM").equals(user.s("ID")) && message.s("TO").equals(id)
                    || message.s("FROM").equals(id) && message.s("TO").equals(user.s("ID"))) {
                rows.add(message);
            }
        }
        return rows;
    }
}
