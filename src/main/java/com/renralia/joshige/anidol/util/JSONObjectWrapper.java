/*
 * Adapts an org.json JSONObject to ParameterHolder, either wrapping an existing object or parsing
 * one from a string.
 */
package com.renralia.joshige.anidol.util;

import org.json.JSONObject;

/**
 * JsgResponse/Businessからのレスポンスを汎用的にするクラス
 */
public class JSONObjectWrapper implements ParameterHolder {
    private JSONObject json;

    /**
     * コンストラクタ
     *
     * @param json
     */
    public JSONObjectWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * コンストラクタ
     *
     * @param jsonString
     * @throws Exception
     */
    public JSONObjectWrapper(String jsonString) throws Exception {
        this.json =  new JSONObject(jsonString);
    }

    @Override
    public String getString(String key) throws Exception {
        // Values are trimmed, so " 10 " returns "10". A missing key throws here, as it does in
        // getInt, so callers can check with containsParam first.
        return json.getString(key).trim();
    }

    @Override
    public int getInt(String key) throws Exception {
        return json.getInt(key);
    }

    @Override
    public boolean containsParam(String key) {
        return json.has(key);
    }
}
