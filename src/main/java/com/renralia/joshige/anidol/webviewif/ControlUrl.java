package com.renralia.joshige.anidol.webviewif;

import org.json.JSONObject;

/**
 * URL系を操作するリスナー
 */
public interface ControlUrl {

    /**
     * リロード
     */
    void reload();

    /**
     * URLのロード
     *
     * @param url
     */
    void loadUrl(String url);

    /**
     * webViewを空にする。
     */
    void clearWebView();

    /**
     * URLのポスト
     *
     * @param url      URL
     * @param postdata バイト配列
     */
    void postUrl(String url, byte[] postdata);

    /**
     * ネイティブの機能をJS経由で呼び出す。
     *
     * @param key in:key
     * @param val in:value 例:sound\{"se":"xx.mp3","bgm":"xx.mp3"...}
     */
    void callNativeApi(String key, JSONObject val);
}
