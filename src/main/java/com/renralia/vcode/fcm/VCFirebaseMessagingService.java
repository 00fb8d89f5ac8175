/*
 * Turns each Firebase Cloud Messaging push into a device notification. onMessageReceived picks a
 * handler by whether the message has a notification part, and each handler pulls out a title and a
 * body. showNotification then passes them to VCShowNotification.sendNotify with an id of its own.
 * A message that has both a notification part and data goes only through the notification handler,
 * so its data is never read.
 */
package com.renralia.vcode.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FCMのメッセージ受信サービス
 * 通知部分のあるメッセージはMessageReceived、データのみのメッセージはDataMessageReceivedに振り分け、
 * どちらもVCShowNotificationで通知として表示する。
 */
public class VCFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "FirebaseMessaging";

	// データメッセージのキー
	private static final String DATA_KEY_TITLE = "title";
	private static final String DATA_KEY_MESSAGE = "message";

	/**
	 * メッセージ受信
	 *
	 * @param remoteMessage
	 *            受信したメッセージ
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		VCLogger.debug(TAG, "onMessageReceived");

		// Only a non-null notification part chooses the notification path. Any other message is
		// treated as data-only, even when its data map is empty; then both looked-up values are
		// null.
		if (remoteMessage.getNotification() != null) {
			MessageReceived(remoteMessage);
		} else {
			DataMessageReceived(remoteMessage);
		}
	}

	/**
	 * 通知メッセージ受信(通知のタイトルと本文を表示する)
	 *
	 * @param remoteMessage
	 *            受信したメッセージ
	 */
	protected void MessageReceived(RemoteMessage remoteMessage) {
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		// The body is logged only when VCDefine.DEBUG is on, because VCLogger checks that flag
		// before writing.
		VCLogger.debug(TAG, "MessageReceived :" + notification.getBody());

		showNotification(notification.getTitle(), notification.getBody());
	}

	/**
	 * データメッセージ受信(データの"title"と"message"を表示する)
	 *
	 * @param remoteMessage
	 *            受信したメッセージ
	 */
	protected void DataMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		VCLogger.debug(TAG, "DataMessageReceived :" + data);

		// A missing "title" or "message" key gives null from the map, and that null is passed on
		// to sendNotify unchanged.
		showNotification(data.get(DATA_KEY_TITLE), data.get(DATA_KEY_MESSAGE));
	}

	/**
	 * 通知表示
	 * 開く画面、アイコン、Tickerはmanifestのmeta-data(無ければVCDefineのデフォルト値)に任せる。
	 */
	private void showNotification(String title, String message) {
		// Each message gets its own id, so a new push does not replace the one still shown.
		int messageId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

		VCShowNotification.sendNotify(this, null, null, title, 0, null, message, messageId, true);
	}
}
