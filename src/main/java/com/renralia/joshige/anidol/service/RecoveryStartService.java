package com.renralia.joshige.anidol.service;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.dialog.alert.NoDataDialog;
import com.renralia.joshige.anidol.dialog.alert.RecoveryCheckDialog;
import com.renralia.joshige.anidol.dialog.alert.RecoveryErrorDialog;
import com.renralia.joshige.anidol.dialog.alert.RecoverySuccessDialog;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.ConfirmResult;
import com.renralia.joshige.anidol.util.JsgCommonHelper;

/**
 * データ復帰処理(未会員TOPの復帰ボタン)
 * 保存済みの復旧SNS IDのアカウントを制御部で復帰させ、SNS ID・起動時刻・起動URLを保存する。
 */
public class RecoveryStartService {

	private Activity activity;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元(NonmemberActivity)
	 */
	public RecoveryStartService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 復帰開始(復旧データの有無で確認ダイアログを出し分ける)
	 */
	public void execute() {
		if (ConfirmResult.getResult() == ConfirmResult.RECOVERY) {
			// Yes shows the progress dialog and calls executeDataRecovery, No releases the lock.
			NonmemberActivity.alertDialog = new RecoveryCheckDialog(activity);
			NonmemberActivity.alertDialog.show();
		} else {
			// 復旧データ無し(NODATA, ERROR)
			// NoDataDialog's OK only closes it, so the lock is released here.
			NonmemberActivity.isDisplayLock = false;
			NonmemberActivity.alertDialog = new NoDataDialog(activity);
			NonmemberActivity.alertDialog.show();
		}
	}

	/**
	 * データ復帰の実行
	 * 呼び出し元のダイアログがRestoringDataProgressDialogをNonmemberActivity.dialogに出してから呼ぶ。
	 * 終わったらそのダイアログを閉じ、RecoverySuccessDialogかRecoveryErrorDialogを出す。
	 */
	public void executeDataRecovery() {
		final JsgCommonHelper helper = new JsgCommonHelper(activity);

		// GET /recovery/restore?app_id&terminal_key&sns_id
		String url = Uri.parse(helper.getAccessUrlForJoshige(activity.getString(R.string.data_recovery_request_url)))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("terminal_key", helper.getTerminalKey())
				.appendQueryParameter("sns_id", ConfirmResult.getRecoverySnsId())
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				// 復帰中ダイアログを閉じる
				if (NonmemberActivity.dialog != null) {
					NonmemberActivity.dialog.dismiss();
				}

				// 通信エラー(resultがnull)、不正なレスポンスは失敗
				if (GameStartService.saveStartData(helper, result)) {
					// OK opens WebviewActivity and finishes the non-member top.
					NonmemberActivity.alertDialog = new RecoverySuccessDialog(activity);
					NonmemberActivity.alertDialog.show();
				} else {
					// Yes retries executeDataRecovery; the lock is released so No leaves the top usable.
					NonmemberActivity.isDisplayLock = false;
					NonmemberActivity.alertDialog = new RecoveryErrorDialog(activity);
					NonmemberActivity.alertDialog.show();
				}
			}
		};
		TaskExecutor.execute(task, url);
	}
}
