/*
 * Turns a received broadcast into a status-bar notification. onReceive checks isValid, reads the
 * message, takes the notification id from the intent, builds a pending intent to the launcher
 * activity, posts the notification and then calls the subclass's logging hook. The id is kept in a
 * field so that getPendingIntent and a subclass's logNotification see the value set for the
 * current broadcast.
 */
package com.renralia.joshige.anidol.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.LogoActivity;
import com.renralia.joshige.anidol.R;

/**
 * 通知を受信するためのレシーバ
 */
public abstract class BaseNotificationReceiver extends BroadcastReceiver {
	/** 表示する通知ID */
	private static final int PUSH_DEFAULT_ID = 0;
	protected int notificationId = PUSH_DEFAULT_ID;

	/**
	 * アラームによって発火されるレシーバ。<br>
	 * 通知の表示処理を担う。
	 * @param context コンテキスト
	 * @param intent インテント
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isValid(intent)) {
			String messages = getMessage(intent);
			// An empty or missing message posts nothing, so a broadcast that carries an empty
			// message does nothing.
			if (!messages.equals("")) {
				// This must be read before getPendingIntent, which uses this field as its request
				// code; a missing extra falls back to 0, so notifications without an id replace
				// one another.
				this.notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID); //通知IDの取得

				PendingIntent contentIntent = getPendingIntent(intent);
				Notification notification = getNotification(contentIntent, messages);

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Posting again with the same id replaces the shown notification instead of adding
				// a second one.
				notificationManager.notify(this.notificationId, notification);

				logNotification(intent, "onReceive");
			}
		}
	}
	
	protected abstract void logNotification(Intent intent, String from);
	
	protected String getMessage(Intent intent) {
		String result = intent.getStringExtra("message");
		return result == null ? "" : result;
	}

	protected Intent getIntent(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), LogoActivity.class);

		// The component is set from the package name plus .LogoActivity, which replaces the class
		// passed to the constructor.
		ComponentName cn = new ComponentName(context.getPackageName(),
				context.getPackageName() + ".LogoActivity");
		intent.setClassName(cn.getPackageName(), cn.getClassName());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN action and LAUNCHER category make a tap open the app the way its launcher icon
		// does, with a boolean notification extra set to true.
		intent.putExtra("notification", true);

		return intent;
	}

	protected Notification getNotification(PendingIntent contentIntent, String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance());
		builder
			.setContentIntent(contentIntent)
			.setTicker(App.getInstance().getString(R.string.notification_message))
			.setContentTitle(App.getInstance().getString(R.string.app_name))
			.setContentText(message)
			.setSmallIcon(R.drawable.icon_push_small);
		Bitmap largeIcon = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.icon_push);
		builder.setLargeIcon(largeIcon);
        builder.setColor(ContextCompat.getColor( App.getInstance(), R.color.notice_icon_background ));
		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
	
		// The big text style attaches itself to the builder, so the expanded view shows the full
		// message under the app name.
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
		bigText.bigText(message);
		bigText.setBigContentTitle(App.getInstance().getString(R.string.app_name));

		return builder.build();
	}

	protected PendingIntent getPendingIntent(Intent intent) {
		// FLAG_ONE_SHOT lets the pending intent fire only once; using the notification id as the
		// request code keeps the pending intents for different ids apart.
		return createPendingIntent(intent, this.notificationId, PendingIntent.FLAG_ONE_SHOT);
	}

	protected PendingIntent createPendingIntent(Intent intent, int notificationId, int flags) {
		//通知押下時のintent
		Intent contentIntent = getIntent(App.getInstance());

		// The incoming intent is not used, so every tap opens the same launcher intent, and the id
		// argument, not the field, serves as the request code.
		return PendingIntent.getActivity(App.getInstance(), notificationId, contentIntent, flags);
	}
	
	/**
	 * Subclasses may override this to filter broadcasts; by default every broadcast passes.
	 */
	protected boolean isValid(Intent intent) {
		return true;
	}
}
