/*
 * Reads the message, the id and either a date or a delay from the parameter holder and builds a
 * set entity. If the entity is valid, it schedules a broadcast to the local notification receiver
 * through the shared alarm manager, and isSuccess reports whether that happened.
 */
package com.renralia.joshige.anidol.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ParameterHolder;

import java.net.URLDecoder;

public class LocalNotificationSetter {

	private final ParameterHolder paramHolder;

	private boolean isSuccess = false;

	public LocalNotificationSetter() {
		this.paramHolder = null;
	}

	public LocalNotificationSetter(final ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	public void set() {

		LocalNotificationSetEntity entity;
		try {
			// Any exception while reading, decoding or building the entity, including one from a
			// null holder, returns with isSuccess false.
			String messages = paramHolder.getString(App.getInstance().getString(R.string.param_name_notification_message));

			//メッセージがない場合は何もしない
			if (messages.equals("")) {
				return;
			}
			// The message arrives URL-encoded and is decoded as UTF-8, so plus signs become
			// spaces.
			messages = URLDecoder.decode(messages, "UTF-8");

			final int tag = paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_type));
			// A date parameter takes precedence, and the delay parameter is read only when no date
			// is present.
			if (this.paramHolder.containsParam(App.getInstance().getString(R.string.param_name_notification_date))) {
				String date = paramHolder.getString(App.getInstance().getString(R.string.param_name_notification_date));
				entity = new LocalNotificationSetEntity(messages, tag, date);
			} else {
				final int delayTimes = paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_delay));
				entity = new LocalNotificationSetEntity(messages, tag, delayTimes);
			}
		} catch (final Exception e) {
			//不正なエンティティの場合は何もしない。
			return;
		}

		if (entity.isValid()) {
			setLocalPushInJava(entity);
			this.isSuccess = true;
		}
	}

	public boolean isSuccess() {
		return this.isSuccess;
	}

	public void setLocalPushInJava(LocalNotificationSetEntity entity) {
		final String messages = entity.getMessages();
		final int times = entity.getDelay();
		final int tag = entity.getTag();
		
		if (!messages.equals("")) {
			Intent i = LocalPushSingleton.getInstance().localPushIntent;
			i.setAction("alartAction");
			i.putExtra("message", messages);
			i.putExtra("notification_id", tag);
			// With FLAG_UPDATE_CURRENT and the id as the request code, an existing pending intent
			// for the same id takes the new message extras, so each id keeps at most one alarm.
			PendingIntent pending = PendingIntent.getBroadcast(App.getInstance().getApplicationContext(), tag, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			//現在時刻
			long longTime = System.currentTimeMillis();

			//まずLocalPushを解除して
			LocalPushSingleton.getInstance().alarmManager.cancel(pending);

			//その後登録
			LocalPushSingleton.getInstance().alarmManager.set(AlarmManager.RTC, longTime + times, pending);
		}
	}
}
