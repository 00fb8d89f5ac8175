/*
 * Builds Adjust events that carry callback parameters identifying the device, platform, contents
 * and SNS user, and sends them. Revenue is attached when the AdvInfo has a price above zero and a
 * currency. purchase derives that AdvInfo from ItemInfo, so its exceptions reach the caller.
 * currencyCode is static and is overwritten on every trackEvent.
 */
package com.renralia.joshige.anidol.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ItemInfo;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

/**
 * ポイント送信.
 */
public class ReportAdjust {
    /** 通貨. */
    private static String currencyCode = "";

    /**
     * 広告イベント開始.
     *
     * @param token トークン
     * @param advInfo 広告情報
     */
    public static void trackEvent(String token, AdvInfo advInfo) {
        final double price = advInfo.getPrice();
        currencyCode = advInfo.getCurrencyCode();

        final AdjustEvent adjustEvent = getAdjustEvent(token);
        // The no-arg AdvInfo used for install and app start has price 0 and currency "", so those
        // events go out without revenue.
        if (price > 0 && !currencyCode.equals("")) {
            adjustEvent.setRevenue(price, currencyCode);
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 決済の通知.
     *
     * @param productId 購入商品情報ID
     * @param itemInfo 商品情報
     * @throws Exception 例外発生時
     */
    public static void purchase(String productId, ItemInfo itemInfo) throws Exception {
        AdvInfo advInfo = new AdvInfo(productId, itemInfo);
        String actionCode = App.getInstance().getString(R.string.adjust_purchase);
        ReportAdjust.trackEvent(actionCode, advInfo);
    }

    /**
     * AdjustEvent取得.
     *
     * @param token トークン
     * @return AdjustEvent
     */
    public static AdjustEvent getAdjustEvent(String token) {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
        // The stored start data must be loaded into the helper before the terminal key and SNS id
        // are read from it.
        Preference.loadAppStartData(mJoshigeCommonIf);
        String terminalKey = mJoshigeCommonIf.getTerminalKey();

        final AdjustEvent adjustEvent = new AdjustEvent(token);
        // The middle field is always empty. A terminal key "T" and unique ID "U" give "T,,U".
        String vid = terminalKey + "," + "," + VLinkHelper.getUniqueID();
        adjustEvent.addCallbackParameter("VID", vid);
        adjustEvent.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
        adjustEvent.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
        adjustEvent.addCallbackParameter("sns_id", mJoshigeCommonIf.getAppSnsId());
        adjustEvent.addCallbackParameter("token", token);

        return adjustEvent;
    }
}
