/*
 * Sends analytics events to Adjust and Google remarketing: a purchase with revenue from ItemInfo,
 * a one-time install, each app start, and screen events for two site URLs. registerPurchase needs
 * the two-argument constructor, because the no-arg one leaves productId and itemInfo null. Install
 * tracking uses a Preference marker so that it is sent once.
 */
package com.renralia.joshige.anidol.adv;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ItemInfo;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.anidol.util.UriWrapper;

/**
 * AdvHelper.
 */
public class AdvHelper {
    /** プロダクトID. */
    private String productId;
    /** 商品情報. */
    private ItemInfo itemInfo;

    /**
     * AdvHelper.
     */
    public AdvHelper() {
    }

    /**
     * AdvHelper.
     *
     * @param productId プロダクトID
     * @param itemInfo 商品情報
     */
    public AdvHelper(String productId, ItemInfo itemInfo) {
        this.productId = productId;
        this.itemInfo = itemInfo;
    }

    /**
     * レポート集計の送信
     *
     */
    public void registerPurchase() {
        // Any exception from building or sending the Adjust purchase event, such as a throwing
        // AdvInfo constructor, is swallowed, so the remarketing report below is still sent.
        try {
            ReportAdjust.purchase(productId, itemInfo);
        }catch (Exception e) {
        }
        ReportGoogleRemarketing.googleRemarketingReport(App.getInstance().getString(R.string.screen_name_purchase));
    }

    /**
     * インストールイベント登録
     */
    public void registerInstall() {
        // インストールイベント処理
        String install = Preference.getInstall();
        // An empty marker means no install was recorded. The marker is saved only after trackEvent
        // returns, so if sending throws, the next call tries again.
        if (install.length() == 0) {
            // インストール済みではなかった場合は送信
            ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_install), new AdvInfo());
            Preference.saveInstall();
        }
    }

    /**
     * 起動イベント登録
     */
    public void registerAppStart() {
        // 起動イベントを送信
        ReportGoogleRemarketing.googleRemarketingReport(App.getInstance().getString(R.string.screen_name_starting));
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_app_start), new AdvInfo());
    }

    /**
     * イベント送信
     * @param url URL情報
     */
    public void registerUserEvent(String url) {
        // アプリからwebviewに遷移した際の処理
        if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl() + App.getInstance().getString(R.string.userinfo_input_url))) {
            // The branches are exclusive: the user-info input path is checked first, and the
            // tutorial-clear path is reported only if that one does not match.
            ReportGoogleRemarketing.googleRemarketingReport(App.getInstance().getString(R.string.screen_name_username));
        } else if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl() + App.getInstance().getString(R.string.tutorial_clear))) {
            ReportGoogleRemarketing.googleRemarketingReport(App.getInstance().getString(R.string.screen_name_characterselect));
        }
    }
}
