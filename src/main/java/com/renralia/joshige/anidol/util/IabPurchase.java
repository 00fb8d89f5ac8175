/*
 * Wraps one store purchase. The constructor parses the purchase JSON once and keeps the raw data
 * and signature unchanged so they can be passed on. Getters expose the extracted product ID and
 * token, and toString gives a one-line summary.
 */
package com.renralia.joshige.anidol.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストアの購入情報(購入データJSONと署名)
 * <p>
 * 購入データから商品ID、注文ID、購入トークン、developerPayloadを取り出す。
 * 署名の検証は行わない(保持してサイトへ渡すだけ)。
 */
public class IabPurchase {

    private String itemType;
    private String purchaseData;    // 購入データ(JSON)
    private String signature;

    private String itemId;          // productId
    private String orderId;
    private String token;           // purchaseToken
    private String developerPayload;

    /**
     * コンストラクタ
     *
     * @param itemType     アイテムタイプ("inapp")
     * @param purchaseData 購入データ(JSON)
     * @param signature    署名
     * @throws JSONException 購入データがJSONでない場合
     */
    public IabPurchase(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        this.signature = signature;

        // A string that is not a JSON object makes the constructor throw JSONException, so no
        // partly built instance exists. Missing keys do not throw; optString gives an empty string
        // for them instead.
        JSONObject json = new JSONObject(purchaseData);
        itemId = json.optString("productId");
        orderId = json.optString("orderId");
        // Prefers purchaseToken and falls back to token, so data that carries only token still
        // fills the field. If neither key is present, the result is an empty string.
        token = json.optString("purchaseToken", json.optString("token"));
        developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignatureData() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "IabPurchase(type:" + itemType + ", item:" + itemId + ", order:" + orderId
                + ", payload:" + developerPayload + ")";
    }
}
