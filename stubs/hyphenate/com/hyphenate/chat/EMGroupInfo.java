/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMGroupInfo: the id and name of a group, as a public group listing gives them.
 */
package com.hyphenate.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {

    private final String groupId;
    private final String groupName;

    public EMGroupInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
