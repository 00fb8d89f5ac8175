/*
 * Carries one web API call: the page's callback name, the JSON params that services read, a result
 * array they append to, and a status. Replies are JavaScript strings: the execute_js_scheme
 * resource prefix, then guarded NativeApi calls, loaded into the WebView.
 */
package com.renralia.joshige.anidol.webapi;

import android.webkit.WebView;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDTO {

    private WebApiStatus status = WebApiStatus.SUCCESS;
    private JSONArray callbackParams = new JSONArray();
    private JSONObject params = new JSONObject();
    /**
     * This is null when the request URI had no callback, and sendSuccess then sends nothing.
     */
    private final String callback;

    public WebDTO(String callback, JSONObject params) {
        this.callback = callback;
        this.params = params;
    }

    public void sendSuccess(WebView webview, String url) {
        if (callback == null || callback.isEmpty() || webview == null) {
            return;
        }

        String js = App.getInstance().getString(R.string.execute_js_scheme);
        // callbackParams is inserted as JSON text, so the page gets an array literal as the third
        // argument.
        js += "if (typeof NativeApi.success == 'function') { NativeApi.success('" + escapeJs(url) + "','" + escapeJs(callback) + "'," + callbackParams + ");}";
        // The status is SUCCESS, code 0, unless setStatus has changed it.
        js += "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + escapeJs(url) + "','" + status.getStatusCode() + "');}";
        webview.loadUrl(js);
    }

    public static void sendError(WebView webview, String url, WebApiStatus status, String message) {
        if (webview == null) {
            return;
        }

        String js = App.getInstance().getString(R.string.execute_js_scheme);
        js += "if (typeof NativeApi.error == 'function') { NativeApi.error('" + escapeJs(url) + "','" + status.getStatusCode() + "','" + escapeJs(message) + "');}";
        js += "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + escapeJs(url) + "','" + status.getStatusCode() + "');}";
        webview.loadUrl(js);
    }

    /** Escapes a value for use inside a single-quoted JavaScript string literal. */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and newlines are not doubled
        // again; a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void addParamas(Object params) {
        callbackParams.put(params);
    }

    public void setStatus(WebApiStatus status) {
        this.status = status;
    }

    public JSONObject getParams() {
        return params;
    }
}
