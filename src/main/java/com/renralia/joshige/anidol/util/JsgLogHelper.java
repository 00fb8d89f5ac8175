/*
 * Sends log requests to <joshigeUrl>/log without waiting for a result; each public method chooses
 * a kind and whether to attach the saved charge request IDs. send builds the query with
 * Uri.Builder, takes sns_id from app start data loaded through Preference and terminal_key from
 * JsgCommonHelper, and hands the URL to TaskExecutor with a LoadFileTask. saveChargeRequestData
 * must run before the charge start and timeout logs if they are to carry the current product and
 * charge IDs. Otherwise they send the last saved values, or empty ones.
 */
package com.renralia.joshige.anidol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;

/**
 * JSGログ送信クラス
 * <p>
 * 課金開始、通常(問題調査)ログ、課金セットアップのタイムアウトを制御部の
 * &lt;joshige_url&gt;/log?kind=... へGETで送る(通信はメインスレッド外)。
 * 課金リクエストの商品ID、課金情報IDは preference_name_joshigelog に保持し、
 * 課金開始ログ、タイムアウトログに付けて送る。
 */
public class JsgLogHelper {

    // ログ送信先パス
    private static final String LOG_PATH = "/log";

    // ログ種別
    private static final String KIND_CHARGE_START = "charge_start";
    private static final String KIND_PROBLEM = "problem";
    private static final String KIND_HELPER_TIMER = "helper_timer";
    private static final String KIND_CHARGE_REQUEST = "charge_request";

    // プリファレンスのキー名
    private static final String KEY_PRODUCT_ID = "ProductId";
    private static final String KEY_CHARGE_ID = "ChargeId";

    private Context context;
    private String joshigeUrl;
    private String appId;
    private String advFlag;
    private String advType;

    /**
     * コンストラクタ
     *
     * @param context    コンテキスト
     * @param joshigeUrl 制御部URL
     * @param appId      App ID
     * @param advFlag    広告フラグ
     * @param advType    広告タイプ
     */
    public JsgLogHelper(Context context, String joshigeUrl, String appId, String advFlag, String advType) {
        this.context = context;
        this.joshigeUrl = joshigeUrl;
        this.appId = appId;
        this.advFlag = advFlag;
        this.advType = advType;
    }

    /**
     * 課金開始ログ(保持している課金リクエスト情報を付けて送る)
     */
    public void ChargeStartHistory() {
        send(KIND_CHARGE_START, true);
    }

    /**
     * 通常ログ(ページ遷移毎)
     */
    public void ProblemReport() {
        send(KIND_PROBLEM, false);
    }

    /**
     * 課金セットアップのタイムアウトログ(保持している課金リクエスト情報を付けて送る)
     */
    public void StartHelperTimer() {
        send(KIND_HELPER_TIMER, true);
    }

    /**
     * 課金リクエスト情報を保持し、ログを送る
     *
     * @param productId 商品ID
     * @param chargeId  課金情報ID
     */
    public void saveChargeRequestData(String productId, String chargeId) {
        // The IDs are committed before the request log is built, so that log and any later charge
        // start or timeout log carry them.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_PRODUCT_ID, productId);
        editor.putString(KEY_CHARGE_ID, chargeId);
        editor.commit();

        send(KIND_CHARGE_REQUEST, true);
    }

    /**
     * ログを送る
     *
     * @param kind              ログ種別
     * @param withChargeRequest 保持している課金リクエスト情報を付けるか
     */
    private void send(String kind, boolean withChargeRequest) {
        JsgCommonHelper common = new JsgCommonHelper(context);
        // A fresh helper starts with an empty SNS ID, so sns_id stays empty unless
        // loadAppStartData fills it.
        Preference.loadAppStartData(common);

        // appendQueryParameter percent-encodes each value, so the IDs and flags need no escaping
        // here. getTerminalKey creates and stores a key if none exists yet.
        Uri.Builder url = Uri.parse(joshigeUrl + LOG_PATH).buildUpon()
                .appendQueryParameter("kind", kind)
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("sns_id", common.getAppSnsId())
                .appendQueryParameter("terminal_key", common.getTerminalKey())
                .appendQueryParameter("adv_flag", advFlag)
                .appendQueryParameter("adv_type", advType);
        if (withChargeRequest) {
            SharedPreferences pref = getPreferences();
            // Missing saved IDs are sent as empty parameters, not left out.
            url.appendQueryParameter("product_id", pref.getString(KEY_PRODUCT_ID, ""))
                    .appendQueryParameter("u_charge_info_id", pref.getString(KEY_CHARGE_ID, ""));
        }

        TaskExecutor.execute(new LoadFileTask(), url.build().toString());
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(
                context.getString(R.string.preference_name_joshigelog), Context.MODE_PRIVATE);
    }
}
