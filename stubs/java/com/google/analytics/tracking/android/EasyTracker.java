/*
 * Stand-in (stubs/) for Google Analytics v3's EasyTracker, which no registry serves: it logs
 * what the app sends instead of reporting it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    /**
     * The context is ignored here, whereas the library's EasyTracker uses it to read the app's
     * analytics settings.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "send " + params);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getName());
    }
}
