package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Local notifications: the game page sets and cancels them through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalNotificationTest.ParceledPendingIntent.class)
public class LocalNotificationTest {

	/**
	 * Android keeps a copy of the intent a PendingIntent is made from (it is parceled to the system);
	 * Robolectric keeps the object itself, which the app reuses for every alarm.
	 */
	@Implements(PendingIntent.class)
	public static class ParceledPendingIntent extends ShadowPendingIntent {
		/**
		 * Passing a copy means later changes to the app's single Intent cannot alter alarms
		 * already scheduled. alarmIds() relies on this to read each alarm's own notification_id.
		 */
		@Implementation
		protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
			return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
		}
	}

	/**
	 * Tails of the NativeApi.finally call in the JavaScript answer: status '0' on success, and
	 * '201' on the rejections these tests expect.
	 */
	private static final String OK = "','0');}";
	private static final String PARAM_ERROR = "','201');}";
	private AppHost host;
	private WebviewActivity game;
	/**
	 * The application context, used for system services and shared preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		game = (WebviewActivity) host.start(new Intent(app, WebviewActivity.class));
		host.step();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** The game page opens a bridge URL; returns the JavaScript answer it is given, or "" for none. */
	private String bridge(String control, String params) throws Exception {
		WebView web = game.findViewById(R.id.webView);
		// Counts the recorded URLs first, so only the answer to this call is read and not earlier
		// ones.
		int before = WebViewRecorder.urls.size();
		// The params JSON is URL-encoded into the query, and the callback is always named cb.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"appcall://" + control + "?params=" + URLEncoder.encode(params, "UTF-8") + "&callback=cb");
		host.step();
		String answer = WebViewRecorder.firstAnswer(before);
		// Returns an empty string instead of null, so callers can use endsWith directly. An empty
		// answer fails every endsWith check.
		return answer == null ? "" : answer;
	}

	private String set(String message, int type, String schedule) throws Exception {
		// The message is URL-encoded inside the JSON, and then bridge() encodes the whole JSON
		// again. schedule is a raw JSON fragment such as "delay":60 or "date":"yyyyMMdd".
		return bridge("localNotification/set", "{\"message\":\"" + URLEncoder.encode(message, "UTF-8")
				+ "\",\"type\":" + type + "," + schedule + "}");
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The notification id each alarm will show. */
	private List<Integer> alarmIds() {
		List<Integer> ids = new ArrayList<>();
		// -1 marks an alarm whose saved intent has no notification_id extra.
		for (ScheduledAlarm a : alarms()) ids.add(shadowOf(a.operation).getSavedIntent().getIntExtra("notification_id", -1));
		return ids;
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The system fires an alarm: it sends the alarm's PendingIntent (a broadcast to the app's receiver). */
	private void fire(ScheduledAlarm alarm) throws Exception {
		// Sending directly skips the trigger time, so the test never waits for it. step() runs the
		// receiver's work.
		alarm.operation.send();
		host.step();
	}

	/** yyyyMMdd of today plus some days. */
	private static String day(int plus) {
		// Uses the current time in the default time zone, so day(0) is today and day(-1) is
		// yesterday. add rolls over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	@Test
	public void aDelayedNotificationIsScheduledShownAndItsTapOpensTheApp() throws Exception {
		long now = System.currentTimeMillis();
		// Type 3 also serves as the notification id, which is why getNotification(3) finds it
		// below. delay is in seconds, so 60 gives a trigger about 60000 ms after now.
		assertTrue(set("ライブが始まります", 3, "\"delay\":60").endsWith(OK));
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		// The 1000 ms tolerance covers the time that passes between reading now and the bridge
		// call.
		assertEquals(now + 60000, alarm.triggerAtTime, 1000);

		fire(alarm);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		assertNotNull(n);
		assertEquals("アニドル", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("ライブが始まります", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon_push_small, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		// The host's log under the Answers tag records the type and message of the notification
		// the receiver showed.
		assertTrue(AppHost.logs("Answers").contains("LocalNotification {type=3, message=ライブが始まります, from=onReceive}"));

		// Tapping the notification starts LogoActivity with a notification=true extra.
		n.contentIntent.send();
		assertTrue(host.until(() -> host.top() instanceof LogoActivity, 5000));
		assertTrue(host.top().getIntent().getBooleanExtra("notification", false));
	}

	@Test
	public void cancelRemovesTheAlarmOfItsIdOnly() throws Exception {
		set("a", 0, "\"delay\":60");
		set("b", 1, "\"delay\":60");
		set("c", 2, "\"delay\":60");
		set("b again", 1, "\"delay\":120");
		// Four sets leave three alarms: the second set for id 1 (delay 120) replaced the first,
		// because alarms are keyed by type.
		assertEquals("a new alarm for an id replaces the earlier one", 3, alarms().size());

		assertTrue(bridge("localNotification/cancel", "{\"type\":1}").endsWith(OK));
		// Only the alarm for id 1 is gone; ids 0 and 2 remain.
		assertEquals("[0, 2]", alarmIds().toString());
		assertTrue("id 0 is an id too", bridge("localNotification/cancel", "{\"type\":0}").endsWith(OK));
		assertEquals("[2]", alarmIds().toString());

		// A negative type, a missing type and a non-numeric type are each rejected, and the
		// remaining alarm is untouched.
		assertTrue(bridge("localNotification/cancel", "{\"type\":-1}").endsWith(PARAM_ERROR));
		assertTrue(bridge("localNotification/cancel", "{}").endsWith(PARAM_ERROR));
		assertTrue(bridge("localNotification/cancel", "{\"type\":\"x\"}").endsWith(PARAM_ERROR));
		assertEquals("[2]", alarmIds().toString());

		// Firing the one remaining alarm shows only message c, so the cancelled alarms left
		// nothing behind.
		fire(alarms().get(0));
		assertEquals(1, shown().size());
		assertEquals("c", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aDateIsShownAtTenOnThatDayOnlyFromAWeekBefore() throws Exception {
		// A date schedule fires at 10:00:00 local time on that day. For example, day(3) gives an
		// alarm three days from now at ten, within 1000 ms.
		assertTrue(set("in 3 days", 1, "\"date\":\"" + day(3) + "\"").endsWith(OK));
		Calendar ten = Calendar.getInstance();
		ten.add(Calendar.DATE, 3);
		ten.set(Calendar.HOUR_OF_DAY, 10);
		ten.set(Calendar.MINUTE, 0);
		ten.set(Calendar.SECOND, 0);
		assertEquals(ten.getTimeInMillis(), alarms().get(0).triggerAtTime, 1000);

		// Eight days out is beyond the seven-day limit, so this set is rejected and adds no alarm.
		assertTrue("a week ahead at most", set("in 8 days", 2, "\"date\":\"" + day(8) + "\"").endsWith(PARAM_ERROR));
		assertTrue("a passed day means next year", set("yesterday", 2, "\"date\":\"" + day(-1) + "\"").endsWith(PARAM_ERROR));
		// Today is accepted only while ten o'clock is still ahead. The test works out which case
		// applies, so it passes at any hour.
		boolean beforeTen = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10;
		assertEquals("today: only before ten", beforeTen, set("today", 2, "\"date\":\"" + day(0) + "\"").endsWith(OK));
		// When both are given, the eight-day date decides, and the call fails even though delay 60
		// alone would pass.
		assertTrue("the date wins over a delay", set("both", 2, "\"date\":\"" + day(8) + "\",\"delay\":60").endsWith(PARAM_ERROR));
		// An empty date, an empty message and a zero delay are each rejected.
		assertTrue(set("no schedule", 2, "\"date\":\"\"").endsWith(PARAM_ERROR));
		assertTrue(set("", 2, "\"delay\":60").endsWith(PARAM_ERROR));
		assertTrue(set("no time", 2, "\"delay\":0").endsWith(PARAM_ERROR));
		// The day(3) alarm always counts, plus today's when it is before ten. Every other set in
		// this test was rejected.
		assertEquals(beforeTen ? 2 : 1, alarms().size());
	}

	@Test
	public void settingOffStopsNewOnesAndClearsShownOnesWhenTheGameGoesBack() throws Exception {
		set("earlier", 1, "\"delay\":60");
		// enable 0 turns new notifications off, but the alarm already set stays.
		assertTrue(bridge("notificationSetting/change", "{\"enable\":0}").endsWith(OK));
		assertTrue("answered while off, nothing set", set("later", 2, "\"delay\":60").endsWith(OK));
		// The count staying at 1 shows that the OK answer to the later set scheduled nothing.
		assertEquals(1, alarms().size());

		// The earlier alarm still fires and shows its notification while the setting is off.
		fire(alarms().get(0));
		assertEquals(1, shown().size());
		// Going home clears the shown notifications and leaves local_push_flag false. The
		// getBoolean default of true makes a missing key fail the check.
		host.home();
		assertEquals(0, shown().size());
		assertFalse(app.getSharedPreferences("local_push", Context.MODE_PRIVATE).getBoolean("local_push_flag", true));

		assertTrue("no enable: no change", bridge("notificationSetting/change", "{}").endsWith(PARAM_ERROR));
		// Turning the setting back on lets set answer OK again.
		assertTrue(bridge("notificationSetting/change", "{\"enable\":1}").endsWith(OK));
		assertTrue(set("on again", 2, "\"delay\":60").endsWith(OK));
	}
}
