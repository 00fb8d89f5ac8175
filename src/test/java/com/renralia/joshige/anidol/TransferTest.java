/*
 * Drives the data-transfer flow from the non-member screen into the game WebView and checks the
 * dialogs that follow. setUp clicks the transfer button and waits up to 10 s for WebviewActivity,
 * whose first loaded URL must be the transfer page. submit posts the form straight to the server
 * and returns the redirect target. pageOpens feeds that URL to the WebView's client as if the page
 * had navigated there. The tests then read the dialog and press its buttons through the host.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Transfer: the transfer page in the game screen and the answer it gives. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	private static final String TRANSFER_PAGE = "http://localhost:18080/jsg/transfer/start?app_id=anidol";
	private AppHost host;
	private WebviewActivity game;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		NonmemberActivity top = (NonmemberActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), NonmemberActivity.class));
		top.findViewById(R.id.transfer_data).performClick();
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 10000));
		game = (WebviewActivity) host.top();
		assertEquals(TRANSFER_PAGE, WebViewRecorder.urls.get(0));
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** What the transfer page's form does: posts the ids and is sent on to the answer URL. */
	private String submit(String transferId, String password) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18080/jsg/transfer/login").openConnection();
		// With redirects off, the server's Location header is returned unfollowed; it is the
		// answer URL the page itself would open.
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("transfer_id=" + transferId + "&password=" + password).getBytes("UTF-8"));
		}
		// This is null when the server answers without a redirect.
		return http.getHeaderField("Location");
	}

	private void pageOpens(String url) {
		WebView web = game.findViewById(R.id.webView);
		// Calling shouldOverrideUrlLoading directly reaches the app's handling of the answer URL
		// without loading any page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		host.step();
	}

	@Test
	public void aKnownTransferStoresTheAccountAndRestartsTheGame() throws Exception {
		pageOpens(submit("T001", "pass"));
		assertEquals("データ引継に成功しました。\nゲームを再開します。", host.dialogMessage());
		// A success saves the new start URL and the account's sns id in Preference, and the server
		// must receive a session check within 5 s.
		assertEquals("http://localhost:18080/site/top", Preference.getStartUrl());
		JsgCommonHelper stored = new JsgCommonHelper(game);
		Preference.loadAppStartData(stored);
		assertEquals("S-transfer", stored.getAppSnsId());
		assertTrue(host.until(() -> host.readData("received.jsonl").contains("/jsg/session/check"), 5000));

		host.press(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the saved start URL with app_id=anidol added.
		assertEquals("http://localhost:18080/site/top?app_id=anidol", WebViewRecorder.urls.get(WebViewRecorder.urls.size() - 1));
	}

	@Test
	public void aWrongPasswordAsksToRetryOrGoBack() throws Exception {
		pageOpens(submit("T001", "wrong"));
		assertEquals("IDまたはパスワードに誤りがあります。再入力しますか？", host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		// Retrying reloads the transfer page.
		assertEquals(TRANSFER_PAGE, WebViewRecorder.urls.get(WebViewRecorder.urls.size() - 1));

		pageOpens(submit("nobody", "pass"));
		// An unknown id also brings a dialog, and its negative button closes the game activity and
		// returns to NonmemberActivity.
		host.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.until(() -> host.top() instanceof NonmemberActivity, 5000));
		assertTrue(game.isDestroyed());
	}
}
