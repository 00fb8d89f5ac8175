package com.renralia.joshige.anidol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.bgm.SePlayer;
import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.notification.LocalNotificationReceiver;
import com.renralia.joshige.anidol.notification.LocalNotificationSetting;
import com.renralia.joshige.anidol.notification.LocalPushSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.GameServer;
import standin.PlayStoreBilling;

/**
 * The host's part, as Android would play it around the app under Robolectric: it starts the
 * stand-in game server on a copy of stubs/data, binds the Play Store's billing service, starts the
 * app from its launcher intent, runs the main looper, starts each activity the app asks for (and
 * hands results back), and prints each screen, dialog, toast and URL the WebView is given.
 */
public class AppHost {

	public static final int PORT = 18080;

	public final Path data;
	private GameServer server;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Activity> requesters = new HashMap<>();
	private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	/** Request codes of activities started through an intent sender for result (the store's buy screen). */
	private final Map<ActivityController<? extends Activity>, Integer> senderCodes = new HashMap<>();
	public final List<Intent> outside = new ArrayList<>();
	public final List<String> log = new ArrayList<>();
	private final Set<VideoView> movies = new HashSet<>();
	private final Set<Dialog> seenDialogs = new HashSet<>();
	private final Set<ShadowActivity.IntentSenderRequest> handledSenders = new HashSet<>();
	private final Set<ShadowActivity.PermissionsRequest> askedPermissions = new HashSet<>();
	/** The user's answer to the system's permission dialog: allow (true) or refuse. */
	public boolean allowPermissions = true;
	private int urlsSeen;
	private String lastToast;

	/** A host over a fresh copy of the server's data folder. */
	public AppHost() throws IOException {
		data = Files.createTempDirectory("anidol-data");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(Paths.get("stubs/data").relativize(from).toString());
				if (Files.isDirectory(from)) Files.createDirectories(to);
				else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		newProcess();
		WebViewRecorder.urls.clear();
		bindStore(new PlayStoreBilling(RuntimeEnvironment.getApplication()));
		// The device's decoder would read each file's duration; the stand-in audio lasts 2 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** The app's process-wide state as a new process has it (the sandbox keeps statics between tests). */
	private static void newProcess() {
		BaseActivity.transfer = false;
		AttentionActivity.latestAppVersionCode = -1;
		NonmemberActivity.isDisplayLock = false;
		NonmemberActivity.alertDialog = null;
		NonmemberActivity.dialog = null;
		WebviewActivity.startNotify = true;
		WebviewActivity.popupBannerActive = false;
		WebviewActivity.incompleteSettlementing = false;
		WebviewActivity.retryProcess = true;
		WebviewActivity.retryMessage = true;
		WebviewActivity.chargeErrorReponseCode = 0;
		WebviewActivity.chargeErrorMessage = "";
		// the players are process-wide singletons: a new process has no sound going
		BgmPlayer.getInstance().stopPlay();
		SePlayer.getInstance().stopPlay();
		VoicePlayer.getInstance().stopPlay();
		// so is the list of downloaded resources, which a new process reads from its preferences
		try {
			Class<?> lists = Class.forName("com.renralia.joshige.anidol.download.resource.io.ResourceListManager");
			Constructor<?> fresh = lists.getDeclaredConstructor();
			fresh.setAccessible(true);
			Field instance = lists.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, fresh.newInstance());
			// and the image loader, made for the first context that asked for it
			Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
			glideTearDown.setAccessible(true);
			glideTearDown.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		LocalPushSingleton.getInstance().alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		LocalPushSingleton.getInstance().localPushIntent = new Intent(app, LocalNotificationReceiver.class);
		LocalNotificationSetting.getInstance().setAppSetting(true);
	}

	/** Binds a billing service as the Play Store's ("com.android.vending"). */
	public void bindStore(IBinder store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "PlayStoreBilling"), store);
	}

	public void writeData(String name, String text) throws IOException {
		Files.write(data.resolve(name), text.getBytes("UTF-8"));
	}

	public String readData(String name) {
		try {
			Path file = data.resolve(name);
			return Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public AppHost startServer() throws IOException {
		server = GameServer.start(data, PORT);
		return this;
	}

	public void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	/** Starts the app as the launcher does. */
	public LogoActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (LogoActivity) start(intent);
	}

	/** Creates, starts and resumes the activity an intent names, pausing the one below, as Android would. */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The screen showing is paused first, also when it is finishing (it asked for the new one and finished).
			ActivityController<? extends Activity> below = null;
			for (ActivityController<? extends Activity> c : controllers) {
				if (!c.get().isDestroyed() && !stopped.contains(c)) below = c;
			}
			if (below != null) below.pause();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			controllers.add(controller);
			controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
			if (below != null) {
				below.stop();
				stopped.add(below);
			}
			say("screen: " + type.getSimpleName());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == activity) return c;
		}
		return null;
	}

	/** The activity on top: the last one started that is not finished. */
	public Activity top() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		return type.isInstance(a) ? (T) a : null;
	}

	/** Runs the main looper for a moment, lets background work go on, and plays the system's part. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Activity requester = top();
			ShadowActivity.IntentForResult forResult = requester == null ? null
					: shadowOf(requester).peekNextStartedActivityForResult();
			ShadowActivity.IntentSenderRequest sender = requester == null ? null : shadowOf(requester).getLastIntentSenderRequest();
			Integer senderCode = null;
			if (forResult != null && forResult.intent == next) {
				shadowOf(requester).getNextStartedActivityForResult();
			} else if (sender != null && sender.intentSender instanceof RoboIntentSender && handledSenders.add(sender)
					&& next.filterEquals(shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent())) {
				senderCode = sender.requestCode;
			} else {
				requester = null;
			}
			if (next.getComponent() != null && isActivity(next.getComponent().getClassName())) {
				start(next);
				if (requester != null) requesters.put(controllers.get(controllers.size() - 1), requester);
				if (senderCode != null) senderCodes.put(controllers.get(controllers.size() - 1), senderCode);
			} else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) { // that one is answerPermissions' dialog
				outside.add(next);
				say("intent: " + next.getAction() + " " + next.getDataString());
			}
		}
		finishFinished();
		answerPermissions();
		playMovie();
		report();
	}

	/** The system's permission dialog over the screen that asked: the user answers, the screen gets the result. */
	private void answerPermissions() {
		Activity a = top();
		ShadowActivity.PermissionsRequest asked = a == null ? null : shadowOf(a).getLastRequestedPermission();
		if (asked == null || !askedPermissions.add(asked)) return;
		say("permissions asked: " + String.join(", ", asked.requestedPermissions));
		int[] results = new int[asked.requestedPermissions.length];
		Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allowPermissions) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		ActivityController<? extends Activity> c = controllerOf(a);
		c.pause();
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		c.resume();
	}

	/** The device plays a movie a screen shows: prepared, then at its end (2 s later) completed. */
	private void playMovie() {
		Activity a = top();
		final VideoView video = a == null ? null : a.findViewById(R.id.videoView);
		if (video != null && movies.add(video)) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(video.getContext(), Uri.parse(shadowOf(video).getVideoURIString()));
					player.prepare();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				if (shadowOf(video).getOnPreparedListener() != null) shadowOf(video).getOnPreparedListener().onPrepared(player);
				if (shadowOf(video).getOnCompletionListener() != null) shadowOf(video).getOnCompletionListener().onCompletion(player);
				say("movie ended: " + shadowOf(video).getVideoURIString());
			}, 2000);
		}
	}

	private boolean isActivity(String className) {
		try {
			return Activity.class.isAssignableFrom(Class.forName(className));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Ends the activities that finished, handing their results to whoever asked for them. */
	private void finishFinished() {
		for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				Activity below = top();
				ActivityController<? extends Activity> belowController = controllerOf(below);
				boolean resumeBelow = belowController != null && stopped.remove(belowController);
				boolean wasStopped = stopped.remove(c);
				if (!wasStopped) c.pause();
				Activity requester = requesters.remove(c);
				Integer senderCode = senderCodes.remove(c);
				if (requester != null && !requester.isDestroyed()) {
					ShadowActivity finished = shadowOf(a);
					if (senderCode != null) {
						shadowOf(requester).internalCallDispatchActivityResult(null, senderCode, finished.getResultCode(), finished.getResultIntent());
					} else {
						shadowOf(requester).receiveResult(a.getIntent(), finished.getResultCode(), finished.getResultIntent());
					}
				}
				if (resumeBelow) belowController.restart().start().resume().windowFocusChanged(true);
				if (!wasStopped) c.stop();
				c.destroy();
				say("finished: " + a.getClass().getSimpleName());
			}
		}
	}

	private void report() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (seenDialogs.add(d)) {
				if (d instanceof AlertDialog) {
					say("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
				} else {
					say("dialog: " + d.getClass().getSimpleName());
				}
			}
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			say("toast: " + toast);
		}
		while (urlsSeen < WebViewRecorder.urls.size()) {
			say("url: " + WebViewRecorder.urls.get(urlsSeen++));
		}
	}

	/** Steps until the condition holds; false when it doesn't within the time given (real ms). */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean()) return true;
		}
		return false;
	}

	/** The latest dialog still showing, or null. */
	public AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	public String dialogMessage() {
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The user leaves the app (Home): the screen on top is paused and stopped. */
	public void leave() {
		controllerOf(top()).pause().stop();
		step();
	}

	/** The user comes back to the app's screen on top. */
	public void comeBack() {
		controllerOf(top()).restart().start().resume();
		step();
	}

	/** Presses a button of the dialog showing (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public void press(int which) {
		dialog().getButton(which).performClick();
		step();
	}

	/** A finger touches the screen on top. */
	public void tap() {
		top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		step();
	}

	private void say(String line) {
		log.add(line);
		System.out.println("[app] " + line);
	}

	/** The user leaves the app (Home): the screen on top is paused and stopped. */
	public void home() {
		ActivityController<? extends Activity> c = controllerOf(top());
		c.pause().stop();
		stopped.add(c);
		step();
	}

	/** What the app (and its stand-ins) logged under a tag, one message a line. */
	public static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
		return text.toString();
	}
}
