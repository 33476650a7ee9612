/*
 * A single shared list of the activities registered through addActivity, each kept once;
 * BaseActivity.onDestroy takes each one off, and finishAllActivities finishes those still open and
 * empties the list.
 */
package com.yf.smart.weloopx.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities that registered themselves, so they can be closed together. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Removing first keeps each activity once and moves a re-added one to the end.
        activities.remove(activity);
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // The loop runs over a copy, so it is unaffected if the list changes while activities
        // finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
