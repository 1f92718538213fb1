package com.dorvator.pipidao.hx.db;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Map;

/**
 * The friend invitations to the current user, as the chat service holds them until they are
 * accepted. The calls block.
 */
public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
    }

    /** The pending invitations: the inviter's user id to the reason, oldest first. */
    public Map<String, String> getMessagesList() throws HyphenateException {
        return EMClient.getInstance().contactManager().getInvitationsFromServer();
    }

    /** Accepts one invitation: the two users become friends. */
    public void acceptInvitation(String from) throws HyphenateException {
        EMClient.getInstance().contactManager().acceptInvitation(from);
    }

    /** The number of pending invitations; 0 when logged out or the service cannot be reached. */
    public int getUnreadMessagesCount() {
        if (EMClient.getInstance().getCurrentUser() == null) {
            return 0;
        }
        try {
            return getMessagesList().size();
        } catch (HyphenateException e) {
            return 0;
        }
    }
}
