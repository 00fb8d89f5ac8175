/*
 * Reads a notification id from the parameter holder, cancels the alarm registered for that id and
 * records whether that happened for isSuccess.
 */
package com.renralia.joshige.anidol.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ParameterHolder;

public class LocalNotificationCanceler {

	private final ParameterHolder paramHolder;

	private boolean isSuccess = false;

	public LocalNotificationCanceler() {
		this.paramHolder = null;
	}

	public LocalNotificationCanceler(final ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	public void cancel() {

		LocalNotificationCancelEntity entity;
		try {
			// Any exception while reading the id, including one from the null holder set by the
			// no-argument constructor, ends the call silently and leaves isSuccess false.
			final int tag = paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_type));
			entity = new LocalNotificationCancelEntity(tag);
		} catch (final Exception e) {
			return;
		}

		if (entity.isValid()) {
			localPushCancelInJava(entity);
			this.isSuccess = true;
		}
	}

	public boolean isSuccess() {
		return this.isSuccess;
	}

	public void localPushCancelInJava(LocalNotificationCancelEntity entity) {
		final int tag = entity.getTag();
				
		// The pending intent has to match the one used when the alarm was set, with the same
		// receiver, action and request code; extras play no part in the match. This singleton
		// intent is shared with the setter and is changed in place.
		Intent i = LocalPushSingleton.getInstance().localPushIntent;
		i.setAction("alartAction");
		i.putExtra("message", "");
		i.putExtra("notification_id", tag);
		PendingIntent pending = PendingIntent.getBroadcast(App.getInstance().getApplicationContext(), tag, i, PendingIntent.FLAG_UPDATE_CURRENT);

		//ローカル通知のキャンセル
		LocalPushSingleton.getInstance().alarmManager.cancel(pending);
	}
}
