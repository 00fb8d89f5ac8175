package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.anidol.util.Preference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The JavaScript bridge: appcall:// URLs and the nativeapp query of a page start on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/**
	 * Groups: 1 is success or error; 2 is the callback name, or the error status for error; 3 is
	 * the argument text; 4 is the finally status. Example: "NativeApi.success('u','played',[]);"
	 * followed by finally '0' gives {success, played, [], 0}.
	 */
	private static final Pattern ANSWER = Pattern.compile(
			"javascript:if \\(typeof NativeApi\\.(success|error) == 'function'\\) \\{ NativeApi\\.\\w+\\('[^']*','([^']*)',(.*)\\);\\}"
			+ "if \\(typeof NativeApi\\.finally == 'function'\\) \\{ NativeApi\\.finally\\('[^']*','(\\d+)'\\);\\}");

	private AppHost host;
	private WebviewActivity game;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		// Stored before the game screen is created, so it is already in preferences when the
		// activity starts.
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		game = (WebviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		web = game.findViewById(R.id.webView);
		// One step runs the screen's posted start-up work before any test sends a call.
		host.step();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	private static String appcall(String control, String action, String params, String callback) {
		// Uri.encode keeps JSON braces and quotes from breaking the query. The callback part is
		// left out when null, to test calls that have no callback.
		return "appcall://" + control + "/" + action + "?params=" + Uri.encode(params) + (callback == null ? "" : "&callback=" + callback);
	}

	/** The game page opens a URL; returns the page's answer (a javascript: URL) or null when none comes within ms. */
	private String opens(String url, long ms) {
		// Only answers after this mark count, so an answer to an earlier call is never taken as
		// this one's.
		int mark = WebViewRecorder.urls.size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// until's result is ignored; firstAnswer then gives null when nothing came, which is what
		// the 500 ms checks for calls with no answer rely on.
		host.until(() -> WebViewRecorder.firstAnswer(mark) != null, ms);
		return WebViewRecorder.firstAnswer(mark);
	}

	private String pageStarts(String url, long ms) {
		int mark = WebViewRecorder.urls.size();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		host.until(() -> WebViewRecorder.firstAnswer(mark) != null, ms);
		return WebViewRecorder.firstAnswer(mark);
	}

	/** {function, callback or status, arguments, finally status} of an answer. */
	private static String[] parts(String answer) {
		Matcher m = ANSWER.matcher(answer);
		// The answer itself is the failure message, so a mismatch shows the whole URL.
		assertTrue(answer, m.matches());
		return new String[] { m.group(1), m.group(2), m.group(3), m.group(4) };
	}

	private File saved(String name) {
		// Downloaded files land under the app's data folder by resource path, for example
		// "bgm/title.m4a".
		return new File(game.getApplicationInfo().dataDir, name);
	}

	@Test
	public void aPageCallPlaysTheServersBgmAndAnswersSuccess() {
		String play = appcall("bgm", "play", "{\"audioName\":\"title\",\"volume\":0.4}", "played");
		assertEquals("javascript:if (typeof NativeApi.success == 'function') { NativeApi.success('" + play + "','played',[]);}"
				+ "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + play + "','0');}", opens(play, 5000));
		// The audio is fetched from the server on demand, so playing it also saves bgm/title.m4a
		// and applies the 0.4 volume.
		assertTrue(host.until(() -> BgmPlayer.getInstance().isPlaying("bgm/title"), 5000));
		assertTrue(saved("bgm/title.m4a").exists());
		assertEquals(0.4f, BgmPlayer.getInstance().getVolume(), 0.001f);

		// Stop fades out unless fadeOut is false.
		assertEquals("0", parts(opens(appcall("bgm", "stop", "{}", "stopped"), 5000))[3]);
		// Right after stop answers, the fade is still running, so the music is still playing; it
		// ends within 5 s of stepping.
		assertTrue(BgmPlayer.getInstance().isPlaying("bgm/title"));
		assertTrue(host.until(() -> !BgmPlayer.getInstance().isPlaying("bgm/title"), 5000));
		opens(play, 5000);
		assertTrue(host.until(() -> BgmPlayer.getInstance().isPlaying("bgm/title"), 5000));
		opens(appcall("bgm", "stop", "{\"fadeOut\":false}", "stopped"), 5000);
		// Without a fade the music stops at once, before any step has run.
		assertFalse(BgmPlayer.getInstance().isPlaying("bgm/title"));
	}

	@Test
	public void badParamsAndUnknownServicesAnswerErrors() {
		// The params are cut off mid-object, so parsing fails and the call gets error status 201.
		String[] bad = parts(opens(appcall("bgm", "play", "{\"audioName\":", "cb"), 5000));
		assertEquals("error", bad[0]);
		assertEquals("201", bad[1]);
		String[] unknown = parts(opens(appcall("bgm", "rewind", "{}", "cb"), 5000));
		// The control and action name a service class, here BgmRewindService; when that class does
		// not exist the answer is error 101 with the class name as argument, and replace strips
		// the package prefix.
		assertEquals("error 101 'webapi.BgmRewindService'", unknown[0] + " " + unknown[1] + " " + unknown[2].replace("'com.renralia.joshige.anidol.", "'"));
		// Errors are sent even without a callback name; a success without one is not.
		assertEquals("101", parts(opens(appcall("nothing", "here", "{}", null), 5000))[3]);
		// This success has no callback name, so no answer comes within 500 ms.
		assertNull(opens(appcall("se", "stop", "{}", null), 500));
		// A value the service rejects goes back through success with PARAM_ERROR in finally.
		String[] loud = parts(opens(appcall("voice", "setVolume", "{\"volume\":1.5}", "cb"), 5000));
		assertEquals("success", loud[0]);
		// 1.5 is rejected as a volume, yet the answer still goes through success; only finally
		// carries 201.
		assertEquals("201", loud[3]);
		assertEquals("201", parts(opens(appcall("advertisingAdjust", "trackEvent", "{\"token\":\"\"}", "cb"), 5000))[3]);
	}

	@Test
	public void theNativeappQueryOfAPageStartRunsTheSameServices() {
		String page = "http://localhost:18080/site/mypage?nativeapp=";
		// The query's call has no callback and succeeds, so nothing is answered; the music playing
		// proves the service still ran.
		assertNull(pageStarts(page + Uri.encode("{\"control\":\"bgm\",\"action\":\"play\",\"params\":{\"audioName\":\"title\"}}"), 500));
		assertTrue(host.until(() -> BgmPlayer.getInstance().isPlaying("bgm/title"), 5000));

		String broken = page + Uri.encode("{\"control\":\"bgm\",\"action\":\"play\",\"params\":\"{audioName\"}");
		String answer = pageStarts(broken, 5000);
		// Here params is a string holding broken JSON, so the error answer's first argument is the
		// whole page URL and its status is 201.
		assertTrue(answer, answer.startsWith("javascript:if (typeof NativeApi.error == 'function') { NativeApi.error('" + broken + "','201',"));
		assertEquals("101", parts(pageStarts(page + Uri.encode("{\"control\":\"se\",\"action\":\"loop\",\"params\":{}}"), 5000))[3]);
		// Values keep their ampersands and percent signs.
		assertNull(pageStarts(page + Uri.encode("{\"control\":\"advertisingAdjust\",\"action\":\"trackEvent\",\"params\":{\"token\":\"a&b%20\"}}"), 500));
		// Uri.encode turns '&' into %26 and '%' into %25, so the event token comes through as
		// "a&b%20"; decoding it twice would have turned the %20 into a space.
		assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith("event a&b%20 ")));
	}

	@Test
	public void resourceDownloadFetchesTheListsAndAnswersItsStatus() throws Exception {
		// jsonList: the list from the site, its files from the resource server, under the progress overlay.
		String[] ok = parts(opens(appcall("resource", "download", "{\"jsonList\":[{\"path\":\"/resource/list.json\"}]}", "cb"), 10000));
		// One list entry that succeeded gives a status of 0 inside two arrays. The list registers
		// se/click at version 1 and takes the progress overlay to 100%, which then goes within 3
		// s.
		assertEquals("[[{\"status\":0}]]", ok[2]);
		assertTrue(saved("se/click.m4a").exists());
		assertEquals(1, ResourceInfoIO.resolve("se/click").getVersion());
		assertEquals("100%", ((TextView) game.findViewById(R.id.progressPercentage)).getText().toString());
		assertTrue(host.until(() -> game.findViewById(R.id.progressRelativeLayout).getVisibility() == View.GONE, 3000));

		// A file the server doesn't have is skipped (not saved); the rest of the list still comes.
		host.writeData("resource/audio/se/click.m4a", "click v2");
		String both = "{\"fileList\":[{\"path\":\"/audio/se/none.m4a\",\"version\":1},{\"path\":\"/audio/se/click.m4a\",\"version\":2}]}";
		assertEquals("[[{\"status\":0}]]", parts(opens(appcall("resource", "download", both, "cb"), 10000))[2]);
		assertFalse(saved("se/none.m4a").exists());
		assertEquals("click v2", new String(Files.readAllBytes(saved("se/click.m4a").toPath()), "UTF-8"));
		// A transfer that breaks off leaves no partial file behind the old info.
		try (ServerSocket broken = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = broken.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The chunk header 64 is hex for 100 bytes, but only 4 are sent before the
					// socket closes, so the download breaks off partway.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\nhalf".getBytes("UTF-8"));
				} catch (IOException e) {
				}
			}).start();
			opens(appcall("resource", "download", "{\"fileList\":[{\"path\":\"http://localhost:" + broken.getLocalPort() + "/audio/se/click.m4a\",\"version\":3}]}", "cb"), 10000);
		}
		// After the failed transfer the file is gone altogether, not left with version 2's content
		// under version 3's info.
		assertFalse(saved("se/click.m4a").exists());
		// An entry that can't be read fails the download; a list that can't be read (or none) is a json error.
		assertEquals("[[{\"status\":1}]]", parts(opens(appcall("resource", "download", "{\"fileList\":[{\"path\":\"/audio/se/click.m4a\"}]}", "cb"), 10000))[2]);
		assertEquals("[[{\"status\":2}]]", parts(opens(appcall("resource", "download", "{\"jsonList\":[{\"path\":\"/resource/none.json\"}]}", "cb"), 10000))[2]);
		assertEquals("[[{\"status\":2}]]", parts(opens(appcall("resource", "download", "{}", "cb"), 10000))[2]);

		// The overlay also goes when the last list to end is one that can't be read.
		List<Runnable> queued = new ArrayList<>();
		// Async tasks are queued here instead of run, so the test can choose the order in which
		// the two lists finish.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, appcall("resource", "download",
				"{\"jsonList\":[{\"path\":\"/resource/list.json\"},{\"path\":\"/resource/none.json\"}]}", "cb"));
		// Index 1 is the second list's task, the unreadable one; it is held back so that it ends
		// last.
		Runnable unreadable = queued.remove(1);
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			host.step();
		}
		unreadable.run();
		// Clearing the override lets later async tasks run as usual again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(host.until(() -> game.findViewById(R.id.progressRelativeLayout).getVisibility() == View.GONE, 3000));

		// Leaving the app drops a file unused for more than a day; one used today stays.
		opens(appcall("resource", "download", "{\"fileList\":[{\"path\":\"/audio/se/click.m4a\",\"version\":4},"
				+ "{\"path\":\"http://localhost:18080/site/audio/bgm/title.m4a\",\"version\":1}]}", "cb"), 10000);
		// The use date is set two days back (172,800,000 ms), past the one-day limit, while
		// title.m4a keeps today's date.
		ResourceInfoIO.resolve("se/click").setUseDate(new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L));
		// home() pauses and stops the screen, which is when old files get dropped.
		host.home();
		assertFalse(saved("se/click.m4a").exists());
		assertTrue(saved("bgm/title.m4a").exists());
	}

	@Test
	public void voiceDurationGetAnswersEachFilesDuration() {
		String[] both = parts(opens(appcall("voice", "durationGet", "{\"audioList\":[{\"fileName\":\"v001\"},{\"fileName\":\"v002\"}]}", "cb"), 10000));
		assertEquals("0", both[3]);
		// 2000 comes from AppHost's media info, which gives every file a 2 s duration.
		assertTrue(both[2], both[2].contains("{\"fileName\":\"v001\",\"duration\":2000}"));
		assertTrue(both[2], both[2].contains("{\"fileName\":\"v002\",\"duration\":2000}"));
		assertTrue(saved("voice/v001.m4a").exists());

		assertEquals("201", parts(opens(appcall("voice", "durationGet", "{\"audioList\":[{\"fileName\":\"v999\"}]}", "cb"), 10000))[3]);
		// A missing file fails the list also when a found one ends last.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals("201", parts(opens(appcall("voice", "durationGet", "{\"audioList\":[{\"fileName\":\"v999\"},{\"fileName\":\"v001\"}]}", "cb"), 10000))[3]);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// An empty audio list is also rejected with 201.
		assertEquals("201", parts(opens(appcall("voice", "durationGet", "{\"audioList\":[]}", "cb"), 5000))[3]);
	}

	@Test
	public void cacheClearAsksThenDropsTheCacheAndTheDownloadedAudio() throws Exception {
		// A file is downloaded first, so the clear has something to drop.
		opens(appcall("resource", "download", "{\"fileList\":[{\"path\":\"/audio/se/click.m4a\",\"version\":1}]}", "cb"), 10000);
		assertTrue(saved("se/click.m4a").exists());

		// The call answers 0 as soon as it has asked; the files go only when the user confirms.
		assertEquals("0", parts(opens(appcall("cache", "clear", "{}", "cb"), 5000))[3]);
		assertEquals("キャッシュを削除した場合、\n一時的にページの読み込みに\n時間が掛かる場合がございます。", host.dialogMessage());
		// Refusing leaves the downloaded file in place.
		host.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(saved("se/click.m4a").exists());

		opens(appcall("cache", "clear", "{}", "cb"), 5000);
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("削除に成功しました。", String.valueOf(shadowOf(host.dialog()).getTitle()));
		// Confirming removes both the file and its resource info.
		assertFalse(saved("se/click.m4a").exists());
		assertNull(ResourceInfoIO.resolve("se/click"));
	}

	@Test
	public void footerHeaderNotificationMovieAndAdjustServicesReachTheirParts() throws Exception {
		// "footer" is a JSON text (as a string) of the seven button settings.
		JSONArray buttons = new JSONArray();
		for (int b = 1; b <= 7; b++) {
			// Button 3 is disabled, button 2 is hidden and only button 1 names an image; each
			// entry is itself a JSON string.
			buttons.put("{\"enable_flag\":" + (b == 3 ? 0 : 1) + ",\"visible_flag\":" + (b == 2 ? 0 : 1)
					+ ",\"image\":{\"file_name\":\"" + (b == 1 ? "footer.v2/home" : "") + "\"},\"action\":{\"command\":\"reload\"}}");
		}
		JSONObject footer = new JSONObject().put("visible_flag", 1).put("footer", buttons.toString());
		assertEquals("0", parts(opens(appcall("footer", "order", footer.toString(), "cb"), 5000))[3]);
		assertEquals(game.getString(R.string.visible_footer_tag), game.findViewById(R.id.footerBarLayout).getTag());
		assertEquals(View.GONE, game.findViewById(R.id.Button2).getVisibility());
		assertFalse(game.findViewById(R.id.Button3).isEnabled());
		// Hidden and shown again before the slide-out has ended: the footer stays shown.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, appcall("footer", "order", "{\"visible_flag\":0}", "cb"));
		opens(appcall("footer", "order", "{\"visible_flag\":1}", "cb"), 5000);
		// A condition that never holds just steps the host for 500 ms of real time.
		host.until(() -> false, 500);
		assertEquals(View.VISIBLE, game.findViewById(R.id.footerBarLayout).getVisibility());

		// "battery" is a JSON text nested as a string; its visible_flag of 0 hides the battery
		// icon while the header shows.
		assertEquals("0", parts(opens(appcall("header", "settings", "{\"visible_flag\":1,\"battery\":\"{\\\"visible_flag\\\":0}\"}", "cb"), 5000))[3]);
		assertEquals(View.VISIBLE, game.findViewById(R.id.headerMenuLayout).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.iconBatteryLayout).getVisibility());
		assertEquals("0", parts(opens(appcall("header", "settings", "{\"visible_flag\":0}", "cb"), 5000))[3]);
		assertEquals(View.GONE, game.findViewById(R.id.headerMenuLayout).getVisibility());

		assertEquals("0", parts(opens(appcall("notificationSetting", "change", "{\"enable\":1}", "cb"), 5000))[3]);
		// Only the finally status of the notification calls is checked here.
		assertEquals("0", parts(opens(appcall("localNotification", "set", "{\"message\":\"hello\",\"type\":3,\"delay\":60}", "cb"), 5000))[3]);
		assertEquals("0", parts(opens(appcall("localNotification", "cancel", "{\"type\":3}", "cb"), 5000))[3]);

		assertEquals("0", parts(opens(appcall("advertisingAdjust", "trackEvent", "{\"token\":\"tok1\"}", "cb"), 5000))[3]);
		assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith("event tok1 ")));

		// The movie answers when it has ended.
		String[] movie = parts(opens(appcall("movie", "play", "{\"movie_type\":1}", "cb"), 10000));
		assertTrue(host.log.contains("finished: MoviePlayerActivity"));
		assertTrue(movie[2], movie[2].contains("\"movie_type\":1"));
	}
}
