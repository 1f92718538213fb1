/*
 * Client half of a small replacement of the Hyphenate chat service, written for this project (the
 * service and its SDK cannot be had here). It talks over HTTP to the chat half in stubs/server
 * (ChatService) at the address of the setting "pipidao.server". Only the members the app calls.
 * EMClient: the entry point. The chat user name is the backend user id. A login is kept across app
 * starts (init restores it); every request names the current user.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;
    private SharedPreferences preferences;

    public static EMClient getInstance() {
        return instance;
    }

    /** Restores the user of the last login and reloads that user's groups in the background. */
    public void init(Context context) {
        preferences = context.getSharedPreferences("chat_client", Context.MODE_PRIVATE);
        currentUser = preferences.getString("user", null);
        if (currentUser != null) {
            new Thread(() -> {
                try {
                    groupManager.getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }, "chat-client").start();
        }
    }

    /** Logs in on a background thread and fills the group cache with the user's groups. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(() -> {
            try {
                Object groups = request("login", username, "password", password);
                groupManager.replace((JSONArray) groups);
                currentUser = username;
                if (preferences != null) {
                    preferences.edit().putString("user", username).apply();
                }
                callback.onSuccess();
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        }, "chat-client").start();
    }

    /** Forgets the current user and the group cache on a background thread. */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        new Thread(() -> {
            currentUser = null;
            if (preferences != null) {
                preferences.edit().remove("user").apply();
            }
            groupManager.clear();
            callback.onSuccess();
        }, "chat-client").start();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Sets the current user's chat nickname; false when the service refuses it. */
    public boolean updateCurrentUserNick(String nick) {
        try {
            call("nick", "nick", nick);
            return true;
        } catch (HyphenateException e) {
            return false;
        }
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** A request of the current user to the chat half; returns its "result". */
    static Object call(String name, String... pairs) throws HyphenateException {
        return request(name, instance.currentUser, pairs);
    }

    private static Object request(String name, String user, String... pairs) throws HyphenateException {
        try {
            StringBuilder body = new StringBuilder("user=").append(URLEncoder.encode(user == null ? "" : user, "UTF-8"));
            for (int i = 0; i < pairs.length; i += 2) {
                body.append('&').append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
            String base = System.getProperty("pipidao.server", "http://127.0.0.1:8090/");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "chat/" + name).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject reply = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            scanner.close();
            if (reply.has("error")) {
                throw new HyphenateException(reply.getInt("error"), reply.getString("message"));
            }
            return reply.get("result");
        } catch (IOException | JSONException e) {
            throw new HyphenateException(2, e.toString());
        }
    }
}
