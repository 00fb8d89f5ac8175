/*
 * Shares one receiver intent and the alarm manager, both created when the class initializes, so
 * the setter and the canceler build matching pending intents from the same intent object.
 */
package com.renralia.joshige.anidol.notification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.anidol.App;

public class LocalPushSingleton {
	private static final LocalPushSingleton instance = new LocalPushSingleton();
	public Intent localPushIntent;
	public AlarmManager alarmManager;
	private LocalPushSingleton() {
		localPushIntent = new Intent(App.getInstance().getApplicationContext(), LocalNotificationReceiver.class);
		alarmManager = (AlarmManager)App.getInstance().getSystemService(Context.ALARM_SERVICE);
	}
	public static LocalPushSingleton getInstance() {
		return instance;
	}
}
