package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an Adjust event: the event token, its callback parameters (in the order given)
 * and an optional revenue with its currency. Adjust.trackEvent (the stand-in) logs it.
 */
public class AdjustEvent {

    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    double revenue = 0;
    String currency = null;

    public AdjustEvent(String token) {
        this.token = token;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
