package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Adjust SDK's install-referrer receiver: logs the install broadcast and keeps
 * its "referrer" extra under the key "referrer" in the SharedPreferences "adjust".
 */
public class AdjustReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "Adjust";
    static final String PREFERENCES_NAME = "adjust";
    static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(KEY_REFERRER);
        if (referrer == null) {
            Log.i(TAG, "install broadcast " + intent.getAction() + " without referrer");
            return;
        }
        Log.i(TAG, "install referrer: " + referrer);
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_REFERRER, referrer).apply();
    }
}
