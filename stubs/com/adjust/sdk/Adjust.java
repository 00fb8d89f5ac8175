package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust ad-attribution SDK's entry point. Here it keeps the configuration given
 * at start, follows the session (resume/pause) and logs every tracked event with its callback
 * parameters and revenue instead of sending it to Adjust.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config = null;
    private static boolean sessionActive = false;

    private Adjust() {
    }

    /**
     * Starts the SDK with the app's configuration.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log(LogLevel.INFO, "started: app token " + adjustConfig.appToken
                + ", environment " + adjustConfig.environment);
    }

    /**
     * The app came to the foreground: a session starts.
     */
    public static synchronized void onResume() {
        if (config == null) {
            Log.e(TAG, "onResume before onCreate: ignored");
            return;
        }
        sessionActive = true;
        log(LogLevel.INFO, "session resumed");
    }

    /**
     * The app went to the background: the session pauses.
     */
    public static synchronized void onPause() {
        if (config == null) {
            Log.e(TAG, "onPause before onCreate: ignored");
            return;
        }
        sessionActive = false;
        log(LogLevel.INFO, "session paused");
    }

    /**
     * Tracks one event. Without onCreate the event is dropped, as the SDK is not running.
     */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent before onCreate: event " + event.token + " dropped");
            return;
        }
        StringBuilder text = new StringBuilder("event ").append(event.token)
                .append(" params ").append(event.callbackParameters);
        if (event.currency != null) {
            text.append(" revenue ").append(event.revenue).append(' ').append(event.currency);
        }
        text.append(sessionActive ? " (in session)" : " (no active session)");
        log(LogLevel.INFO, text.toString());
    }

    private static void log(LogLevel level, String message) {
        if (config != null && level.ordinal() >= config.logLevel.ordinal()) {
            Log.println(level.priority, TAG, message);
        }
    }
}
