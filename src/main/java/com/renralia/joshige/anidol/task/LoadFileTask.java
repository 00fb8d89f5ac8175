/*
 * Performs one GET of the first URL passed to execute on a background thread. It returns the whole
 * body decoded as UTF-8, or null on a non-200 status or any exception. Subclasses receive the
 * result in onPostExecute on the main thread.
 */
package com.renralia.joshige.anidol.task;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URLをGETし、レスポンス本文(UTF-8)を返すタスク
 * 呼び出し元はonPostExecute(String)をオーバーライドして結果を受け取る。失敗時の結果はnull。
 */
public class LoadFileTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection http = null;
		InputStream is = null;
		try {
			URL url = new URL(params[0]);
			http = (HttpURLConnection) url.openConnection();
			// Thirty seconds each for connecting and for every read.
			http.setReadTimeout(30000);
			http.setConnectTimeout(30000);
			http.setRequestMethod("GET");
			http.connect();

			// 200以外はエラー
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Redirects, server errors and every other non-200 code come back as null, the
				// same as a network failure.
				return null;
			}

			is = http.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] b = new byte[5120];
			int ret;
			while ((ret = is.read(b)) != -1) {
				body.write(b, 0, ret);
			}
			// Decoding only after all bytes are collected keeps a multi-byte character intact when
			// it is split across two 5120-byte reads.
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// 通信エラー
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			// Runs on every path, including the early null return, so the stream and the
			// connection are released.
			if (http != null) http.disconnect();
		}
	}
}
