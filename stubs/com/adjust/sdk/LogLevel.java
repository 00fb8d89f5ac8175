package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK's log levels, in rising order, each with its android.util.Log
 * priority.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
