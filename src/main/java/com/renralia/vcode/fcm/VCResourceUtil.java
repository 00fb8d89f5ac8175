package com.renralia.vcode.fcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * リソース、manifestのmeta-data取得用クラス
 */
public class VCResourceUtil {
	private static final String TAG = "ResourceUtil";

	/**
	 * コンストラクタ ※staticメソッドのみの為、インスタンス生成禁止
	 */
	private VCResourceUtil() {}

	/**
	 * manifestのmeta-data(文字列)を取得する
	 *
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            meta-dataのキー
	 * @param defaultValue
	 *            meta-dataが無い場合の値
	 * @return meta-dataの値
	 */
	public static String loadMetaData(Context context, String key, String defaultValue) {
		Bundle metaData = getMetaData(context);
		// A missing key, or a value that is not a string, gives the default.
		String value = (metaData == null) ? defaultValue : metaData.getString(key, defaultValue);
		VCLogger.debug(TAG, "loadMetaData " + key + " : " + value);
		return value;
	}

	/**
	 * manifestのmeta-data(真偽値)を取得する
	 *
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            meta-dataのキー
	 * @param defaultValue
	 *            meta-dataが無い場合の値
	 * @return meta-dataの値
	 */
	public static boolean loadMetaData(Context context, String key, boolean defaultValue) {
		Bundle metaData = getMetaData(context);
		// android:value="true"/"false" is stored as a boolean by the manifest compiler.
		boolean value = (metaData == null) ? defaultValue : metaData.getBoolean(key, defaultValue);
		VCLogger.debug(TAG, "loadMetaData " + key + " : " + value);
		return value;
	}

	/**
	 * アプリ名を取得する
	 *
	 * @param context
	 *            コンテキスト
	 * @return アプリ名(manifestのapplicationのlabel)
	 */
	public static String getAppNameString(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * drawableリソース名からリソースIDを取得する
	 *
	 * @param context
	 *            コンテキスト
	 * @param drawableName
	 *            drawableのリソース名
	 * @return リソースID(見つからない場合は0)
	 */
	public static int getSmallIconID(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	/**
	 * colorリソース名からリソースIDを取得する
	 *
	 * @param context
	 *            コンテキスト
	 * @param colorName
	 *            colorのリソース名
	 * @return リソースID(見つからない場合は0)
	 */
	public static int getColorID(Context context, String colorName) {
		return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
	}

	/**
	 * applicationのmeta-dataを取得する
	 *
	 * @return meta-data(取得できない場合はnull)
	 */
	private static Bundle getMetaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
