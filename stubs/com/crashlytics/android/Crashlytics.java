package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the Crashlytics crash-reporting kit. The instance registered through
 * Fabric.with(..) (or a default one) keeps the user identifier and the last log lines that a
 * crash report would carry; log lines also go to android.util.Log.
 */
public class Crashlytics {

    private static Crashlytics defaultInstance = null;

    /** The kit's core: user identifier and crash-report log. */
    public final Core core = new Core();

    public Crashlytics() {
    }

    /**
     * The kit registered with Fabric, or a default one when Fabric has none.
     */
    public static synchronized Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            return kit;
        }
        if (defaultInstance == null) {
            defaultInstance = new Crashlytics();
        }
        return defaultInstance;
    }

    /**
     * Writes a line to the log and keeps it for a crash report.
     */
    public static void log(int priority, String tag, String msg) {
        getInstance().core.log(priority, tag, msg);
    }

    /**
     * Crashlytics core: what a crash report would be sent with.
     */
    public static class Core {
        private static final String TAG = "Crashlytics";
        /** Crash reports carry only the most recent lines. */
        private static final int MAX_LOG_LINES = 64;

        private String userIdentifier = null;
        private final Deque<String> logLines = new ArrayDeque<String>();

        public synchronized void setUserIdentifier(String identifier) {
            userIdentifier = identifier;
            Log.i(TAG, "user identifier: " + identifier);
        }

        synchronized void log(int priority, String tag, String msg) {
            String text = String.valueOf(msg);
            Log.println(priority, tag, text);
            if (logLines.size() == MAX_LOG_LINES) {
                logLines.removeFirst();
            }
            logLines.addLast(tag + ": " + text);
        }
    }
}
