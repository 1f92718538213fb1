/*
 * Static registry of live activities: BaseActivity adds each one on create and removes it on
 * destroy, and finishAll finishes every one not already finishing.
 */
package com.dorvator.pipidao.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive now, so that finishAll can close them all at once.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy so the list may change while activities are finishing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
