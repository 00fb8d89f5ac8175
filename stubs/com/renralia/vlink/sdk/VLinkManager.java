package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the maker's ad-link SDK (VLink). It keeps one stable unique id per install and,
 * for each access, the access result (platform, contents and SNS ids, access time) with an accd
 * (access code) derived from that access, all in its own SharedPreferences.
 */
public class VLinkManager {

    private static final String TAG = "VLinkManager";
    private static final String PREFERENCES_NAME = "vlink_sdk";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_PLATFORM_ID = "platform_id";
    private static final String KEY_CONTENTS_ID = "contents_id";
    private static final String KEY_SNS_ID = "sns_id";
    private static final String KEY_ACCESS_TIME = "access_time";
    private static final String KEY_ACCD = "accd";

    private VLinkManager() {
    }

    /**
     * Records one access for the user: stores the access result and a new accd derived from the
     * install's unique id, the ids and the access time.
     */
    public static synchronized void accessVLinkAPI(Activity activity, String platformId, String contentsId, String snsId) {
        long accessTime = System.currentTimeMillis();
        String source = getUniqueID(activity) + ":" + platformId + ":" + contentsId + ":" + snsId + ":" + accessTime;
        String accd = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
        preferences(activity).edit()
                .putString(KEY_PLATFORM_ID, platformId)
                .putString(KEY_CONTENTS_ID, contentsId)
                .putString(KEY_SNS_ID, snsId)
                .putLong(KEY_ACCESS_TIME, accessTime)
                .putString(KEY_ACCD, accd)
                .apply();
        Log.i(TAG, "access platform " + platformId + " contents " + contentsId + " sns " + snsId + " accd " + accd);
    }

    /**
     * The install's unique id, made on first use and kept from then on.
     */
    public static synchronized String getUniqueID(Activity activity) {
        SharedPreferences preferences = preferences(activity);
        String uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
            Log.i(TAG, "unique id made: " + uniqueId);
        }
        return uniqueId;
    }

    /**
     * The accd of the last access, or "" when there is none.
     */
    public static synchronized String getVLinkAccd(Activity activity) {
        return preferences(activity).getString(KEY_ACCD, "");
    }

    /**
     * Drops the stored access result (the accd is kept until deleteVLinkAccd).
     */
    public static synchronized void deleteAccessVLinkAPIResult(Activity activity) {
        preferences(activity).edit()
                .remove(KEY_PLATFORM_ID)
                .remove(KEY_CONTENTS_ID)
                .remove(KEY_SNS_ID)
                .remove(KEY_ACCESS_TIME)
                .apply();
        Log.i(TAG, "access result deleted");
    }

    public static synchronized void deleteVLinkAccd(Activity activity) {
        preferences(activity).edit().remove(KEY_ACCD).apply();
        Log.i(TAG, "accd deleted");
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
