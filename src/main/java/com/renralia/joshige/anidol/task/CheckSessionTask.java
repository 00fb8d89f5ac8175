package com.renralia.joshige.anidol.task;

import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.delegate.TaskDelegate;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

/**
 * セッション確認タスク
 * 保存済みのSNS IDのセッションが有効かを制御部に問い合わせ、終わったらdelegateに通知する。
 */
public class CheckSessionTask {

	// 確認の種別(例: "1" データ引継ぎ後)
	private final String kind;

	/**
	 * コンストラクタ
	 *
	 * @param kind 確認の種別
	 */
	public CheckSessionTask(String kind) {
		this.kind = kind;
	}

	/**
	 * セッション確認の実行
	 * 通信は別スレッドで行い、delegate.onCompleted(null)はメインスレッドで呼ばれる。
	 *
	 * @param delegate 完了通知先
	 */
	public void execute(final TaskDelegate<Void> delegate) {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		// 保存済みのアプリ開始情報(SNS ID)を読み込む
		Preference.loadAppStartData(helper);

		String url = Uri.parse(helper.getAccessUrlForJoshige(App.getInstance().getString(R.string.session_check_url)))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("sns_id", helper.getAppSnsId())
				.appendQueryParameter("kind", kind)
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				// The answer (valid or not) changes nothing here; the caller only waits for the end.
				delegate.onCompleted(null);
			}
		};
		TaskExecutor.execute(task, url);
	}
}
