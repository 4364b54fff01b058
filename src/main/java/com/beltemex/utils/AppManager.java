package com.beltemex.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the organisation's screens: every beltemex BaseActivity adds itself. The login
 * screen is not on it, so finishing them all returns there.
 */
public class AppManager {

    public static AppManager instance;
    public List<Activity> activities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every screen added so far, those already finished too (nothing takes them off
     * when they close), and empties the stack.
     */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Drops what the login stored ("WX_CONFIG": token, uid, key, user type...) and finishes
     * every screen.
     */
    public void logout() {
        if (!activities.isEmpty()) {
            activities.get(0).getSharedPreferences("WX_CONFIG", Context.MODE_PRIVATE).edit().clear().apply();
        }
        finishAllActivity();
    }
}
