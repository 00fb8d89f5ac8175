/*
 * Builds a WebServiceController from one of two kinds of URI. One is already in the app's control
 * scheme; the other carries a JSON query value naming control, action and params. Each method
 * returns null when the URI is not its kind, and sends PARAM_ERROR to the page before rethrowing a
 * construction failure.
 */
package com.renralia.joshige.anidol.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.UriWrapper;

import org.json.JSONObject;

public class WebServiceControllerFactory {

    private Uri uri;

    public WebServiceControllerFactory(final Uri uri) {
        this.uri = uri;
    }

    public WebServiceController createFromAppCall(WebView webView) throws Exception {
        String scheme = uri.getScheme();
        if (!scheme.equals(App.getInstance().getString(R.string.app_controll))) {
            return null;
        }
        try {
            return new WebServiceController(webView, uri);
        } catch (Exception e) {
            WebDTO.sendError(webView, uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
            throw e;
        }
    }

    public WebServiceController createFromNativeApp(WebView webView) throws Exception {
        UriWrapper wrapper = new UriWrapper(uri);
        if (wrapper.containsParam(App.getInstance().getString(R.string.query_key_nativeapp))) {
            String json = wrapper.getString(App.getInstance().getString(R.string.query_key_nativeapp));
            JSONObject jsonObject = new JSONObject(json);

            // getString throws JSONException for a missing key before the try, so that case
            // propagates with no error sent.
            String control = jsonObject.getString(App.getInstance().getString(R.string.query_key_control));
            String action = jsonObject.getString(App.getInstance().getString(R.string.query_key_action));
            String params = jsonObject.getString(App.getInstance().getString(R.string.query_key_params));

            String uriString = App.getInstance().getString(R.string.app_controll) + "://" + control + "/" + action + "?params=" + Uri.encode(params);
            Uri uri = Uri.parse(uriString);
            try {
                return new WebServiceController(webView, uri);
            } catch (Exception e) {
                // The error is reported against the incoming URI, because the local uri above
                // hides the field.
                WebDTO.sendError(webView, this.uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
                throw e;
            }
        }
        return null;
    }
}
