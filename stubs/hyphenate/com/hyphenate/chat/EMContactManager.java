/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMContactManager: contacts, the same friendships the backend's getUserFriends lists. A contact is
 * made when the invited user accepts the invitation. The calls block.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    /** Invites a user (by user id) to become a contact. */
    public void addContact(String username, String reason) throws HyphenateException {
        EMClient.call("invite", "to", username, "reason", reason);
    }

    /** Ends the friendship on both sides. */
    public void deleteContact(String username) throws HyphenateException {
        EMClient.call("deleteContact", "contact", username);
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        JSONArray json = (JSONArray) EMClient.call("contacts");
        List<String> contacts = new ArrayList<String>();
        for (int i = 0; i < json.length(); i++) {
            contacts.add(json.optString(i));
        }
        return contacts;
    }

    /** The pending invitations to the current user: inviter's user id to reason, oldest first. */
    public Map<String, String> getInvitationsFromServer() throws HyphenateException {
        JSONArray json = (JSONArray) EMClient.call("invitations");
        Map<String, String> invitations = new LinkedHashMap<String, String>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject invitation = json.optJSONObject(i);
            invitations.put(invitation.optString("FROM"), invitation.optString("REASON"));
        }
        return invitations;
    }

    /** Accepts the invitation of a user; both become contacts. */
    public void acceptInvitation(String username) throws HyphenateException {
        EMClient.call("accept", "from", username);
    }
}
