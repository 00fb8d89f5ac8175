/*
 * Checks that a pushed Firebase message becomes a system notification and an Answers log line.
 * Each test gets a new AppHost whose server starts in setUp and stops in tearDown. push creates
 * the app's RemoteNotificationReceiver the way Firebase would, hands it the message, then steps
 * the host. shown reads what Robolectric's NotificationManager shadow recorded, and shownTexts
 * flattens that into a sorted list of "title: text" strings.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.joshige.anidol.notification.RemoteNotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push: Firebase hands the app's push service a message; it is shown and logged to Answers. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// startServer returns the host itself, so the new host is started and kept in one step.
		host = new AppHost().startServer();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** What Firebase does with a message for the app: starts its messaging service and hands it over. */
	private void push(RemoteMessage message) {
		// The FCM messaging action on the intent matches how Firebase starts the service, and
		// create() runs its onCreate before any message arrives.
		RemoteNotificationReceiver service = Robolectric.buildService(RemoteNotificationReceiver.class,
				new Intent("com.google.firebase.MESSAGING_EVENT")).create().get();
		service.onMessageReceived(message);
		// Stepping after delivery lets queued work, such as posting the notification, finish
		// before the caller reads notifications or logs.
		host.step();
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		// A missing extra gives null, which shownTexts then writes out as the text "null".
		return s == null ? null : s.toString();
	}

	private String shownTexts() {
		List<String> texts = new ArrayList<>();
		for (Notification n : shown()) texts.add(text(n, Notification.EXTRA_TITLE) + ": " + text(n, Notification.EXTRA_TEXT));
		// Sorting removes any dependence on post order, so the two data messages always compare as
		// "[お知らせ: …, アニドル: …]".
		Collections.sort(texts);
		return texts.toString();
	}

	@Test
	public void aNotificationMessageIsShownWithTheManifestDefaultsAndItsTapOpensTheApp() throws Exception {
		// An empty data map with a notification part means the title and body can only come from
		// that part.
		push(new RemoteMessage(Collections.<String, String>emptyMap(), "イベント開催", "新イベントが始まりました"));

		assertEquals(1, shown().size());
		Notification n = shown().get(0);
		assertEquals("イベント開催", text(n, Notification.EXTRA_TITLE));
		assertEquals("新イベントが始まりました", text(n, Notification.EXTRA_TEXT));
		assertEquals("新イベントが始まりました", text(n, Notification.EXTRA_BIG_TEXT));
		assertEquals("the manifest's ticker", "アニドルからのお知らせ", n.tickerText.toString());
		assertEquals("the manifest's custom small icon", R.drawable.icon_push_small, n.getSmallIcon().getResId());
		assertNotNull("the manifest's large icon", n.getLargeIcon());
		assertEquals(0xFFE83E8C, n.color);
		assertEquals("PushNotification {message=新イベントが始まりました, from=MessageReceived}\n", AppHost.logs("Answers"));

		// Sending the content PendingIntent acts as the user's tap, and the step lets the launched
		// activity reach the top.
		n.contentIntent.send();
		host.step();
		assertTrue(host.top() instanceof LogoActivity);
		assertTrue(host.top().getIntent().getBooleanExtra("notification", false));
	}

	@Test
	public void aDataMessageShowsItsTitleAndMessageOrNothingWithoutAMessage() throws Exception {
		Map<String, String> data = new HashMap<>();
		data.put("message", "ログインボーナス");
		// RemoteMessage copies the map when it is built, so the later puts on the same map only
		// affect the second message.
		push(new RemoteMessage(data));
		data.put("title", "お知らせ");
		data.put("message", "メンテナンス終了");
		push(new RemoteMessage(data));
		assertEquals("each message has its own notification; no title: the app's name",
				"[お知らせ: メンテナンス終了, アニドル: ログインボーナス]", shownTexts());

		// With only a title left, the receiver still logs an event with message=null but posts
		// nothing, so the count stays at 2.
		data.remove("message");
		push(new RemoteMessage(data));
		assertEquals("no message: nothing shown", 2, shown().size());
		assertEquals("PushNotification {message=ログインボーナス, from=DataMessageReceived}\n"
				+ "PushNotification {message=メンテナンス終了, from=DataMessageReceived}\n"
				+ "PushNotification {message=null, from=DataMessageReceived}\n", AppHost.logs("Answers"));
	}
}
