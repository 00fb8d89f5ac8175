/*
 * Drives the in-app purchase flow end to end under Robolectric. Each test has the game WebView
 * open a chargeRequest link and lets AppHost run the charge screen against a bound store. It then
 * reads back the POST that the app hands to the WebView. siteAnswers takes the WebView's part: it
 * sends that POST to the local site and opens the page its answer script names, so the flow goes
 * on to a consume, a grant report, a dialog or the return to mypage. State that outlives one step
 * lives in Preference, the stored JsgChargeHelper data, WebViewRecorder.urls and host.log.
 * startApp swaps in a new host to model a restart while the store object lives on.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import standin.PlayStoreBilling;

/** Purchase: the game page's charge request, the store, and the result posted back to the game. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

	/**
	 * SITE is the site root on the local test server. TOP is the first page the game screen is
	 * given once SITE + "/top" is saved as the callback URL.
	 */
	private static final String SITE = "http://localhost:18080/site";
	private static final String TOP = SITE + "/top?app_id=anidol";
	private AppHost host;
	private WebviewActivity game;

	@Before
	public void setUp() throws Exception {
		// Saved before the screen starts, because this callback URL plus "?app_id=anidol" is the
		// first page the WebView loads.
		Preference.saveCallbackUrl(SITE + "/top");
		startApp(null);
	}

	@After
	public void tearDown() {
		// Stops the local server so that the next test's host can start its own on the same
		// address.
		host.stopServer();
	}

	/** Starts the game screen in a new process of the app; the store (another app) keeps what it owns. */
	private void startApp(PlayStoreBilling store) throws Exception {
		// Only one server runs at a time: a restart stops the old host's server before the new
		// host starts one on the same address.
		if (host != null) host.stopServer();
		host = new AppHost().startServer();
		// Binding before the screen starts lets a restarted app see the same store object, with
		// its owned item and consumed flag unchanged.
		if (store != null) host.bindStore(store);
		// step runs the work the start queued, so the first page load is already recorded when the
		// test goes on.
		game = (WebviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		host.step();
	}

	/** The link a game page opens to buy: send_data is the Base64 JSON with '+' written as '_'. */
	private static String chargeRequest(String productId, String chargeId) {
		// The JSON is built by joining strings, so the ids must not contain quotes. For example,
		// ("anidol.item.002", "C100") gives
		// {"product_id":"anidol.item.002","u_charge_info_id":"C100",...} with both callback URLs
		// under SITE.
		String json = "{\"product_id\":\"" + productId + "\",\"u_charge_info_id\":\"" + chargeId + "\","
				+ "\"call_back_url\":\"" + SITE + "/charge/result\",\"site_call_back_url\":\"" + SITE + "/mypage\"}";
		// NO_WRAP keeps the Base64 on one line, so no newline enters the URL. Only '+' is
		// rewritten; '/' and '=' stay as encoded.
		return "http://joshige/chargeRequest?send_data=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP).replace("+", "_");
	}

	private WebView web() {
		return game.findViewById(R.id.webView);
	}

	private void pageOpens(String url) {
		// Calls the client the way a real navigation would, so the app's own link handling runs.
		// step then runs what that handling posted to the main looper.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
		host.step();
	}

	private long posts() {
		// POSTs are recorded as "POST <url> <body>", so the prefix tells them apart from plain
		// loads and javascript: calls.
		return WebViewRecorder.urls.stream().filter(u -> u.startsWith("POST ")).count();
	}

	private String lastPost() {
		// The reduce keeps the last match, which makes this null before any POST.
		return WebViewRecorder.urls.stream().filter(u -> u.startsWith("POST ")).reduce((a, b) -> b).orElse(null);
	}

	/** The last page the WebView was given (the foreground callback aside). */
	private String lastUrl() {
		// Skips javascript: entries such as the enterForeground script that is injected when the
		// screen comes to the front.
		return WebViewRecorder.urls.stream().filter(u -> !u.startsWith("javascript:")).reduce((a, b) -> b).orElse(null);
	}

	/** The WebView's part for the app's POST: sends it to the site and follows the answer page's script. */
	private void siteAnswers() throws Exception {
		// A limit of 3 keeps the form body whole even if it holds spaces: post[1] is the URL and
		// post[2] is the body.
		String[] post = lastPost().split(" ", 3);
		HttpURLConnection http = (HttpURLConnection) new URL(post[1]).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(post[2].getBytes("UTF-8"));
		}
		try (InputStream in = http.getInputStream()) {
			// The regex keeps only the URL inside location.href='...'. If the answer has no such
			// script, replaceAll returns the whole body unchanged and that text is opened as the
			// URL.
			pageOpens(new String(in.readAllBytes(), "UTF-8").replaceAll("(?s).*location.href='([^']*)'.*", "$1"));
		}
	}

	private JsgChargeHelper stored() {
		// A new helper is built on each call, so the checks read the charge state the app stored
		// rather than any copy held by the running flow.
		return new JsgChargeHelper(game, "anidol", "0", "0");
	}

	private int screens(String name) {
		// host.log gets one "screen: <class>" line per started screen, so this counts how many
		// times that screen opened.
		return Collections.frequency(host.log, "screen: " + name);
	}

	/** A store where the player owns an item paid for earlier (not sold again): only a test makes it answer paid. */
	static class OwningStore extends PlayStoreBilling {
		final String sku;
		final String signature;
		/**
		 * Turns true on the first consume of "tok1". From then on the item is neither listed nor
		 * refused, and the base store answers for it.
		 */
		boolean consumed;

		OwningStore(String sku, String signature) {
			super(RuntimeEnvironment.getApplication());
			this.sku = sku;
			this.signature = signature;
		}

		@Override
		public Bundle getPurchases(int v, String pkg, String type, String token) {
			// Appends to the base answer's three lists together, so item, data and signature stay
			// aligned by index.
			Bundle owned = super.getPurchases(v, pkg, type, token);
			if (!consumed) {
				owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
				owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok1\"}");
				owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
			}
			return owned;
		}

		@Override
		public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
			// Other skus, and this one once it is consumed, get the base store's buy intent. The
			// owned item gets a bundle with no BUY_INTENT at all.
			if (consumed || !sku.equals(this.sku)) return super.getBuyIntent(v, pkg, sku, type, payload);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 7); // item already owned
			return answer;
		}

		@Override
		public int consumePurchase(int v, String pkg, String token) {
			// Only the first consume of "tok1" is handled here, and it returns 0. Repeats and
			// other tokens go to the base store.
			if (consumed || !token.equals("tok1")) return super.consumePurchase(v, pkg, token);
			consumed = true;
			return 0;
		}
	}

	/** A store buy screen that ends with a store error (RESPONSE_CODE 6). */
	public static class FailingBuyScreen extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// Finishing inside onCreate hands the canceled result, with RESPONSE_CODE 6, straight
			// back to the screen that started it.
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
			finish();
		}
	}

	@Test
	public void anUnpaidBuyPostsTheStoreAnswerBackAndTheGamePageShowsAgain() throws Exception {
		pageOpens(chargeRequest("anidol.item.002", "C100"));
		assertTrue(host.until(() -> posts() == 1, 10000));
		// The default store's buy screen ends unpaid. The post therefore carries response_code=1,
		// empty purchase_data, signature and item_type, and the two ids from the request.
		assertEquals("POST " + SITE + "/charge/result app_id=anidol&product_id=anidol.item.002&u_charge_info_id=C100"
				+ "&response_code=1&purchase_data=&signature=&item_type=&adv_flag=0&adv_type=0", lastPost());
		assertEquals(1, screens("StoreBuyActivity"));
		assertTrue(host.readData("received.jsonl").contains("\"kind\":\"charge_start\""));

		// The site's answer sends the WebView to site_call_back_url, which is SITE + "/mypage".
		siteAnswers();
		assertEquals(SITE + "/mypage", lastUrl());
		// Page finishes are called by hand, because the recorder only notes URLs and loads
		// nothing.
		shadowOf(web()).getWebViewClient().onPageFinished(web(), SITE + "/mypage");
		host.step();
		assertNull("a cancel is no billing error", host.dialog());
		assertFalse("nothing granted", host.readData("received.jsonl").contains("/charge/purchase"));
		// After an unpaid end, action 0 and an empty request URL leave nothing to resume at the
		// next start.
		assertEquals(0, stored().getAction());
		assertEquals("", stored().loadRequestUrl());
		assertEquals("no billing key is written", 0, game.getResources().getIdentifier("iabpk1", "string", game.getPackageName()));
	}

	@Test
	public void anOwnedItemIsReportedThroughChargeServiceConsumedAndTheGamePageShowsAgain() throws Exception {
		OwningStore store = new OwningStore("anidol.item.001", "SIG1");
		host.bindStore(store);
		pageOpens(chargeRequest("anidol.item.001", "C200"));
		assertTrue(host.until(() -> posts() == 1, 10000));
		// The purchase_data value is OwningStore's JSON, URL-encoded, which shows the owned item
		// was reported instead of bought.
		assertTrue(lastPost().contains("&response_code=0&purchase_data=%7B%22orderId%22%3A%22GPA.1%22%2C%22productId%22%3A%22anidol.item.001%22%2C%22purchaseToken%22%3A%22tok1%22%7D&signature=SIG1&item_type=inapp&"));
		assertEquals("the owned item is not bought again", 0, screens("StoreBuyActivity"));

		siteAnswers();
		// The consume only runs after the site has answered, so the wait covers both the consume
		// and the return to mypage.
		assertTrue(host.until(() -> store.consumed && lastUrl().equals(SITE + "/mypage"), 10000));
		assertTrue(host.readData("received.jsonl").contains("{\"path\":\"/jsg/charge/purchase\",\"app_id\":\"anidol\",\"sns_id\":\"\","
				+ "\"product_id\":\"anidol.item.001\",\"u_charge_info_id\":\"C200\",\"price\":\"120\",\"currency\":\"JPY\"}"));
		// The logged revenue matches the price and currency sent in the purchase report.
		assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith("event purchase") && l.msg.contains("revenue 120.0 JPY")));
		assertEquals("the consume ran in a second charge screen", 2, screens("ChargeActivity"));
		assertEquals(0, stored().getAction());
		assertNull(host.dialog());
	}

	@Test
	public void aStoreErrorIsPostedAndShownAsABillingErrorOnTheGamePage() throws Exception {
		host.bindStore(new PlayStoreBilling(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
				Bundle answer = super.getBuyIntent(v, pkg, sku, type, payload);
				// Replaces the buy intent with one that opens FailingBuyScreen; context is the
				// base store's field. Android requires a mutability flag on PendingIntent for
				// newer API levels.
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(context, FailingBuyScreen.class), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		pageOpens(chargeRequest("anidol.item.003", "C300"));
		assertTrue(host.until(() -> posts() == 1, 10000));
		assertTrue(lastPost().contains("&response_code=6&"));
		siteAnswers();
		// The billing error dialog is shown only once the page the site redirected to has
		// finished.
		shadowOf(web()).getWebViewClient().onPageFinished(web(), lastUrl());
		host.step();
		assertEquals("追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。", host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button opens the site's billing help page.
		assertEquals(SITE + "/help/billing", lastUrl());
	}

	@Test
	public void aBadRequestOffersARetryAndARepeatedRequestContinuesTheFlow() throws Exception {
		// send_data without product_id is refused before any charge screen starts, as the count of
		// 0 further down confirms.
		pageOpens("http://joshige/chargeRequest?send_data=" + Base64.encodeToString("{\"u_charge_info_id\":\"C400\"}".getBytes(), Base64.NO_WRAP));
		assertEquals(game.getString(R.string.error_occurred) + ")", host.dialogMessage());
		// The negative button brings the WebView back to TOP.
		host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(TOP, lastUrl());
		assertEquals(0, screens("ChargeActivity"));

		String request = chargeRequest("anidol.item.002", "C401");
		pageOpens(request);
		assertTrue(host.until(() -> posts() == 1, 10000));
		// The same request while the first result is still stored posts that result again, with no
		// new charge screen and no resume dialog.
		pageOpens(request);
		assertNull("unpaid: no resume dialog", host.dialog());
		assertEquals("the stored result is posted again", 2, posts());
		assertEquals(1, screens("ChargeActivity"));
	}

	@Test
	public void theSiteAndStoreRetriesAreLimited() throws Exception {
		pageOpens(chargeRequest("anidol.item.002", "C500"));
		assertTrue(host.until(() -> posts() == 1, 10000));
		// Each chargeResponse?status=1 is a failed site answer. Three are answered with a new
		// post, going from 1 post to 4, and the fourth sends the WebView to mypage and clears the
		// stored request.
		for (int i = 0; i < 4; i++) pageOpens("http://joshige/chargeResponse?status=1");
		assertEquals("three posts again, then back to the site", 4, posts());
		assertEquals(SITE + "/mypage", lastUrl());
		assertEquals("", stored().loadRequestUrl());

		// An empty signature makes the owned purchase unpostable, so only the charge-screen
		// retries happen here.
		host.bindStore(new OwningStore("anidol.item.001", ""));
		pageOpens(chargeRequest("anidol.item.001", "C501"));
		// The second mypage load marks the end of the retries of the second request.
		assertTrue(host.until(() -> Collections.frequency(WebViewRecorder.urls, SITE + "/mypage") == 2, 20000));
		// The total counts the ChargeActivity screens started in both parts of the test.
		assertEquals("five more charge screens, then back to the site", 7, screens("ChargeActivity"));
		assertEquals("a purchase without signature is not posted", 4, posts());
	}

	@Test
	public void anInterruptedSettlementResumesAtTheTopOrMyPage() throws Exception {
		OwningStore store = new OwningStore("anidol.item.001", "SIG1");
		host.bindStore(store);
		pageOpens(chargeRequest("anidol.item.001", "C600"));
		assertTrue(host.until(() -> posts() == 1, 10000));

		// Restarts with the same store, so the item is still owned and unconsumed while the stored
		// request for C600 survives.
		startApp(store);
		// A page start on TOP finds the unfinished settlement and offers to resume it, naming the
		// charge id.
		shadowOf(web()).getWebViewClient().onPageStarted(web(), TOP, null);
		assertEquals(game.getString(R.string.purchase_resume_message) + "C600)", host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> posts() == 1, 10000));
		siteAnswers();
		assertTrue(host.until(() -> store.consumed && host.dialog() != null, 10000));
		assertEquals(game.getString(R.string.undownloaded_downloaded_message), host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(TOP, lastUrl());
		// The static flag is cleared once the resumed settlement ends, so later page starts offer
		// no resume.
		assertFalse(WebviewActivity.incompleteSettlementing);

		// Stopped before the charge screen opened, and nothing owned: the charge screen ends without a buy.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), chargeRequest("anidol.item.002", "C601"));
		// Without a step the charge screen is only queued. Clearing that queued start leaves a
		// stored request whose charge screen never ran.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		startApp(null);
		shadowOf(web()).getWebViewClient().onPageStarted(web(), SITE + "/mypage", null);
		// A page start on mypage also resumes. With nothing owned, the charge screen finishes
		// without opening the buy screen.
		assertTrue(host.until(() -> host.log.contains("finished: ChargeActivity"), 10000));
		assertEquals(0, screens("StoreBuyActivity"));
		assertEquals("", stored().loadRequestUrl());
		assertFalse(WebviewActivity.incompleteSettlementing);
	}

	@Test
	public void aStoreThatCannotBeBoundEndsTheChargeScreenAfterTenSeconds() throws Exception {
		// Robolectric makes any bind for this action fail, so the charge screen never reaches the
		// store.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		pageOpens(chargeRequest("anidol.item.002", "C700"));
		assertTrue(host.top() instanceof ChargeActivity);
		// The 15-second limit leaves room for the charge screen's ten-second timer to end it and
		// return to the game.
		assertTrue(host.until(() -> host.top() == game, 15000));
		assertTrue(host.until(() -> "エラーが発生しました。(-C700)".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(host.readData("received.jsonl").contains("\"kind\":\"helper_timer\""));
		assertEquals(0, stored().getAction());
		assertEquals("", stored().loadRequestUrl());
	}
}
