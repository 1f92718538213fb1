/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMChatManager: text messages of a conversation, with another user (by user id) or of a group
 * (by group id). The calls block.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

    public EMMessage sendTextMessage(String to, String text, boolean isGroup) throws HyphenateException {
        try {
            return new EMMessage((JSONObject) EMClient.call("send", "to", to, "text", text, "group", String.valueOf(isGroup)));
        } catch (JSONException e) {
            throw new HyphenateException(1, e.toString());
        }
    }

    /** The conversation's messages, oldest first, without those the current user deleted. */
    public List<EMMessage> getMessages(String conversationId) throws HyphenateException {
        JSONArray json = (JSONArray) EMClient.call("messages", "conversation", conversationId);
        List<EMMessage> messages = new ArrayList<EMMessage>();
        try {
            for (int i = 0; i < json.length(); i++) {
                messages.add(new EMMessage(json.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new HyphenateException(1, e.toString());
        }
        return messages;
    }

    /** Deletes the conversation's messages for the current user; false when that fails. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        try {
            if (deleteMessages) {
                EMClient.call("deleteConversation", "conversation", username);
            }
            return true;
        } catch (HyphenateException e) {
            return false;
        }
    }
}
