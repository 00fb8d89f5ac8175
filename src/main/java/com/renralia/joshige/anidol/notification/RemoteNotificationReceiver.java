/*
 * Logs each incoming push message with the name of the callback that received it, after the
 * parent's handling.
 */
package com.renralia.joshige.anidol.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.joshige.anidol.util.AnswersLog;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

public class RemoteNotificationReceiver extends VCFirebaseMessagingService {

	private String message = "";

	@Override
	protected void DataMessageReceived(final RemoteMessage remoteMessage) {
		super.DataMessageReceived(remoteMessage);
		// Takes the text from the data payload's message key, which is null when that key is
		// absent.
		this.message = remoteMessage.getData().get("message");
		logNotification("DataMessageReceived");
	}

	@Override
	protected void MessageReceived(final RemoteMessage remoteMessage) {
		super.MessageReceived(remoteMessage);
		// For notification messages, the notification body becomes the logged text.
		this.message = remoteMessage.getNotification().getBody();
		logNotification("MessageReceived");
	}
	
	private void logNotification(String from) {
		AnswersLog.logPushNotification(this.message, from);
	}
}
