/*
 * Reports each opening of an in-game page to the server with the app id, saved SNS ID and terminal
 * key. It fires a plain LoadFileTask, so the response and any failure are dropped.
 */
package com.renralia.joshige.anidol.service;

import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

/**
 * サイト内ページ表示開始の報告処理
 * ゲームサイトのページを開くたびに、制御部へページ開始(KPI、セッション)を報告する。
 */
public class PageStartService {

	// ページ開始報告のパス
	private static final String PAGE_START_PATH = "/page/start";

	/**
	 * ページ開始報告の実行(結果は使わない)
	 */
	public void execute() {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		// Loads the saved SNS ID into helper before it is read for the URL.
		Preference.loadAppStartData(helper);

		// GET /page/start?app_id&sns_id&terminal_key
		String url = Uri.parse(helper.getAccessUrlForJoshige(PAGE_START_PATH))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.appendQueryParameter("sns_id", helper.getAppSnsId())
				.appendQueryParameter("terminal_key", helper.getTerminalKey())
				.build().toString();

		TaskExecutor.execute(new LoadFileTask(), url);
	}
}
