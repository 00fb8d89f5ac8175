/*
 * Sends one Google remarketing report per call, with "screen_name" as its only custom parameter,
 * using the conversion ID from string resources and the application context.
 */
package com.renralia.joshige.anidol.adv;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

import java.util.HashMap;
import java.util.Map;

/**
 * GoogleRemarketingレポートクラスです.
 *
 */
public class ReportGoogleRemarketing {

    /**
     * googleリマーケティング指示事項.
     * @param screenName スクリーン名
     * @return void 返却値なし
     */
    public static void googleRemarketingReport(String screenName) {
        Map<String, Object> googleRemarketingParameter = new HashMap<String, Object>();
        googleRemarketingParameter.put("screen_name", screenName);

        // グーグルRemarketing処理
        AdWordsRemarketingReporter.reportWithConversionId(App.getInstance().getApplicationContext(), App.getInstance().getString(R.string.google_remarketing_conversion_id), googleRemarketingParameter);
    }
}
