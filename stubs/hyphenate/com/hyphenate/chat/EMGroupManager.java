/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMGroupManager: groups. getGroup reads a local cache that login and the create, join, add and
 * ...FromServer calls fill; the blocking calls must run off the main thread.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The cached groups the current user belongs to. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> joined = new ArrayList<EMGroup>();
        for (EMGroup group : groups.values()) {
            if (group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
                joined.add(group);
            }
        }
        return joined;
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return replace((JSONArray) EMClient.call("joinedGroups"));
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return cache(EMClient.call("group", "group", groupId));
    }

    /** Creates a group owned by the current user with the given members (user ids). */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, boolean isPublic,
            boolean membersOnly) throws HyphenateException {
        return cache(EMClient.call("createGroup", "name", groupName, "description", desc,
                "members", join(allMembers), "public", String.valueOf(isPublic), "membersOnly", String.valueOf(membersOnly)));
    }

    /** Joins an open group; a members-only group refuses (code 603). */
    public void joinGroup(String groupId) throws HyphenateException {
        cache(EMClient.call("join", "group", groupId));
    }

    /** Asks to join a members-only group. */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        EMClient.call("apply", "group", groupId, "reason", reason);
    }

    /** Adds users to a group the current user belongs to. */
    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        cache(EMClient.call("addUsers", "group", groupId, "members", join(newmembers)));
    }

    public List<EMGroupInfo> getPublicGroupsFromServer() throws HyphenateException {
        JSONArray json = (JSONArray) EMClient.call("publicGroups");
        List<EMGroupInfo> infos = new ArrayList<EMGroupInfo>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject group = json.optJSONObject(i);
            infos.add(new EMGroupInfo(group.optString("ID"), group.optString("GROUPNAME")));
        }
        return infos;
    }

    synchronized List<EMGroup> replace(JSONArray json) throws HyphenateException {
        groups.clear();
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (int i = 0; i < json.length(); i++) {
            list.add(cache(json.opt(i)));
        }
        return list;
    }

    synchronized void clear() {
        groups.clear();
    }

    private synchronized EMGroup cache(Object json) throws HyphenateException {
        try {
            EMGroup group = new EMGroup((JSONObject) json);
            groups.put(group.getGroupId(), group);
            return group;
        } catch (JSONException | ClassCastException e) {
            throw new HyphenateException(1, "bad group: " + json);
        }
    }

    private static String join(String[] ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids == null ? new String[0] : ids) {
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        return text.toString();
    }
}
