/*
 * Runs the game screen's start-up requests in parallel on the thread pool: a start report that is
 * always sent, a popup banner id request unless the screen came back from a popup banner, and a
 * push token registration only when Preference.isRegisterToken accepts the current token. execute
 * builds every URL first, sets runningTaskCount to the number of requests it will send, and then
 * starts them. Each task's onPostExecute calls onTaskFinished, which decrements the count and
 * calls the delegate once it reaches zero. The ad start event sits between the requests and is not
 * counted.
 */
package com.renralia.joshige.anidol.service;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.adv.AdvHelper;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * アプリ起動時処理(ゲーム画面の表示時)
 * 制御部への起動報告、広告の起動イベント、ポップアップバナーIDの取得、プッシュ通知トークンの登録を行う。
 */
public class AppStartingService {

	private Activity activity;
	// ポップアップバナー表示から戻った場合はtrue(ポップアップバナーIDを取得しない)
	private boolean popupBannerActive;

	/**
	 * Set by execute and read by onTaskFinished; it must be assigned before any task starts,
	 * because a finished task calls it.
	 */
	private ActivityServiceDelegate<Void> delegate;
	// 実行中の通信の数
	private int runningTaskCount = 0;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元
	 * @param popupBannerActive ポップアップバナー表示から戻った場合はtrue
	 */
	public AppStartingService(Activity activity, boolean popupBannerActive) {
		this.activity = activity;
		this.popupBannerActive = popupBannerActive;
	}

	/**
	 * 起動時処理の実行
	 * 通信はすべて別スレッドで行い、全部終わったらメインスレッドでdelegate.onCompleted(null)を呼ぶ。
	 *
	 * @param delegate 完了通知先
	 */
	public void execute(ActivityServiceDelegate<Void> delegate) {
		this.delegate = delegate;

		JsgCommonHelper helper = new JsgCommonHelper(activity);
		// Loads the saved SNS ID into helper, so getAppSnsId supplies it to all three URLs built
		// below.
		Preference.loadAppStartData(helper);
		String appId = App.getEnvironmentHelper().getAppId();
		String snsId = helper.getAppSnsId();

		// 起動報告: GET /app/start?app_id&sns_id&terminal_key
		String appStartUrl = Uri.parse(helper.getAccessUrlForJoshige(activity.getString(R.string.jsg_app_start_url)))
				.buildUpon()
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("sns_id", snsId)
				.appendQueryParameter("terminal_key", helper.getTerminalKey())
				.build().toString();

		// ポップアップバナーID取得: GET /popup/ids?app_id&sns_id
		String popupUrl = null;
		// While popupUrl stays null, the popup request is neither counted nor started, so the
		// popup ids saved earlier stay in place.
		if (!popupBannerActive) {
			popupUrl = Uri.parse(helper.getAccessUrlForJoshige(activity.getString(R.string.pop_up_banner_request_url)))
					.buildUpon()
					.appendQueryParameter("app_id", appId)
					.appendQueryParameter("sns_id", snsId)
					.build().toString();
		}

		// プッシュ通知トークン登録: GET /device/token?app_id&sns_id&token (未登録のトークンがある場合のみ)
		final String token = FirebaseInstanceId.getInstance().getToken();
		String tokenUrl = null;
		if (Preference.isRegisterToken(token)) {
			tokenUrl = Uri.parse(helper.getAccessUrlForJoshige(activity.getString(R.string.set_device_token_id_url)))
					.buildUpon()
					.appendQueryParameter("app_id", appId)
					.appendQueryParameter("sns_id", snsId)
					.appendQueryParameter("token", token)
					.build().toString();
		}

		// Counted before any task starts, so the last one to finish calls the delegate.
		runningTaskCount = 1 + (popupUrl != null ? 1 : 0) + (tokenUrl != null ? 1 : 0);

		// 起動報告(結果は使わない)
		TaskExecutor.execute(new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				// The start report's body is ignored, even a null from a failed request, but the
				// task still counts toward completion.
				onTaskFinished();
			}
		}, appStartUrl);

		// 広告キーを読み込み
		if (activity.getString(R.string.advertisement_flag).equals("0")) {
			// 起動イベントを報告
			new AdvHelper().registerAppStart();
		}

		if (popupUrl != null) {
			TaskExecutor.execute(new LoadFileTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// An empty id list is stored too, so no popup opens when there is none.
						if (json.getString("status").equals("0")) {
							// popup_ids is stored as the raw string from the response; a status
							// other than "0" leaves the stored ids untouched.
							Preference.savePopupIds(json.getString("popup_ids"));
						}
					} catch (Exception e) {
						// 通信エラー、不正なレスポンス: 保存済みのIDはそのまま
						e.printStackTrace();
					}
					onTaskFinished();
				}
			}, popupUrl);
		}

		if (tokenUrl != null) {
			TaskExecutor.execute(new LoadFileTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// 登録できたトークンを保存(次回から登録不要になる)
						if (json.getString("status").equals("0")) {
							Preference.saveToken(token);
						}
					} catch (Exception e) {
						// 通信エラー、不正なレスポンス: 次回の起動で再登録する
						e.printStackTrace();
					}
					onTaskFinished();
				}
			}, tokenUrl);
		}
	}

	/**
	 * 通信が1つ終わった時の処理(全部終わったら完了を通知する)
	 */
	private void onTaskFinished() {
		// Example: with all three requests sent, the count starts at 3 and the third finish brings
		// it to 0, so the delegate fires once. With popupBannerActive true and no token to
		// register, it starts at 1 and the start report alone completes it.
		runningTaskCount--;
		if (runningTaskCount == 0) {
			delegate.onCompleted(null);
		}
	}
}
