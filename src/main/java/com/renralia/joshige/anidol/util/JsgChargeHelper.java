package com.renralia.joshige.anidol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renralia.joshige.anidol.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSG課金情報クラス
 * <p>
 * 課金フローの状態(アクション、商品ID、課金情報ID、ストアの応答)を SharedPreferences
 * (preference_name_charge) に保持し、ゲームページの "http://joshige/..." リンクを解釈する。
 * ストアが返した内容を記録するだけで、購入を成立させる処理は持たない。
 * <p>
 * アクション: 0 なし, 1 購入画面へ, 2 サイトへ結果POST, 3 課金情報更新(ChargeService),
 * 4 消費処理, 5 サイトへ復帰
 */
public class JsgChargeHelper {

    // 処理判定の戻り値
    private static final int HANDLING_NONE = 0;         // JSGリンクでない
    private static final int HANDLING_PURCHASE = 1;     // 購入処理
    private static final int HANDLING_START_ERROR = 2;  // 起動処理(エラー)
    private static final int HANDLING_DUPLICATION = 3;  // duplication処理

    // JSGリンク
    private static final String JSG_URL = "http://joshige/";
    /**
     * Both prefixes extend JSG_URL, so any URL they match also passes checkJsgUrl.
     */
    private static final String JSG_CHARGE_REQUEST_URL = JSG_URL + "chargeRequest";
    private static final String JSG_CHARGE_RESPONSE_URL = JSG_URL + "chargeResponse";
    /**
     * Query parameter whose value carries the Base64-encoded JSON of a charge request.
     */
    private static final String SEND_DATA_KEY = "send_data";

    // レスポンスコード未設定
    private static final int RESPONSE_CODE_BLANK = -1;

    // プリファレンスのキー名
    private static final String KEY_ACTION = "Action";
    private static final String KEY_PRODUCT_ID = "ProductId";
    private static final String KEY_CHARGE_INFO_ID = "ChargeInfoId";
    private static final String KEY_ITEM_TYPE = "ItemType";
    private static final String KEY_PURCHASE_DATA = "PurchaseData";
    private static final String KEY_SIGNATURE_DATA = "SignatureData";
    private static final String KEY_CALL_BACK_URL = "CallBackUrl";
    private static final String KEY_RESPONSE_CODE = "ResponseCode";
    private static final String KEY_ERROR_STATUS = "ErrorStatus";
    private static final String KEY_SITE_CALL_BACK_URL = "SiteCallBackUrl";
    private static final String KEY_REQUEST_URL = "RequestUrl";

    private Context context;
    /**
     * appId, advFlag and advType come from the caller and are used only to build the POST body;
     * they are never written to preferences.
     */
    private String appId;
    private String advFlag;
    private String advType;

    // 課金情報
    private int action = 0;
    private String productId = "";
    private String chargeInfoId = "";
    private String itemType = "";
    /**
     * An empty value means no store purchase has been recorded; handlingChargeResponse relies on
     * this to choose between action 3 and action 5.
     */
    private String purchaseDate = "";   // 購入データ(JSON)
    private String signatureData = "";
    private String callBackUrl = "";
    // レスポンス情報
    private int responseCode = RESPONSE_CODE_BLANK;
    /**
     * Set to 1 when the site reports an error on chargeResponse and reset to 0 by a new charge
     * request; no branch in this class reads it back.
     */
    private int errorStatus = 0;
    // 課金サイト処理情報
    private String siteCallBackUrl = "";
    // 未完了リクエストURL
    private String requestUrl = "";

    /**
     * コンストラクタ(保存済みの課金情報を読み込む)
     *
     * @param context コンテキスト
     * @param appId   App ID
     * @param advFlag 広告フラグ
     * @param advType 広告タイプ
     */
    public JsgChargeHelper(Context context, String appId, String advFlag, String advType) {
        this.context = context;
        this.appId = appId;
        this.advFlag = advFlag;
        this.advType = advType;

        // Loading here means a new instance resumes any flow that an earlier instance saved, for
        // example after the app restarts in the middle of a purchase.
        loadData();
        loadResponseData();
        loadSiteResultData();
        loadRequestUrl();
    }

    /* -- 判定処理 -- */
    /**
     * JSGリンクかどうか
     *
     * @param url URL
     * @return "http://joshige/" で始まる場合true
     */
    public boolean checkJsgUrl(String url) {
        return url.startsWith(JSG_URL);
    }

    /**
     * JSGリンクの処理
     *
     * @param url JSGリンク
     * @return 1:購入処理, 2:起動処理(エラー), 3:duplication処理, 0:対象外
     */
    public int handlingJsgUrl(String url) {
        // Uses a prefix match, so a query string after chargeRequest or chargeResponse is allowed.
        // Any other joshige path returns HANDLING_NONE.
        if (url.startsWith(JSG_CHARGE_REQUEST_URL)) {
            return handlingChargeRequest(url);
        }
        if (url.startsWith(JSG_CHARGE_RESPONSE_URL)) {
            return handlingChargeResponse(url);
        }
        return HANDLING_NONE;
    }

    /**
     * 課金リクエスト("http://joshige/chargeRequest?send_data=...")の処理
     */
    private int handlingChargeRequest(String url) {
        JSONObject sendData;
        try {
            // get_parameter returns the raw value without URL decoding. Base64.decode throws
            // IllegalArgumentException on bad characters or padding, and that is caught below as a
            // start error.
            String data = new JsgCommonHelper(context).get_parameter(url, SEND_DATA_KEY);
            // _ -> + 置換後、Base64デコード(無い場合は空のJSONとしてエラー)
            byte[] decoded = Base64.decode(data.replace("_", "+"), Base64.NO_WRAP);
            // JSONException covers decoded text that is not a JSON object. On any of the three
            // failures the method returns before loading or saving, so the saved state is left as
            // it was.
            sendData = new JSONObject(new String(decoded, "UTF-8"));
        } catch (IllegalArgumentException e) {
            return HANDLING_START_ERROR;
        } catch (JSONException e) {
            return HANDLING_START_ERROR;
        } catch (UnsupportedEncodingException e) {
            return HANDLING_START_ERROR;
        }

        // optString with a default never throws. Only product_id is required; u_charge_info_id may
        // be empty.
        String newProductId = sendData.optString("product_id", "");
        String newChargeInfoId = sendData.optString("u_charge_info_id", "");
        if (newProductId.equals("")) {
            return HANDLING_START_ERROR;
        }

        // 保存済みの課金情報を読み込み、未完了の同一リクエストかを判定
        loadData();
        loadResponseData();
        loadSiteResultData();
        // A request counts as a duplicate only if all three hold: a previous request URL is still
        // saved, the saved flow is not idle (action != 0), and its charge info ID equals the new
        // one. Example: saved action 2 with ID "A" and a new link with ID "A" returns 3 and writes
        // nothing. The same link with ID "B" overwrites the flow. An empty saved URL always allows
        // a new flow.
        if (!loadRequestUrl().equals("") && action != 0 && chargeInfoId.equals(newChargeInfoId)) {
            return HANDLING_DUPLICATION;
        }

        // 新規リクエストとして保存
        action = 1;
        // Clears the store fields left from any earlier purchase so returnParamList cannot pair
        // the new product with an old purchase JSON or signature. responseCode goes back to -1,
        // meaning no store answer yet.
        productId = newProductId;
        chargeInfoId = newChargeInfoId;
        itemType = "";
        purchaseDate = "";
        signatureData = "";
        callBackUrl = sendData.optString("call_back_url", "");
        siteCallBackUrl = sendData.optString("site_call_back_url", "");
        responseCode = RESPONSE_CODE_BLANK;
        errorStatus = 0;

        // The saved URL is what the next request's duplicate check looks for.
        saveRequestUrl(url);
        saveData();
        saveResponseData();
        saveSiteResultData();
        // commit writes synchronously, so the new state is on disk when this returns.
        return HANDLING_PURCHASE;
    }

    /**
     * 課金レスポンス("http://joshige/chargeResponse?status=N")の処理
     */
    private int handlingChargeResponse(String url) {
        // status is compared as raw text. A missing status gives an empty string and falls into
        // the error branch, as does any value other than "0".
        String status = new JsgCommonHelper(context).get_parameter(url, "status");

        // Reloading picks up any store result saved through the setters and save methods since
        // this instance last loaded.
        loadData();
        loadResponseData();
        loadSiteResultData();

        // Example: status 0 with responseCode 0 and a non-empty purchase JSON gives action 3.
        // Status 0 with responseCode -1 gives action 5. Status 1 sets errorStatus to 1 and action
        // to 2.
        if (status.equals("0")) {
            // サイトが結果を受け付けた
            if (responseCode == 0 && !purchaseDate.equals("")) {
                // 支払い済み: 課金情報更新(消費処理へ)
                action = 3;
            } else {
                // 未払い: サイトへ復帰
                action = 5;
            }
        } else {
            // サイトでエラー: 再POST
            errorStatus = 1;
            action = 2;
        }

        saveData();
        saveResponseData();
        saveSiteResultData();
        // Always returns HANDLING_PURCHASE; the chosen next step is carried by the saved action,
        // not by this return value.
        return HANDLING_PURCHASE;
    }

    /**
     * サイトへPOSTする課金結果パラメータ
     *
     * @return POSTボディ
     */
    public String returnParamList() {
        // Each string value is URL-encoded as UTF-8, and null becomes empty. responseCode is
        // appended as a plain number, so it reads -1 when no store answer was recorded. The body
        // is built from the in-memory fields, so call this after the relevant load or handler.
        return "app_id=" + encode(appId)
                + "&product_id=" + encode(productId)
                + "&u_charge_info_id=" + encode(chargeInfoId)
                + "&response_code=" + responseCode
                + "&purchase_data=" + encode(purchaseDate)
                + "&signature=" + encode(signatureData)
                + "&item_type=" + encode(itemType)
                + "&adv_flag=" + encode(advFlag)
                + "&adv_type=" + encode(advType);
    }

    /* -- 保存・読み込み -- */
    /**
     * アプリケーション情報の読み込み
     */
    public void loadData() {
        // Reads only the first group. The response, site and request-URL groups have their own
        // load methods, so code that needs the full state must call each one.
        SharedPreferences pref = getPreferences();
        action = pref.getInt(KEY_ACTION, 0);
        productId = pref.getString(KEY_PRODUCT_ID, "");
        chargeInfoId = pref.getString(KEY_CHARGE_INFO_ID, "");
        itemType = pref.getString(KEY_ITEM_TYPE, "");
        purchaseDate = pref.getString(KEY_PURCHASE_DATA, "");
        signatureData = pref.getString(KEY_SIGNATURE_DATA, "");
        callBackUrl = pref.getString(KEY_CALL_BACK_URL, "");
    }

    /**
     * アプリケーション情報の保存
     */
    public void saveData() {
        // Each save opens its own editor and commits, so the groups are written one after another,
        // not as a single atomic change.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(KEY_ACTION, action);
        editor.putString(KEY_PRODUCT_ID, productId);
        editor.putString(KEY_CHARGE_INFO_ID, chargeInfoId);
        editor.putString(KEY_ITEM_TYPE, itemType);
        editor.putString(KEY_PURCHASE_DATA, purchaseDate);
        editor.putString(KEY_SIGNATURE_DATA, signatureData);
        editor.putString(KEY_CALL_BACK_URL, callBackUrl);
        editor.commit();
    }

    /**
     * レスポンス情報の読み込み
     */
    public void loadResponseData() {
        SharedPreferences pref = getPreferences();
        // A missing key gives RESPONSE_CODE_BLANK, which keeps "no answer" distinct from a store
        // code of 0.
        responseCode = pref.getInt(KEY_RESPONSE_CODE, RESPONSE_CODE_BLANK);
        errorStatus = pref.getInt(KEY_ERROR_STATUS, 0);
    }

    /**
     * レスポンス情報の保存
     */
    public void saveResponseData() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(KEY_RESPONSE_CODE, responseCode);
        editor.putInt(KEY_ERROR_STATUS, errorStatus);
        editor.commit();
    }

    /**
     * 課金サイト処理情報の読み込み
     */
    public void loadSiteResultData() {
        siteCallBackUrl = getPreferences().getString(KEY_SITE_CALL_BACK_URL, "");
    }

    /**
     * 課金サイト処理情報の保存
     */
    public void saveSiteResultData() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_SITE_CALL_BACK_URL, siteCallBackUrl);
        editor.commit();
    }

    /**
     * 未完了リクエストURLの読み込み
     *
     * @return リクエストURL(無い場合は空文字)
     */
    public String loadRequestUrl() {
        // Also refreshes the field, so the return value and requestUrl agree after the call.
        requestUrl = getPreferences().getString(KEY_REQUEST_URL, "");
        return requestUrl;
    }

    /**
     * 未完了リクエストURLの保存
     *
     * @param url リクエストURL(空文字で破棄)
     */
    public void saveRequestUrl(String url) {
        requestUrl = url;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_REQUEST_URL, requestUrl);
        editor.commit();
    }

    /* -- getter / setter -- */
    public int getAction() {
        return action;
    }

    /**
     * The setters change only the in-memory field. Nothing is persisted until the matching save
     * method runs, and the next handler or load call overwrites any unsaved change.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public String getProductId() {
        return productId;
    }

    public String getChargeInfoId() {
        return chargeInfoId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getSiteCallBackUrl() {
        return siteCallBackUrl;
    }

    private SharedPreferences getPreferences() {
        // The file name is looked up again on every call. MODE_PRIVATE limits access to this app.
        return context.getSharedPreferences(
                context.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
    }

    private static String encode(String value) {
        // null maps to empty, so a missing value still produces key= rather than key=null.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this fallback is not expected to run.
            return value;
        }
    }
}
