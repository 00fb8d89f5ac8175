/*
 * Builds and posts one status-bar notification from push data, filling each missing input from
 * manifest meta-data or built-in defaults. sendNotify first builds a launch Intent and wraps it in
 * a PendingIntent. It then sets the ticker, title, text, icons, color and timestamp on a
 * NotificationCompat builder, wraps the builder in BigTextStyle and posts the result. The
 * messageId serves as both the PendingIntent request code and the notification id, so reusing an
 * id replaces the earlier notification.
 */
package com.renralia.vcode.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

/**
 * 受け取った通知を表示するための実装クラス
 */
public class VCShowNotification {
	private static final String TAG = "ShowNotification";

	/**
	 * コンストラクタ ※staticメソッドのみの為、インスタンス生成禁止
	 */
	private VCShowNotification() {}

	/**
	 * 通知表示
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appPackageName
	 *            アプリのパッケージ名
	 * @param className
	 *            通知からたたきこまれたときに開く画面のクラス名
	 * @param title
	 *            ステータスバー内に表示する通知のタイトル
	 * @param iconId
	 *            通知に使用するアイコンのリソースID
	 * @param tickerMessage
	 *            ステータスバー内に表示されるアイコンについて、アイコンと共に表示されるメッセージ
	 * @param message
	 *            開いた通知に表示されるメッセージ
	 * @param messageId
	 *            メッセージID
	 * @param autoCancel
	 *            通知をタップで削除する場合は「true」
	 */
	public static void sendNotify(Context context, String appPackageName, String className, String title,
			int iconId, String tickerMessage, String message, int messageId, boolean autoCancel) {

		VCLogger.debug(TAG, "sendNotify BigTextStyle -- start");

		// A null or empty message returns before anything is built, so nothing is shown; a missing
		// title, ticker or icon instead falls back to a default.
		if (isEmpty(message)) {
			return;
		}

		// A plain Intent is used when no package name is given; otherwise it is replaced by that
		// package's launch intent.
		Intent intent = new Intent();

		// 「Intent」セット
		// パッケージ名が指定されていればそのパッケージのアプリを起動
		if (!isEmpty(appPackageName)) {
			intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
		}
		// クラス名が指定されていればその画面を表示する(呼び出し元アプリの単位で)
		if (!isEmpty(className)) {
			// setClassName with a Context places the component in that context's own package, so
			// the class must belong to the calling app.
			intent.setClassName(context, className);
		} // mainActivity指定
		else {
			// Without a class name, the RETURN_ACTIVITY meta-data is used, falling back to
			// com.renralia.plugin.MainActivity.
			intent.setClassName(context, VCResourceUtil.loadMetaData(context, VCDefine.RETURN_ACTIVITY_KEY,
					VCDefine.DEFAULT_RETURN_ACTIVITY));
		}

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A boolean extra marks this launch as coming from a notification.
		intent.putExtra("notification", true);

		// messageIdをリクエストコードにして通知ごとに別のPendingIntentにする
		PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ビルダー生成
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);

		// 「Ticker」未指定の場合に使用するメッセージをセット
		if (isEmpty(tickerMessage)) {
			tickerMessage = VCResourceUtil.loadMetaData(context, VCDefine.NOTIFICATION_MESSAGE_KEY,
					VCDefine.DEFAULT_NOTIFICATION_MESSAGE);
		}
		VCLogger.debug(TAG, "Ticker :" + tickerMessage);
		builder.setTicker(tickerMessage);

		String showTitle = title;
		// タイトル指定はない場合アプリ名を使用
		if (isEmpty(showTitle)) {
			showTitle = VCResourceUtil.getAppNameString(context);
		}
		VCLogger.debug(TAG, "Title :" + showTitle);
		builder.setContentTitle(showTitle);

		VCLogger.debug(TAG, "Message :" + message);
		// 本文を設定
		builder.setContentText(message);

		// showIconId also feeds the large icon below, so a custom small icon never changes the
		// large one.
		int showIconId = iconId;
		VCLogger.debug(TAG, "iconId(Before) :" + iconId);
		// 「Icon」の指定がない場合はデフォルトのiconIdを指定。
		if (showIconId == 0) {
			// Icon id 0 means none was given: the name comes from meta-data, default app_icon, and
			// is then looked up as a resource id.
			String appIconName = VCResourceUtil.loadMetaData(context,
					VCDefine.NOTIFICATION_APP_ICON_NAME, VCDefine.DEFAULT_NOTIFICATION_APP_ICON_NAME);

			showIconId = VCResourceUtil.getSmallIconID(context, appIconName);
		}
		VCLogger.debug(TAG, "iconId(After)  :" + showIconId);

		// largeアイコンセット
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), showIconId);

		// アイコンの背景色
		int backColor = VCResourceUtil.getColorID(context, "notice_icon_background");

		// backColor is a resource id; ContextCompat turns it into the actual color value.
		builder.setColor(ContextCompat.getColor(context, backColor));

		String customSamllIconName = VCResourceUtil.loadMetaData(context,
				VCDefine.NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME,
				VCDefine.DEFAULT_NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME);

		boolean isUseCustomSmallIcon = VCResourceUtil.loadMetaData(context,
				VCDefine.NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON, VCDefine.DEFAULT_NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON);

		boolean setLarge = VCResourceUtil.loadMetaData(context, VCDefine.NOTIFICATION_IS_USE_LARGE_ICON,
				VCDefine.DEFAULT_NOTIFICATION_IS_USE_LARGE_ICON);


		// カスタムsmallIcon設定
		if(isUseCustomSmallIcon) {

			// When the custom flag is true, the small icon is looked up by name (default
			// push_icon); otherwise the resolved icon id is reused.
			builder.setSmallIcon(VCResourceUtil.getSmallIconID(context, customSamllIconName));
		}
		else {
			builder.setSmallIcon(showIconId);
		}

		// largeIconセット
		if (setLarge) {
			// The bitmap is decoded either way; this flag only decides whether it is attached.
			builder.setLargeIcon(largeIcon);
		}

		// イベント発行時間
		builder.setWhen(System.currentTimeMillis());

		// 通知をタップで削除する場合は「true」
		builder.setAutoCancel(autoCancel);

		// Constructing BigTextStyle with the builder attaches the style, so the expanded view
		// shows the full message while the collapsed view keeps the single content line.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(showTitle);

		// NotificationManager取得
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 通知する
		nm.notify(messageId, bigTextStyle.build());

		VCLogger.debug(TAG, "sendNotify BigTextStyle -- end");
	}

	/**
	 * 空文字チェック
	 * 
	 * @param str
	 *            文字列
	 * @return true : 空文字
	 */
	private static boolean isEmpty(String str) {
		// Only null and zero length count as empty; a string of spaces does not.
		return (str == null || str.length() == 0) ? true : false;
	}
}
