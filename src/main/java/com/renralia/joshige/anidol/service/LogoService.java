/*
 * During the logo screen, asks the server whether this terminal has recoverable data. It saves the
 * status, confirm status and recovery SNS ID through Preference.saveRecoveryData. The delegate is
 * called once from onPostExecute on every outcome, including a network failure, so the logo screen
 * can move on either way.
 */
package com.renralia.joshige.anidol.service;

import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

import org.json.JSONObject;

/**
 * ロゴ表示中の起動処理
 * この端末の復旧前提情報(ステータス、確認ステータス、復旧SNS ID)を制御部に確認して保存する。
 * NonmemberActivityの復帰ボタンとConfirmResultはこの保存値を読む。
 */
public class LogoService {

	/**
	 * 起動処理の実行
	 * 成否にかかわらず、終わったらメインスレッドでdelegate.onCompleted(null)を呼ぶ。
	 *
	 * @param delegate 完了通知先
	 */
	public void execute(final ActivityServiceDelegate<Void> delegate) {
		final JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());

		// 復旧確認: GET /recovery/confirm?app_id&terminal_key
		String url = Uri.parse(helper.getAccessUrlForJoshige(App.getInstance().getString(R.string.recovery_confirm_request_url)))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("terminal_key", helper.getTerminalKey())
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				try {
					// A null result makes the JSONObject constructor throw, which lands in the
					// catch below with nothing saved.
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					// Only an accepted answer is stored; a failure keeps the data stored earlier.
					if (status.equals("0")) {
						helper.setStatus(status);
						// confirm_status and sns_id may be missing from an accepted answer and are
						// then stored as empty strings, while a missing status throws and saves
						// nothing.
						helper.setConfirmStatus(json.optString("confirm_status", ""));
						helper.setRecoverySnsId(json.optString("sns_id", ""));
						Preference.saveRecoveryData(helper);
					}
				} catch (Exception e) {
					// 通信エラー、不正なレスポンス(resultがnullの場合を含む)
					e.printStackTrace();
				}
				delegate.onCompleted(null);
			}
		};
		TaskExecutor.execute(task, url);
	}
}
