/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMMessage: one text message of a conversation.
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {

    private final String msgId;
    private final String from;
    private final String to;
    private final String text;
    private final long msgTime;

    EMMessage(JSONObject json) throws JSONException {
        msgId = json.getString("ID");
        from = json.getString("FROM");
        to = json.getString("TO");
        text = json.getString("TEXT");
        msgTime = json.getLong("TIME");
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
