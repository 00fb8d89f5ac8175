/*
 * Chooses which app id and which three base URLs the app uses, taken from one resource set per
 * environment. Each set method writes all four values into static fields, so every instance shares
 * the choice for the life of the process. The getters fall back to the production resources while
 * a value is still null, so a set method must run before the first get for its environment to take
 * effect.
 */
package com.renralia.joshige.anidol.util;

import android.content.Context;

import com.renralia.joshige.anidol.R;

/**
 * アプリケーション起動の環境を設定する
 * 設定前はstrings.xmlから取得
 * 本番
 * テスト環境
 * 開発環境
 */
public class EnvironmentHelper {

    /**
     * Used only to read string resources; the static values do not depend on which instance stored
     * them.
     */
    private Context context;

    /**
     * Static and null until a set method runs; a getter that sees null returns the production
     * resource instead.
     */
    private static String appId;
    private static String siteUrl;
    private static String joshigeUrl;
    private static String resourceUrl;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public EnvironmentHelper(Context context) {
        this.context = context;
    }

    /**
     * 本番環境
     */
    public void setProduction() {
        setEnvironmentValues(
            context.getString(R.string.app_id),
            context.getString(R.string.site_url),
            context.getString(R.string.joshige_url),
            context.getString(R.string.resource_url));
    }

    /**
     * テスト環境
     */
    public void setTest() {
        setEnvironmentValues(
            context.getString(R.string.app_test_id),
            context.getString(R.string.site_test_url),
            context.getString(R.string.joshige_test_url),
            context.getString(R.string.resource_test_url));
    }

    /**
     * Anidol 開発環境
     */
    public void setAnidolDevelopment() {
        // This development setup pairs its dev app id, site URL and resource URL with the test
        // control URL rather than a dev one.
        setEnvironmentValues(
            context.getString(R.string.app_dev_id),
            context.getString(R.string.site_dev_url),
            context.getString(R.string.joshige_test_url),
            context.getString(R.string.resource_dev_url));
    }

    /**
     * 制御部APIのみテスト環境
     */
    public void setJoshigePreTest() {
        // Uses the test app id, while all three URLs come from the pre-test resources.
        setEnvironmentValues(
            context.getString(R.string.app_test_id),
            context.getString(R.string.site_pre_test_url),
            context.getString(R.string.joshige_pre_test_url),
            context.getString(R.string.resource_pre_test_url));
    }

    /**
     * 上記のメソッドから環境の値を設定する
     * 設定できる項目はメンバ変数を参照
     *
     * @param appIdStr
     * @param siteUrlStr
     * @param joshigeUrlStr
     * @param resourceUrlStr
     */
    private void setEnvironmentValues(
        String appIdStr,
        String siteUrlStr,
        String joshigeUrlStr,
        String resourceUrlStr) {
        // All four statics are overwritten together, so switching environments never leaves values
        // from two different set calls mixed.
        appId = appIdStr;

        siteUrl = siteUrlStr;

        // 制御部URL
        joshigeUrl = joshigeUrlStr;

        // マスタデータおよびリソースデータ参照URL
        resourceUrl = resourceUrlStr;
    }

    /**
     * 環境設定用App_IDの取得
     *
     * @return App_ID
     */
    public String getAppId() {
        // App ID
        if (appId == null) {
            // The production fallback is read on each call and not stored, so a later set call
            // changes what every later caller gets.
            return context.getString(R.string.app_id);
        } else {
            return appId;
        }
    }

    /**
     * アニドロサイトURL
     *
     * @return Site_URL
     */
    public String getSiteUrl() {
        // サイトURL
        if (siteUrl == null) {
            return context.getString(R.string.site_url);
        } else {
            return siteUrl;
        }
    }

    /**
     * 制御部URLの取得
     *
     * @return Joshige_URL
     */
    public String getJoshigeUrl() {
        // 制御部URL
        if (joshigeUrl == null) {
            return context.getString(R.string.joshige_url);
        } else {
            return joshigeUrl;
        }
    }

    /**
     * マスタデータおよびリソースデータURL
     *
     * @return Resource_URL
     */
    public String getResourceUrl() {
        // マスタデータ参照URL
        if (resourceUrl == null) {
            return context.getString(R.string.resource_url);
        } else {
            return resourceUrl;
        }
    }

}
