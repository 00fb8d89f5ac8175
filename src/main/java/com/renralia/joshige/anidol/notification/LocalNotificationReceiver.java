/*
 * Receives local notification broadcasts through the base receiver and logs each one with its
 * notification id, message and source.
 */
package com.renralia.joshige.anidol.notification;

import android.content.Intent;

import com.renralia.joshige.anidol.util.AnswersLog;

/**
 * 通知を受信するためのレシーバ
 */
public class LocalNotificationReceiver extends BaseNotificationReceiver {

	@Override
	protected void logNotification(Intent intent, String from) {
		String message = getMessage(intent);
		AnswersLog.logLocalNotification(String.valueOf(this.notificationId), message, from);
	}
	
}
