/*
 * Fetches the latest version code and store update type for this app and hands them to the
 * delegate as a two-entry map, built in onPostExecute on the main thread. The map is filled with
 * the failure values before parsing. Only a status "0" answer with both numbers readable replaces
 * them.
 */
package com.renralia.joshige.anidol.service;

import android.net.Uri;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.JsgCommonHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 最新アプリバージョン取得処理
 * 制御部から最新のバージョンコードとストア更新通知のタイプを取得する。
 */
public class AttentionService {

	// 結果のキー
	private static final String KEY_VERSION = "version";
	private static final String KEY_UPDATE_TYPE = "updateType";

	/**
	 * 最新バージョン取得の実行
	 * 結果には常に"version"と"updateType"が入る。取得できない場合はversion 0(更新通知なし)、
	 * updateTypeはupdate_all_skip。
	 *
	 * @param delegate 完了通知先(メインスレッドで呼ばれる)
	 */
	public void execute(final ActivityServiceDelegate<HashMap<String, Integer>> delegate) {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());

		// GET /app/version?app_id
		String url = Uri.parse(helper.getAccessUrlForJoshige(App.getInstance().getString(R.string.latest_appversion_request_url)))
				.buildUpon()
				.appendQueryParameter("app_id", App.getEnvironmentHelper().getAppId())
				.build().toString();

		LoadFileTask task = new LoadFileTask() {
			@Override
			protected void onPostExecute(String result) {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				// 取得失敗時の値
				map.put(KEY_VERSION, 0);
				map.put(KEY_UPDATE_TYPE, App.getInstance().getResources().getInteger(R.integer.update_all_skip));
				try {
					JSONObject json = new JSONObject(result);
					// A status other than "0" leaves the failure values in place without raising
					// an exception.
					if (json.getString("status").equals("0")) {
						map.put(KEY_VERSION, json.getInt("version"));
						map.put(KEY_UPDATE_TYPE, json.getInt("update_type"));
					}
				} catch (Exception e) {
					// 通信エラー、不正なレスポンス: 取得失敗時の値のまま
					e.printStackTrace();
					// Resetting here matters when version was read but update_type was missing or
					// not a number; without it, the map would carry the new version with the skip
					// type. A null result also ends up here, because the JSONObject constructor
					// throws on it.
					map.put(KEY_VERSION, 0);
					map.put(KEY_UPDATE_TYPE, App.getInstance().getResources().getInteger(R.integer.update_all_skip));
				}
				delegate.onCompleted(map);
			}
		};
		TaskExecutor.execute(task, url);
	}
}
