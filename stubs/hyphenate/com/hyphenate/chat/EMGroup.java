/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMGroup: a chat group as the chat half last sent it. Its id is the backend group id (hxid), its owner
 * and members are backend user ids.
 */
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    private final List<String> members = new ArrayList<String>();
    private final boolean membersOnly;

    EMGroup(JSONObject json) throws JSONException {
        groupId = json.getString("ID");
        groupName = json.getString("GROUPNAME");
        description = json.optString("DESCRIPTION");
        owner = json.getString("GROUPUSERID");
        JSONArray ids = json.getJSONArray("MEMBERS");
        for (int i = 0; i < ids.length(); i++) {
            members.add(ids.getString(i));
        }
        membersOnly = json.optBoolean("MEMBERSONLY");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }
}
