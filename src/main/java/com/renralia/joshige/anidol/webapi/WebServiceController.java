/*
 * Turns one app URI into a service call. The host and path choose a BaseService subclass by name,
 * and the query supplies the callback and params. run() builds that class by reflection and runs
 * it, and the service's completion sends the success JavaScript. Failures in lookup or
 * construction become error JavaScript instead of propagating.
 */
package com.renralia.joshige.anidol.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.json.JSONObject;

public class WebServiceController {

    private String serviceClassName = null;
    private WebDTO dto;
    private WebView webview;
    private String url;

    public WebServiceController(WebView webView, Uri uri) throws Exception {
        this.webview = webView;
        this.dto = createWebDto(uri);
        // Slashes are dropped and each part is capitalized, so host voice with path /durationGet
        // gives VoiceDurationGetService; an empty host or path makes toPascal throw.
        serviceClassName = toPascal(uri.getHost()) + toPascal(uri.getPath().replace("/", ""))+ "Service" ;
        url = uri.toString();
    }

    /**
     * hostとpathからサービスクラスを特定して実行
     */
    public void run() {
        String className = App.getInstance().getPackageName() + ".webapi." + serviceClassName;
        try {
            // asSubclass throws ClassCastException for a class that is not a BaseService, and that
            // ends in UNHANDLED_ERROR.
            Class<? extends BaseService> bridgeService = Class.forName(className).asSubclass(BaseService.class);
            ServiceControlDelegate serviceControlDelegate = new ServiceControlDelegate() {
                @Override
                public void onCompleted(WebDTO dto) {
                    dto.sendSuccess(webview, url);
                }
            };
            Constructor createService = bridgeService.getConstructor(WebDTO.class, ServiceControlDelegate.class);
            // A service constructor that throws, for example on a missing parameter, arrives as
            // InvocationTargetException and is also reported as UNHANDLED_ERROR.
            BaseService service = (BaseService) createService.newInstance(dto, serviceControlDelegate);
            service.run();
        } catch (ClassNotFoundException e) {
            WebDTO.sendError(webview, url, WebApiStatus.CLASS_NOT_FOUND_ERROR, e.getMessage());
        } catch (Exception e) {
            WebDTO.sendError(webview, url, WebApiStatus.UNHANDLED_ERROR, e.getMessage());
        }
    }

    private String toPascal(String string) {
        String first = string.substring(0, 1).toUpperCase(Locale.ENGLISH);
        String rest = string.substring(1);
        return first + rest;
    }

    private WebDTO createWebDto(Uri uri) throws Exception {
        String callback = null;
        if (uri.toString().contains("callback")) {
            callback = uri.getQueryParameter("callback");
        }

        JSONObject params = new JSONObject();
        if (uri.toString().contains("params")) {
            params = new JSONObject(uri.getQueryParameter("params"));
        }

        return new WebDTO(callback, params);
    }
}
