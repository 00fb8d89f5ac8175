/*
 * Robolectric tests for PopupbannerActivity, opened either by a tap on the attention screen at a
 * later start or by the game screen after its app-start report. The banner WebView posts each
 * popup id to /jsg/popup/display in turn. WebViewRecorder records those posts among other loads,
 * so the order can be read from its list. Closing the last banner clears the stored ids, sets the
 * read time and goes to the game, while a network error offers to quit instead.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Popup banners: each stored id shown in turn, close, links and network errors. */
@RunWith(RobolectricTestRunner.class)
public class PopupbannerTest {

	/**
	 * Prefix of each recorded banner post; the id is appended to it.
	 */
	private static final String DISPLAY = "POST http://localhost:18080/jsg/popup/display popup_id=";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		// Saved so the game has a start URL to load when the banners end.
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** The later start: the attention screen's tap opens the banners for the ids stored. */
	private PopupbannerActivity fromAttention(String ids) {
		// Ids stored locally before launch; this path shows these and not the server's.
		Preference.savePopupIds(ids);
		host.launch();
		// Waits until latestAppVersionCode has moved from -1 before tapping.
		assertTrue(host.until(() -> host.top() instanceof AttentionActivity && AttentionActivity.latestAppVersionCode != -1, 20000));
		host.tap();
		assertTrue(host.until(() -> host.top() instanceof PopupbannerActivity && !WebViewRecorder.urls.isEmpty(), 10000));
		assertEquals("attention", host.top().getIntent().getStringExtra("activity_name"));
		// Opened from the attention screen the backdrop layout is visible; opened from the game it
		// is GONE.
		assertEquals("the backdrop", View.VISIBLE, host.top().findViewById(R.id.popupBannerBackLayout).getVisibility());
		return (PopupbannerActivity) host.top();
	}

	/** The game screen: its app-start report fetches the server's ids and opens the banners. */
	private PopupbannerActivity fromGame() throws Exception {
		// The server hands out ids 12 and 34 through the app-start report.
		host.writeData("popups.json", "{\"popup_ids\":\"12,34\"}");
		host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		assertTrue(host.until(() -> host.top() instanceof PopupbannerActivity && WebViewRecorder.urls.contains(DISPLAY + "12"), 10000));
		assertEquals("webview", host.top().getIntent().getStringExtra("activity_name"));
		assertEquals(View.GONE, host.top().findViewById(R.id.popupBannerBackLayout).getVisibility());
		return (PopupbannerActivity) host.top();
	}

	private void close(PopupbannerActivity popup) {
		popup.findViewById(R.id.popupBannerCloseButton).performClick();
		// until with a condition that is never true simply waits one second, so the next banner or
		// the return can run.
		host.until(() -> false, 1000);
	}

	private WebViewClient client(PopupbannerActivity popup) {
		return shadowOf((WebView) popup.findViewById(R.id.popupBannerWebView)).getWebViewClient();
	}

	@Test
	public void fromAttentionEachIdInTurnThenTheGame() throws Exception {
		// The server holds id 78, but this path shows only the stored 12 and 34.
		host.writeData("popups.json", "{\"popup_ids\":\"78\"}");
		PopupbannerActivity popup = fromAttention("12,34");
		assertEquals("[" + DISPLAY + "12]", WebViewRecorder.urls.toString());
		close(popup);
		assertEquals("[" + DISPLAY + "12, " + DISPLAY + "34]", WebViewRecorder.urls.toString());
		// The ids stay stored until the last banner closes.
		assertEquals("12,34", Preference.getPopupIds());
		close(popup);
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 5000));
		assertTrue(popup.isDestroyed());
		assertEquals("", Preference.getPopupIds());
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(Preference.getPopupReadDate())) < 60000);
		// The third recorded load is the game's start URL with app_id appended.
		assertEquals("http://localhost:18080/site/top?app_id=anidol", WebViewRecorder.urls.get(2));
		assertTrue(host.until(() -> host.readData("received.jsonl").contains("/jsg/app/start"), 5000));
		// Waits one more second, so any banner opened by the report's answer would show up in the
		// checks below.
		host.until(() -> false, 1000);
		assertTrue("back from the banners: no new ids fetched", host.top() instanceof WebviewActivity);
		assertEquals("", Preference.getPopupIds());
	}

	@Test
	public void fromTheGameTheLastCloseReturnsToItWithoutASecondReport() throws Exception {
		PopupbannerActivity popup = fromGame();
		WebviewActivity game = WebviewActivity.getInstance();
		close(popup);
		close(popup);
		assertTrue(host.until(() -> host.top() == game, 5000));
		assertEquals("", Preference.getPopupIds());
		// Exactly one app-start report was made: the return from the banners added no second one.
		assertEquals(1, host.readData("received.jsonl").split("/jsg/app/start").length - 1);
		assertTrue("the next return reports again", WebviewActivity.startNotify);
	}

	@Test
	public void oneIdShowsOneBannerAndItsLinkOpensTheBrowser() throws Exception {
		PopupbannerActivity popup = fromAttention("56");
		WebView web = popup.findViewById(R.id.popupBannerWebView);
		// The anidol link is taken by the client and opens the browser, while a plain http URL is
		// left to the WebView.
		assertTrue(client(popup).shouldOverrideUrlLoading(web, "anidol://link?web=http%3A%2F%2Flocalhost%3A18080%2Fsite%2Fnews"));
		assertFalse(client(popup).shouldOverrideUrlLoading(web, "http://localhost:18080/site/news"));
		host.step();
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertEquals("http://localhost:18080/site/news", host.outside.get(0).getDataString());

		close(popup);
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 5000));
		// Only one banner post comes before the game URL.
		assertEquals("[" + DISPLAY + "56]", WebViewRecorder.urls.subList(0, 1).toString());
		assertFalse(WebViewRecorder.urls.get(1).startsWith("POST"));
		assertEquals("", Preference.getPopupIds());
	}

	@Test
	public void onlyANetworkErrorOffersToQuit() throws Exception {
		PopupbannerActivity popup = fromGame();
		WebView web = popup.findViewById(R.id.popupBannerWebView);
		// A file-not-found error shows nothing; only the connect error below brings up the dialog.
		client(popup).onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "x");
		host.step();
		assertNull(host.dialog());
		client(popup).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "x");
		host.step();
		assertEquals("通信エラーが発生しました。\n電波の良い所で再度試してください。", host.dialogMessage());
		// Cleared first, so the check below shows the quit path sets it back to true.
		WebviewActivity.startNotify = false;
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(popup.isDestroyed());
		// Quitting destroys the banner and moves the task back, while the stored ids are kept.
		assertTrue(shadowOf(popup).isTaskMovedToBack());
		assertTrue(WebviewActivity.startNotify);
		assertEquals("12,34", Preference.getPopupIds());
	}
}
