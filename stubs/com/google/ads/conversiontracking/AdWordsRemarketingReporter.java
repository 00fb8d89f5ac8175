package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google's AdWords remarketing reporter: logs the conversion id and the custom
 * parameters of each report instead of sending them.
 */
public class AdWordsRemarketingReporter {

    private static final String TAG = "AdWordsRemarketing";

    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId,
            Map<String, Object> customParameters) {
        Log.i(TAG, context.getPackageName() + " conversion " + conversionId + " " + customParameters);
    }
}
