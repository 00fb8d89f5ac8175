/*
 * Holds two groups of in-memory strings, recovery prerequisites and app start data, each reset by
 * its own init method. It also supplies stateless helpers: a WebView user-agent suffix, a
 * per-install terminal key, a timestamp, three small key-value parsers, and builders for the site
 * and control URLs. Only the terminal key is persisted, in the preference_name_phone_identifier
 * file. The charge and log helpers create short-lived instances just to call a parser or read the
 * key.
 */
package com.renralia.joshige.anidol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * JSG(制御部)共通処理クラス
 * <p>
 * 復旧前提情報(ステータス、確認ステータス、復旧SNS ID)とアプリ開始情報(SNS ID、起動時刻)を保持し、
 * UserAgent、端末キー、タイムスタンプ、URLパラメータの解析、アクセスURLの組み立てを受け持つ。
 * 保持する値は常に null ではなく、未設定時は空文字。
 */
public class JsgCommonHelper {

    // 端末キーを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_TERMINAL_KEY = "TerminalKey";

    // UserAgentに付与する識別子
    private static final String USER_AGENT_NAME = "JsgApp";

    // タイムスタンプの書式
    private static final String TIME_STAMP_FORMAT = "yyyyMMddHHmmss";

    private Context context;

    // 復旧前提情報
    private String status = "";
    private String confirmStatus = "";
    private String recoverySnsId = "";

    // アプリ開始情報
    private String appSnsId = "";
    private String appStartTime = "";

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public JsgCommonHelper(Context context) {
        this.context = context;
    }

    /**
     * 復旧前提情報の初期化
     */
    public void init() {
        // Clears only the recovery group; app start data stays until appStartDataInit runs.
        status = "";
        confirmStatus = "";
        recoverySnsId = "";
    }

    /**
     * アプリ開始情報の初期化
     */
    public void appStartDataInit() {
        appSnsId = "";
        appStartTime = "";
    }

    /* -- 復旧前提情報 -- */
    public String getStatus() {
        return status;
    }

    /**
     * The setters store the argument exactly as given, with no trimming or null check.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getRecoverySnsId() {
        return recoverySnsId;
    }

    public void setRecoverySnsId(String recoverySnsId) {
        this.recoverySnsId = recoverySnsId;
    }

    /* -- アプリ開始情報 -- */
    public String getAppSnsId() {
        return appSnsId;
    }

    public void setAppSnsId(String appSnsId) {
        this.appSnsId = appSnsId;
    }

    public String getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(String appStartTime) {
        this.appStartTime = appStartTime;
    }

    /**
     * WebViewのUserAgentに付与する文字列 " JsgApp/<App ID>/<バージョン名>"
     *
     * @return UserAgent付与文字列
     */
    public String getUA() {
        // If the package lookup fails or versionName is null, the suffix ends with an empty
        // version, as in " JsgApp/<appId>/". The leading space lets the suffix be appended
        // straight onto an existing user agent.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (versionName == null) {
            versionName = "";
        }
        return " " + USER_AGENT_NAME + "/" + App.getEnvironmentHelper().getAppId() + "/" + versionName;
    }

    /**
     * 端末キーの取得(インストール毎に一度だけ生成し、以後は保存値を返す)
     *
     * @return 端末キー
     */
    public String getTerminalKey() {
        SharedPreferences pref = context.getSharedPreferences(
                context.getString(R.string.preference_name_phone_identifier), Context.MODE_PRIVATE);
        // On the first call the empty default triggers generation of a random UUID, which is
        // committed and returned. Every later call returns that same stored string.
        String terminalKey = pref.getString(PREFERENCE_KEY_TERMINAL_KEY, "");
        if (terminalKey.equals("")) {
            terminalKey = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFERENCE_KEY_TERMINAL_KEY, terminalKey);
            editor.commit();
        }
        return terminalKey;
    }

    /**
     * 現在時刻のタイムスタンプ(yyyyMMddHHmmss)
     *
     * @return タイムスタンプ
     */
    public String getTimeStamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and the device's default time zone applies.
        return new SimpleDateFormat(TIME_STAMP_FORMAT, Locale.US).format(new Date());
    }

    /**
     * クエリ文字列("?a=1&b=2" または "a=1&b=2")からキーの値を取得する(デコードはしない)
     *
     * @param query クエリ文字列
     * @param key   キー
     * @return 値(無い場合は空文字)
     */
    public String get_parameter(String query, String key) {
        int index = query.indexOf('?');
        if (index != -1) {
            query = query.substring(index + 1);
        }
        return findValue(query.split("&"), key);
    }

    /**
     * リンクパラメータ("k=v&k=v")からキーの値を取得する(UTF-8でURLデコードする)
     *
     * @param params リンクパラメータ
     * @param key    キー
     * @return 値(無い場合は空文字)
     */
    public String get_link_value(String params, String key) {
        String value = findValue(params.split("&"), key);
        try {
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a '%' that
            // is not followed by two hex digits. On either failure the raw value is returned.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            // 不正なエスケープはそのまま返す
            return value;
        }
    }

    /**
     * 括弧と引用符を除いたJSON文字列("k:v,k:v")からキーの値を取得する
     * 値にURLを含むため、各項目は最初の':'で分割する
     *
     * @param text 括弧と引用符を除いたJSON文字列
     * @param key  キー
     * @return 値(無い場合は空文字)
     */
    public String get_json_parameter(String text, String key) {
        String[] entries = text.split(",");
        for (String entry : entries) {
            int index = entry.indexOf(':');
            if (index != -1 && entry.substring(0, index).trim().equals(key)) {
                return entry.substring(index + 1).trim();
            }
        }
        return "";
    }

    /**
     * コンテンツ(サイト)のアクセスURL
     *
     * @param path パス
     * @return サイトURL + パス
     */
    public String getAccessUrlForContents(String path) {
        // Base and path are joined by plain concatenation, so any '/' between them must come from
        // one side or the other.
        return App.getEnvironmentHelper().getSiteUrl() + path;
    }

    /**
     * 制御部のアクセスURL
     *
     * @param path パス
     * @return 制御部URL + パス
     */
    public String getAccessUrlForJoshige(String path) {
        return App.getEnvironmentHelper().getJoshigeUrl() + path;
    }

    /**
     * "k=v" 形式の項目からキーの値を探す(各項目は最初の'='で分割する)
     */
    private String findValue(String[] entries, String key) {
        for (String entry : entries) {
            // The first match wins, and keys are compared exactly, including case. Entries without
            // '=' are skipped. Example: "a=1&b=x=y" with key "b" gives "x=y".
            int index = entry.indexOf('=');
            if (index != -1 && entry.substring(0, index).equals(key)) {
                return entry.substring(index + 1);
            }
        }
        return "";
    }
}
