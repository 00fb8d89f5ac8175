/*
 * Downloads one image in the background into Pictures/<app name>/, naming the file with a
 * millisecond timestamp plus the URL's extension. It then shows SaveImageDialog with a success or
 * failure message on the main thread. doInBackground returns true only when the response was 200,
 * every byte was written and closing raised no exception. Otherwise it deletes any file it
 * created.
 */
package com.renralia.joshige.anidol.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.dialog.alert.SaveImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 画像保存タスク
 * 画像URLの画像をダウンロードしてピクチャフォルダ(Pictures/アプリ名/)に保存し、結果をSaveImageDialogで知らせる。
 */
public class SaveImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

	// 拡張子が分からない場合の拡張子
	private static final String DEFAULT_EXTENSION = ".jpg";

	private final Activity activity;
	private final String imageUrl;

	/**
	 * コンストラクタ
	 *
	 * @param activity 結果ダイアログを出すアクティビティ
	 * @param imageUrl 保存する画像のURL
	 */
	public SaveImageAsyncTask(Activity activity, String imageUrl) {
		this.activity = activity;
		this.imageUrl = imageUrl;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection http = null;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		File saveFile = null;
		boolean saved = false;
		try {
			URL url = new URL(imageUrl);

			// 保存先フォルダ(Pictures/アプリ名)
			File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					activity.getString(R.string.app_name));
			// If the folder neither exists nor can be created, nothing is downloaded and the
			// dialog reports failure.
			if (!saveDir.exists() && !saveDir.mkdirs()) {
				return false;
			}
			// 保存ファイル名は日時 + 画像URLの拡張子
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN).format(new Date())
					+ getExtension(url.getPath());
			saveFile = new File(saveDir, fileName);

			http = (HttpURLConnection) url.openConnection();
			http.setReadTimeout(30000);
			http.setConnectTimeout(30000);
			http.setRequestMethod("GET");
			http.connect();

			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = http.getInputStream();
				// Opened with append false, so a file already at this name is overwritten.
				fileOutputStream = new FileOutputStream(saveFile, false);
				byte[] b = new byte[5120];
				int ret;
				while ((ret = is.read(b)) != -1) {
					fileOutputStream.write(b, 0, ret);
				}
				saved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			try {
				if (is != null) is.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (Exception e) {
				// A failure while closing counts as a failed save, so the file is deleted below.
				saved = false;
			}
			if (http != null) http.disconnect();
		}

		// A failed transfer leaves no partial file behind.
		if (!saved && saveFile != null && saveFile.exists()) {
			saveFile.delete();
		}
		return saved;
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		// Runs on the main thread after doInBackground, which is why the dialog is shown from
		// here.
		String message = activity.getString(saved ? R.string.image_saved_message : R.string.image_failed_message);
		new SaveImageDialog(activity, message).show();
	}

	/**
	 * URLのパスから拡張子(".png"など)を取り出す
	 */
	private String getExtension(String path) {
		int dot = path.lastIndexOf('.');
		// Example: "/img/a.png" has its dot at 6, after the last slash at 4 and before the end,
		// giving ".png". "/img.d/photo" has its dot before the last slash, and "/a." ends in the
		// dot, so both get ".jpg". url.getPath() excludes any query string.
		if (dot > path.lastIndexOf('/') && dot < path.length() - 1) {
			return path.substring(dot);
		}
		return DEFAULT_EXTENSION;
	}
}
