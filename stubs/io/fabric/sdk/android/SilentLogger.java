package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's silent logger: the logger the app hands to Fabric so that Fabric's own
 * messages are not written to the log. Messages passed to it are dropped.
 */
public class SilentLogger {

    /**
     * Drops the message (that is what this logger is for).
     */
    public void log(int priority, String tag, String message) {
    }
}
