/*
 * Drives the in-app charge flow for an Activity, branching on the action code held by one
 * JsgChargeHelper instance. startJsgChargeFlow reloads that helper's stored data, then, depending
 * on the action, opens ChargeActivity, reposts parameters to the callback URL, runs ChargeService,
 * or restores the page and clears the stored state. checkRetryCharge resets the Google retry
 * counter and sends a clicked URL either into the flow or into a confirmation dialog. The Activity
 * is cast to ControlUrl, ControlView and ControlButton, and the two counters persist across calls
 * on the same instance to cap retries.
 */
package com.renralia.joshige.anidol.util;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.ChargeActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.anidol.dialog.alert.ErrorOccurredDialog;
import com.renralia.joshige.anidol.dialog.alert.ItemDownloadedDialog;
import com.renralia.joshige.anidol.dialog.alert.RestartItemDownloadedDialog;
import com.renralia.joshige.anidol.service.ChargeService;
import com.renralia.joshige.anidol.webviewif.ControlButton;
import com.renralia.joshige.anidol.webviewif.ControlUrl;
import com.renralia.joshige.anidol.webviewif.ControlView;

/**
 * 課金処理関連のロジック用クラス
 */
public class ChargeHelper {

    // Google接続リトライ回数
    private static final int SIGNATURE_RETRY_COUNT = 5;

    // JSG課金レスポンスリトライ回数
    private static final int JSG_CHARGE_RESPONSE_COUNT = 3;

    // Google接続(リトライ)回数
    private int googleConnectionCount = 0;

    // JSG課金レスポンス(リトライ)回数
    private int jsgChargeResponseCount = 0;

    /**
     * Must be an Activity that also implements ControlUrl, ControlView and ControlButton; the flow
     * casts it to each interface and would throw ClassCastException otherwise.
     */
    private Activity context; // 呼び出し元コンテキスト

    // 内部インスタンス
    private JsgChargeHelper mJoshigeChargeIf;

    /**
     * コンストラクタ
     */
    public ChargeHelper(Activity context) {
        this.context = context;
        // The app id comes from the environment helper, so it follows whichever environment was
        // selected before this helper is built; the two advertisement strings come from resources.
        mJoshigeChargeIf = new JsgChargeHelper(
            context,
            App.getEnvironmentHelper().getAppId(),
            context.getString(R.string.advertisement_flag),
            context.getString(R.string.advertisement_type));
    }

	/* -- フロー処理 -- */
    /**
     * 課金処理フロー
     */
    public void startJsgChargeFlow() {
        // 通常処理の場合(課金情報更新以外)
        if (3 != mJoshigeChargeIf.getAction()) {
            // 保持しているアプリケーション情報を取得
            mJoshigeChargeIf.loadData();
        }
        // レスポンス情報を取得
        mJoshigeChargeIf.loadResponseData();
        // 課金サイト処理情報を取得
        mJoshigeChargeIf.loadSiteResultData();

        // チャージタイプ判定
        switch (mJoshigeChargeIf.getAction()) {
            // #1 チャージ画面へ遷移
            case 1:
                // Uses the action code as the request code, so the result comes back to the
                // calling Activity tagged with 1.
                startChargeActivity();
                break;

            // #2 チャージ画面へ遷移
            case 2:
                // レスポンスコードが0、Signatureが存在しない
                if ((mJoshigeChargeIf.getResponseCode() == 0) && mJoshigeChargeIf.getSignatureData().equals("")) {
                    // Counts attempts where the response code is 0 but no signature came back.
                    // With the limit of 5, attempts 1 to 5 reopen ChargeActivity and the sixth
                    // restores the page and re-enables the UI. Only checkRetryCharge resets this
                    // counter.
                    googleConnectionCount++;
                    // 回数内判定
                    if (SIGNATURE_RETRY_COUNT >= googleConnectionCount) {
                        // チャージ画面へ遷移
                        startChargeActivity();
                    }
                    // 回数外の場合
                    else {
                        // サイトの画面復帰ルートがある場合
                        if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                            ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                        }
                        // 既存の画面復帰ルート
                        else {
                            ((ControlUrl) context).reload();
                        }
                        // スリープ解除
                        ((ControlView) context).hideLockView();
                        // 端末のボタンを有効化
                        ((ControlButton) context).activeButton(true);
                    }
                }
                // レスポンスコードが0以外、またはSignatureが存在する
                else {
                    // スリープ設定
                    ((ControlView) context).showLockView();
                    // 端末のボタンを無効化
                    ((ControlButton) context).nonActiveButton(false);

                    // ==== 正常 ===================
                    // レスポンスが「0(成功)」の場合
                    // 「0(成功)」かつデータに異常が無い場合

                    // ==== 1(エラー) ===================
                    // #7 レスポンスエラー回避
                    if (mJoshigeChargeIf.getErrorStatus() == 1) {
                        // レスポンス処理回数加算
                        jsgChargeResponseCount++;
                        // 回数内判定
                        if (JSG_CHARGE_RESPONSE_COUNT >= jsgChargeResponseCount) {
                            // Within the limit of 3, clears the error flag and posts the same
                            // parameters to the callback URL again; the break skips the shared
                            // post below, so the request is not sent twice.
                            mJoshigeChargeIf.setErrorStatus(0);
                            // サイトへ再度POSTする
                            ((ControlUrl) context).postUrl(
                                mJoshigeChargeIf.getCallBackUrl(),
                                mJoshigeChargeIf.returnParamList().getBytes());
                            break;
                        }
                        // 回数外の場合
                        else {
                            // サイトの画面復帰ルートがある場合
                            if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                                ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                            }
                            // 既存の画面復帰ルート
                            else {
                                ((ControlUrl) context).reload();
                            }
                            // スリープ解除
                            ((ControlView) context).hideLockView();
                            // 端末のボタンを有効化
                            ((ControlButton) context).activeButton(true);

                            // Past the limit, the counter returns to 0 and the in-progress flag,
                            // request URL and action are cleared before saveData and
                            // saveSiteResultData run, so the next flow does not reuse this
                            // attempt's values.
                            jsgChargeResponseCount = 0;
                            WebviewActivity.incompleteSettlementing = false;
                            mJoshigeChargeIf.saveRequestUrl("");
                            mJoshigeChargeIf.setAction(0);
                            // 保持しているアプリケーション情報を破棄
                            mJoshigeChargeIf.saveData();
                            // 課金処理結果情報を破棄
                            mJoshigeChargeIf.saveSiteResultData();
                            // 設定をRESULT_CANCELEDに設定
                            context.setResult(Activity.RESULT_CANCELED, null);
                            // Leaves the switch before the post at the end of this branch; the
                            // caller's result is set to RESULT_CANCELED with no data.
                            break;
                        }
                    }

                    // Reached when the error status is not 1. Clears the flag and posts the
                    // parameters to the callback URL while the lock view and disabled buttons stay
                    // in place.
                    mJoshigeChargeIf.setErrorStatus(0);
                    // サイトへ再度POSTする
                    ((ControlUrl) context).postUrl(
                        mJoshigeChargeIf.getCallBackUrl(),
                        mJoshigeChargeIf.returnParamList().getBytes());
                }
                break;
            // #3 課金情報更新
            case 3:
                // 課金情報更新とGoogle、Servletと通信
                new ChargeService(mJoshigeChargeIf, this).execute();
                // Action 3 hands the shared JsgChargeHelper and this helper to ChargeService.
                // loadData was skipped at the top for this action, so values already held in the
                // helper are kept.
                break;
            // #4 チャージ画面へ遷移
            case 4:
                startChargeActivity();
                break;
            // #5 画面復帰ルートの実行
            case 5:
                // Clears the stored request URL before the in-progress check further down reads it
                // back through loadRequestUrl.
                mJoshigeChargeIf.saveRequestUrl("");
                // 課金途中でない場合
                if (!WebviewActivity.incompleteSettlementing) {
                    // 課金エラーが発生していない場合
                    if (WebviewActivity.chargeErrorMessage.equals("")) {
                        // サイトの画面復帰ルートがある場合
                        if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                            ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                        }
                        // 既存の画面復帰ルート
                        else {
                            ((ControlUrl) context).reload();
                        }
                    }
                    // 課金エラーが発生している場合
                    else {
                        // スリープ解除
                        ((ControlView) context).hideLockView();
                        // 端末のボタンを有効化
                        ((ControlButton) context).activeButton(true);
                    }
                }
                // Action is reset to 0 and both stored data sets are saved on every action-5 path,
                // whichever page-restore branch ran above.
                mJoshigeChargeIf.setAction(0);
                // 保持しているアプリケーション情報を破棄
                mJoshigeChargeIf.saveData();
                // 課金処理結果情報を破棄
                mJoshigeChargeIf.saveSiteResultData();
                // 課金途中かつリクエストURLが空の場合
                if (WebviewActivity.incompleteSettlementing && mJoshigeChargeIf.loadRequestUrl().equals("")) {
                    // レスポンスコードが 「0:サービス利用」の場合
                    if (mJoshigeChargeIf.getResponseCode() == 0) {
                        // 課金エラーが発生している場合
                        if (!WebviewActivity.chargeErrorMessage.equals("")) {
                            // スリープ解除
                            ((ControlView) context).hideLockView();
                            // 端末のボタンを有効化
                            ((ControlButton) context).activeButton(true);
                        }
                        // 課金エラーが発生していない場合
                        else {
                            // While the flow is still in progress with response code 0 and no
                            // error message, the item-downloaded dialog is shown instead; the page
                            // restore above only ran when the flow was not in progress.
                            BaseAlertDialogs mItemDownloadedDialog = new ItemDownloadedDialog(context);
                            mItemDownloadedDialog.show();
                        }
                    }
                    // The in-progress flag is cleared only inside this check; if the loaded
                    // request URL was not empty, it stays set.
                    WebviewActivity.incompleteSettlementing = false;
                }
                break;
            // Any other action, including 0 after a reset, does nothing.
            default:
                break;
        }
    }

    /**
     * チャージアクティビティ開始
     */
    private void startChargeActivity() {
        Intent intent = new Intent(context, ChargeActivity.class);
        // The current action doubles as the request code, so the returned result carries the flow
        // step that opened ChargeActivity.
        context.startActivityForResult(intent, mJoshigeChargeIf.getAction());
    }

    /**
     * チェックtoリセットチャージ
     *
     * @param url ClickしたアイテムのURL
     * @param isRetryProcess retryから来たか
     */
    public void checkRetryCharge(String url, boolean isRetryProcess) {
        // Each new URL gives action 2 a fresh set of 5 Google attempts; the JSG response counter
        // is not reset here.
        googleConnectionCount = 0;

        // 処理判定
        int result = mJoshigeChargeIf.handlingJsgUrl(url);
        // The result of handlingJsgUrl picks the route: 1 starts the flow, 2 shows the error
        // dialog, 3 shows the restart dialog, and any other value is ignored.
        switch (result) {
            // 購入処理
            case 1:
                if (isRetryProcess) {
                    // This method only sets the flag; a false argument leaves any earlier value
                    // unchanged.
                    WebviewActivity.retryProcess = true;
                }
                startJsgChargeFlow();
                break;
            // 起動処理
            case 2:
                errorComfirmDialog();
                break;
            // duplication処理
            case 3:
                reStartComfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 再起動選択ダイアログ表示
     */
    public void reStartComfirmDialog() {
        // 既に課金済みの可能性ありとして配信先で判断する場合
        if (WebviewActivity.retryMessage) {
            // レスポンスコードが「0：サービス利用」の場合
            if (mJoshigeChargeIf.getResponseCode() == 0) {
                // Only when retryMessage is set and the response code is 0 does the user choose
                // through the restart dialog, which gets this helper and the shared
                // JsgChargeHelper. In every other case the flow resumes directly.
                BaseAlertDialogs mRestartItemDownloadedDialog = new RestartItemDownloadedDialog(context, this, mJoshigeChargeIf);
                mRestartItemDownloadedDialog.show();
            }
            // レスポンスコードが「0：サービス利用」以外の場合
            else {
                startJsgChargeFlow();
            }
        }
        // 課金処理をそのまま再開する場合
        else {
            startJsgChargeFlow();
        }
    }

    /**
     * エラー発生ダイアログ表示
     */
    public void errorComfirmDialog() {
        // Passes this helper and the shared JsgChargeHelper, so the dialog works on the same state
        // and counters as the flow.
        BaseAlertDialogs mErrorOccurredDialog = new ErrorOccurredDialog(context, this, mJoshigeChargeIf);
        mErrorOccurredDialog.show();
    }

}
