/*
 * Starts a new game from the non-member top. The maintenance check runs first. Then, if
 * ConfirmResult reports recoverable data, NewGameDialog lets the user choose; otherwise
 * executeGameStartTask creates the account. The account request shows a progress dialog. Its
 * onPostExecute either shows an error dialog and clears NonmemberActivity.isDisplayLock, or saves
 * the start data, clears the stored recovery data and opens WebviewActivity. RecoveryStartService
 * and TransferStartService share the static helpers afterServiceCheck, saveStartData and openGame,
 * and dialogs are kept in NonmemberActivity's static fields.
 */
package com.renralia.joshige.anidol.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.dialog.alert.DataConfirmErrorDialog;
import com.renralia.joshige.anidol.dialog.alert.NewGameDialog;
import com.renralia.joshige.anidol.dialog.alert.NonmemberConnectionErrorDialog;
import com.renralia.joshige.anidol.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.anidol.dialog.progress.StartingProgressDialog;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.ConfirmResult;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

import org.json.JSONObject;

/**
 * ゲーム開始処理(未会員TOPのプレイボタン)
 * 制御部で新しいアカウントを作り、SNS ID・起動時刻・起動URLを保存してWebviewActivityを開く。
 */
public class GameStartService {

	private Activity activity;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元(NonmemberActivity)
	 */
	public GameStartService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * ゲーム開始(サービス状態の確認から)
	 */
	public void execute() {
		// JSGサービス状態監視でメンテナンスチェックを行い、問題なければ開始処理へ
		afterServiceCheck(activity, new JsgServiceCheck.CompleteCheckInterface() {
			@Override
			public void onCompleteCheck() {
				executeTaskAfterServiceCheck();
			}
		});
	}

	/**
	 * JSGサービス状態監視でメンテナンスチェックを行い、問題なければnextを呼ぶ(未会員TOPのボタン共通)
	 * In maintenance the check shows its own dialog and never completes.
	 */
	static void afterServiceCheck(Activity activity, JsgServiceCheck.CompleteCheckInterface next) {
		JsgCommonHelper helper = new JsgCommonHelper(activity);
		Preference.loadAppStartData(helper);
		// The SNS ID loaded just above goes into the service check, and next is called only when
		// the check completes.
		App.getJsgServiceCheck().serviceCheck(activity, helper.getUA(), helper.getAppSnsId(), next);
	}

	/**
	 * サービス状態確認後の処理
	 * 復旧データがある場合は新規開始か復帰かを選ばせる(NewGameDialog)。無い場合はそのまま開始する。
	 */
	public void executeTaskAfterServiceCheck() {
		if (ConfirmResult.getResult() == ConfirmResult.RECOVERY) {
			// New game leads to ResetCheckDialog, restore to RecoveryStartService.
			NonmemberActivity.alertDialog = new NewGameDialog(activity);
			NonmemberActivity.alertDialog.show();
		} else {
			executeGameStartTask();
		}
	}

	/**
	 * ゲーム開始処理(制御部でアカウント作成)
	 */
	public void executeGameStartTask() {
		final JsgCommonHelper helper = new JsgCommonHelper(activity);

		// 開始中ダイアログ
		final BaseProgressDialogs progressDialog = new StartingProgressDialog(activity);
		NonmemberActivity.dialog = progressDialog;
		progressDialog.show();

		// GET /game/start?app_id&terminal_key
		String url = Uri.parse(helper.getAccessUrlForJoshige(activity.getString(R.string.jsg_game_start_url)))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("terminal_key", helper.getTerminalKey())
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				// Dismissed first so that every outcome below leaves no progress dialog on screen.
				progressDialog.dismiss();

				// 通信エラー
				if (result == null) {
					// The display lock is released only on the error paths; on success the
					// activity finishes instead.
					NonmemberActivity.isDisplayLock = false;
					NonmemberActivity.alertDialog = new NonmemberConnectionErrorDialog(activity);
					NonmemberActivity.alertDialog.show();
					return;
				}

				// ステータス異常、不正なレスポンス
				if (!saveStartData(helper, result)) {
					// OK retries through executeTaskAfterServiceCheck, No only releases the lock.
					NonmemberActivity.isDisplayLock = false;
					NonmemberActivity.alertDialog = new DataConfirmErrorDialog(activity);
					NonmemberActivity.alertDialog.show();
					return;
				}

				// 復旧前提情報をクリア(新しいアカウントで始めたので、復帰ボタン・ダイアログは改めて確認した状態に従う)
				helper.setStatus("");
				helper.setConfirmStatus("");
				helper.setRecoverySnsId("");
				// Persists the cleared values, so the stored recovery data stays empty until
				// LogoService stores a new accepted answer.
				Preference.saveRecoveryData(helper);

				// ゲーム画面へ
				openGame(activity);
			}
		};
		TaskExecutor.execute(task, url);
	}

	/**
	 * 制御部のアカウント応答(status, sns_id, start_time, call_back)を読み、
	 * status 0ならアプリ開始情報(SNS ID、起動時刻)と起動URLを保存する
	 *
	 * @param result 応答(通信エラーはnull)
	 * @return 保存した場合true
	 */
	static boolean saveStartData(JsgCommonHelper helper, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Returns false for any status other than "0", a missing sns_id or call_back, or a
			// null result (the JSONObject constructor throws on it). Only start_time may be
			// absent, and it is then stored as an empty string.
			if (json.getString("status").equals("0")) {
				String snsId = json.getString("sns_id");
				String startTime = json.optString("start_time", "");
				String callBackUrl = json.getString("call_back");
				// Nothing is set until every required field has been read, so a partial response
				// leaves the earlier start data intact.
				helper.setAppSnsId(snsId);
				helper.setAppStartTime(startTime);
				Preference.saveAppStartData(helper);
				Preference.saveCallbackUrl(callBackUrl);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 未会員TOPからゲーム画面を開き、未会員TOPを閉じる
	 */
	static void openGame(Activity activity) {
		Intent intent = new Intent(activity, WebviewActivity.class);
		// Marks the caller as the non-member top under the activity_name extra.
		intent.putExtra("activity_name", "nonmember");
		activity.startActivity(intent);
		// Finishing takes the non-member top off the back stack, so going back from the game does
		// not return to it.
		activity.finish();
	}
}
