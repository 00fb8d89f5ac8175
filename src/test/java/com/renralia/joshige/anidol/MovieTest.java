/*
 * Robolectric tests for movie/play bridge calls from the game page. play() hands an appcall URL to
 * the WebView client, and the movie screen opens on top with its VideoView. When playback ends,
 * the game comes back and answers through NativeApi.success and NativeApi.finally in a javascript:
 * URL that WebViewRecorder keeps. The tests check which URI plays, whether the ProgressDialog
 * spinner shows, the answer text, and that the game's movie service reference is null afterwards.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * Movies from the game page: the bridge's movie/play (appcall://movie/play) plays a path
 * with the spinner or a raw movie, and its end answers the page's callback. (The opening movie of
 * a first start is LaunchTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

	/**
	 * Prefix of URIs for movies packed in the app's raw resources; the resource id is appended to
	 * it.
	 */
	private static final String RAW = "android.resource://com.renralia.joshige.anidol/";
	/**
	 * Served by the local server, so the path case has a real file to point at.
	 */
	private static final String MOVIE = "http://localhost:18080/site/movie/m1.mp4";
	private AppHost host;
	private WebviewActivity game;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		game = (WebviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		// Waits for received.jsonl to log the app start report, so the game's own startup traffic
		// is over before a test begins.
		assertTrue(host.until(() -> host.readData("received.jsonl").contains("/app/start"), 10000));
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** The game page opens the bridge URL; returns the URL the answer names. */
	private String play(String params, String callback) throws Exception {
		// Without a callback the parameter is left out entirely rather than sent empty.
		String url = "appcall://movie/play?params=" + URLEncoder.encode(params, "UTF-8") + (callback == null ? "" : "&callback=" + callback);
		WebView web = game.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		host.step();
		// Returned because every answer quotes this URL as its first argument.
		return url;
	}

	private VideoView video() {
		// Fails the test if the movie screen is not on top.
		assertTrue(host.top() instanceof MoviePlayerActivity);
		return host.top().findViewById(R.id.videoView);
	}

	/** The page's answer to a call (the resumed game's own callback may come before or after it). */
	private String answerTo(String url) {
		// Matches on this call's URL quoted as success's first argument, so another success answer
		// cannot be taken for this one.
		return WebViewRecorder.urls.stream().filter(u -> u.contains("NativeApi.success('" + url + "'")).findFirst().orElse("");
	}

	private boolean answered() {
		// Any success answer counts, whichever call it belongs to.
		return WebViewRecorder.urls.stream().anyMatch(u -> u.contains("NativeApi.success("));
	}

	private boolean spinnerShowing() {
		// Only the latest dialog is checked, so a later dialog of another kind would hide the
		// spinner from this check.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	@Test
	public void aPathPlaysWithTheSpinnerAndItsEndAnswersTheCallback() throws Exception {
		String url = play("{\"path\":\"" + MOVIE + "\"}", "onMovieEnd");
		// A path alone plays that URL exactly as given.
		assertEquals(MOVIE, shadowOf(video()).getVideoURIString());
		assertTrue(spinnerShowing());
		assertFalse("no answer before the end", answered());

		// The game returning to the top means playback ended. The answer echoes the params with
		// movie_type 0 filled in, slashes escaped as in JSON, and finally's status '0'.
		assertTrue(host.until(() -> host.top() == game, 10000));
		assertEquals("javascript:if (typeof NativeApi.success == 'function') { NativeApi.success('" + url + "','onMovieEnd',"
				+ "[[{\"path\":\"http:\\/\\/localhost:18080\\/site\\/movie\\/m1.mp4\",\"movie_type\":0}]]);}"
				+ "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + url + "','0');}",
				WebViewRecorder.urls.stream().filter(u -> u.contains("NativeApi.success(")).findFirst().get());
		// The game's movie service reference is cleared once the movie is over.
		assertNull(game.getMoviePlayServiceInstance());
	}

	@Test
	public void aMovieTypePlaysItsRawMovieWithoutTheSpinner() throws Exception {
		play("{\"movie_type\":2,\"path\":\"" + MOVIE + "\",\"visible_controller\":0}", "onMovieEnd");
		// movie_type 2 plays R.raw.edmv and not the path, while the answer still echoes the path.
		assertEquals(RAW + R.raw.edmv, shadowOf(video()).getVideoURIString());
		assertFalse(spinnerShowing());
		assertTrue(host.until(() -> host.top() == game && answered(), 10000));
		assertTrue(WebViewRecorder.urls.stream().anyMatch(u -> u.contains("'onMovieEnd',[[{\"path\":\"http:\\/\\/localhost:18080\\/site\\/movie\\/m1.mp4\",\"movie_type\":2}]]")));
	}

	@Test
	public void withoutACallbackTheEndAnswersNothingAndWithoutTypeOrPathAnErrorAtOnce() throws Exception {
		// No callback is given here, so the end of this movie must produce no answer at all.
		play("{\"path\":\"" + MOVIE + "\"}", null);
		video();
		assertTrue(host.until(() -> host.top() == game, 10000));
		assertFalse(answered());
		assertNull(game.getMoviePlayServiceInstance());

		// With neither movie_type nor path, no movie screen opens. The answer comes at once, with
		// an empty result list and status '201'.
		String url = play("{\"visible_controller\":1}", "onMovieEnd");
		assertTrue("no movie", host.top() == game);
		assertTrue(answerTo(url).contains("NativeApi.success('" + url + "','onMovieEnd',[]);"));
		assertTrue(answerTo(url).contains("NativeApi.finally('" + url + "','201');"));
		assertNull(game.getMoviePlayServiceInstance());
	}

	@Test
	public void anErrorEndsWithoutACallback() throws Exception {
		play("{\"path\":\"" + MOVIE + "\"}", "onMovieEnd");
		VideoView video = video();
		MediaPlayer player = new MediaPlayer();
		// Returning false leaves the error to the VideoView itself. The spinner must already be
		// gone by then.
		assertFalse("left to the VideoView", shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertFalse(spinnerShowing());
		// The device's VideoView then says it cannot play the movie; its button ends the movie.
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		assertTrue(host.until(() -> host.top() == game, 5000));
		// Waits 3000 before checking, so that a late answer would have had time to arrive.
		host.until(() -> false, 3000);
		assertFalse(answered());
	}
}
