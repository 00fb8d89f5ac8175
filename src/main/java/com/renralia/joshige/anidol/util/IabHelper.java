/*
 * Connects to the Play Store in-app billing service (API version 3) as a bound service. It wraps
 * four operations: checking billing support during setup, finding an unconsumed purchase of a
 * product, launching the buy screen, and consuming a purchase. The other operations use the
 * service field set in onServiceConnected, so startSetup must have connected first. The setup
 * listener is called only when billing is supported, so a failed setup shows up as no callback at
 * all. Results travel as IabResult values holding a response code and message. Consumption runs on
 * a new thread and posts its listener back to the main looper.
 */
package com.renralia.joshige.anidol.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * アプリ内課金(Play Store の課金サービス)との接続クラス
 * <p>
 * 課金サービスをバインドし、対応確認、購入済みアイテムの確認、購入画面の起動、消費を行う。
 * 購入画面の結果は呼び出し元(ChargeActivity)の onActivityResult が受け取る。
 * 署名の検証は行わない。
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // 課金APIバージョン
    private static final int BILLING_API_VERSION = 3;

    // アイテムタイプ
    private static final String ITEM_TYPE_INAPP = "inapp";

    // レスポンスコード
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported when a consume is requested without a purchase token.
     */
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    /**
     * Code reported whenever a remote call or intent launch throws instead of returning a code.
     */
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // Bundleのキー
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Keys read from the Bundles that the billing service returns.
     */
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private Context context;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; every billing call goes
     * through it.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when bindService accepted the request, and dispose unbinds only in that case.
     */
    private boolean bound = false;
    private boolean debugLog = false;
    /**
     * Only written and logged; no member reads it back.
     */
    private String helperStep = "";

    /**
     * セットアップ完了リスナー
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * 購入完了リスナー
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabPurchase info, IabResult result);
    }

    /**
     * 消費完了リスナー
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public IabHelper(Context context) {
        // The application context is kept so that the binding is not tied to the lifetime of the
        // activity that created this helper.
        this.context = context.getApplicationContext();
    }

    /**
     * 処理ステップを記録する
     *
     * @param step ステップ名
     */
    public void setHelperStepProgress(String step) {
        helperStep = step;
        logDebug("step: " + helperStep);
    }

    /**
     * デバッグログの有効/無効
     *
     * @param enable 有効にする場合true
     */
    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * 課金サービスをバインドし、課金に対応していればリスナーへ返す
     * (バインドできない、または非対応の場合は返さない: 呼び出し元のセットアップタイムアウトに任せる)
     *
     * @param listener セットアップ完了リスナー
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("billing service connected");
                // Turns the binder into the billing interface that the other methods call.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                String message;
                try {
                    response = service.isBillingSupported(BILLING_API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    message = (response == BILLING_RESPONSE_RESULT_OK)
                            ? "Setup successful."
                            : "Billing v" + BILLING_API_VERSION + " not supported: " + response;
                } catch (Exception e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                    message = "Error checking for billing support: " + e;
                }
                logDebug(message);
                // セットアップ完了は購入可能を意味する(ChargeActivityはタイムアウトを止めて購入に進む)
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, message));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("billing service disconnected");
                // After a disconnect, checkPurchasedItem returns null, while startBuyFlow and
                // consumeAsync report the error code through their listeners.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service exists on the device, and the setup
        // listener then never fires.
        bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            logDebug("Billing service unavailable on device.");
        }
    }

    /**
     * 課金サービスの接続を解除する
     */
    public void dispose() {
        logDebug("dispose");
        if (bound && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        bound = false;
        serviceConnection = null;
        service = null;
    }

    /**
     * 購入済み(未消費)のアイテムを探す
     *
     * @param sku 商品ID
     * @return 購入情報(無い場合null)
     */
    public IabPurchase checkPurchasedItem(String sku) {
        // Returns null before setup has connected, the same result as when no purchase exists.
        if (service == null) {
            logDebug("checkPurchasedItem: service not connected");
            return null;
        }
        try {
            // The null continuation token asks for the first page of owned items, and only that
            // page is searched.
            Bundle owned = service.getPurchases(BILLING_API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases: response " + response);
                return null;
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null) {
                return null;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Example: with three purchase entries and two signatures, the third purchase gets
                // an empty signature instead of an index error.
                String signature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : "";
                IabPurchase purchase = new IabPurchase(ITEM_TYPE_INAPP, dataList.get(i), signature);
                // The first entry whose item id equals sku is returned; sku must not be null.
                if (sku.equals(purchase.getItemId())) {
                    logDebug("owned: " + purchase);
                    return purchase;
                }
            }
        } catch (JSONException e) {
            // An entry that IabPurchase cannot parse ends the search with null, even if a later
            // entry would match.
            logDebug("getPurchases: bad purchase data " + e);
        } catch (Exception e) {
            logDebug("getPurchases: " + e);
        }
        return null;
    }

    /**
     * 購入画面を起動する(結果は act の onActivityResult に requestCode で届く)
     *
     * @param act              呼び出し元アクティビティ
     * @param sku              商品ID
     * @param itemType         アイテムタイプ
     * @param requestCode      リクエストコード
     * @param listener         購入画面を起動できなかった場合に結果を返すリスナー
     * @param developerPayload developerPayload
     */
    public void startBuyFlow(Activity act, String sku, String itemType, int requestCode,
                             OnIabPurchaseFinishedListener listener, String developerPayload) {
        try {
            // If setup never connected, service is null, and the resulting exception reaches the
            // listener through the last catch.
            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, context.getPackageName(), sku, itemType, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getBuyIntent: response " + response);
                // The listener is called only when the buy screen cannot be launched; a launched
                // screen reports through onActivityResult instead.
                listener.onIabPurchaseFinished(null, new IabResult(response, "Unable to buy item: " + response));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            logDebug("launching buy intent for " + sku + " (request code " + requestCode + ")");
            // The empty Intent and zero flags add no fill-in data to the buy screen's intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logDebug("startBuyFlow: " + e);
            listener.onIabPurchaseFinished(null, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."));
        } catch (Exception e) {
            logDebug("startBuyFlow: " + e);
            listener.onIabPurchaseFinished(null, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to start purchase flow: " + e));
        }
    }

    /**
     * 購入を消費する(バックグラウンドで実行し、結果はメインスレッドでリスナーへ返す)
     *
     * @param purchase 購入情報
     * @param listener 消費完了リスナー
     */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
        // Bound to the main looper, so the listener runs on the main thread whichever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        // consumePurchase is a blocking remote call, so it runs on a new thread instead of the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                String message;
                // A null purchase or an empty token skips the remote call and reports the
                // developer error code; the listener still receives that purchase value, null
                // included.
                if (purchase == null || purchase.getToken() == null || purchase.getToken().equals("")) {
                    response = BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
                    message = "Can't consume: no purchase token.";
                } else {
                    try {
                        logDebug("consuming " + purchase);
                        response = service.consumePurchase(BILLING_API_VERSION, context.getPackageName(), purchase.getToken());
                        message = (response == BILLING_RESPONSE_RESULT_OK)
                                ? "Successful consume of sku " + purchase.getItemId()
                                : "Error consuming sku " + purchase.getItemId() + ": " + response;
                    } catch (Exception e) {
                        response = BILLING_RESPONSE_RESULT_ERROR;
                        message = "Error consuming sku " + purchase.getItemId() + ": " + e;
                    }
                }
                logDebug(message);
                final IabResult result = new IabResult(response, message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * BundleのRESPONSE_CODE(無い場合は成功)
     */
    private int getResponseCode(Bundle bundle) {
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Example: an Integer or Long 0 becomes 0 (OK). A non-numeric value throws
        // ClassCastException, which the callers' catch blocks turn into an error.
        return ((Number) code).intValue();
    }

    /**
     * Logs only after enableDebugLogging(true); otherwise messages are dropped.
     */
    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
