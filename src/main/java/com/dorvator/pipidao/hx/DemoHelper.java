package com.dorvator.pipidao.hx;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信帮助类: starts the chat client, logs out of it, and keeps the nick and avatar of the users
 * shown in the chat screens.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private final Map<String, EaseUser> users = new HashMap<String, EaseUser>();

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        EMClient.getInstance().init(context);
    }

    /** Logs out of the chat client; the callback hears onSuccess or onError on a background thread. */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                synchronized (users) {
                    users.clear();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /** Keeps a user's nick and avatar for the chat screens. */
    public void saveOther(EaseUser user) {
        synchronized (users) {
            users.put(user.getUsername(), user);
        }
    }

    /** The kept nick and avatar of a user, or null. */
    public EaseUser getUserInfo(String username) {
        synchronized (users) {
            return users.get(username);
        }
    }
}
