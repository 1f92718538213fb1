/*
 * Plain stand-in written for this project for the Getui push SDK (com.igexin.sdk), a push
 * service that cannot be had here. Only the members the app calls; they do nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }
}
