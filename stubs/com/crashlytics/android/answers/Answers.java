package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers (event analytics): logs each custom event with its attributes
 * instead of sending it.
 */
public class Answers {

    private static final String TAG = "Answers";

    private static Answers instance = null;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
