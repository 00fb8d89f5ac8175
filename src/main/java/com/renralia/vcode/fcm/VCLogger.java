package com.renralia.vcode.fcm;

import android.util.Log;

/**
 * デバッグログ出力クラス
 * VCDefine.DEBUG が true の時だけログを出力する。
 */
public class VCLogger {

	/**
	 * コンストラクタ ※staticメソッドのみの為、インスタンス生成禁止
	 */
	private VCLogger() {}

	/**
	 * デバッグログ出力
	 *
	 * @param tag
	 *            タグ
	 * @param msg
	 *            メッセージ
	 */
	public static void debug(String tag, String msg) {
		if (VCDefine.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
