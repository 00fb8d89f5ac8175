/*
 * Checks, under Robolectric, what the app reports to Adjust and to the AdWordsRemarketing log tag.
 * Each test gets a fresh AppHost with the local game server on port 18080. The test drives the app
 * through a new game, page starts, bridge URLs or a saved charge state, then compares the logged
 * lines. params and remarketing build the exact lines the app is expected to log, so a change in
 * the reporting format must be matched there.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** The install referrer reaches Adjust; install, app start, page and purchase events are reported. */
@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

	/**
	 * The Robolectric application whose preferences params reads the terminal key, SNS id and
	 * unique id from.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private WebviewActivity game;

	@Before
	public void setUp() throws Exception {
		// A new AppHost per test resets the app's static state and copies the server data afresh,
		// so no test sees another's account or reports.
		host = new AppHost().startServer();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** A new game from the non-member top: the account is made and the game screen opens. */
	private void newGame() {
		NonmemberActivity top = (NonmemberActivity) host.start(new Intent(app, NonmemberActivity.class));
		// Tapping the start image makes the account through the server, so the game screen appears
		// only after it answers; until waits up to 10 s of real time.
		top.findViewById(R.id.game_start_images).performClick();
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 10000));
		game = (WebviewActivity) host.top();
		// One more step runs what the new screen posted to the main looper before the caller reads
		// the logs.
		host.step();
	}

	/** The callback parameters ReportAdjust gives every event. */
	private String params(String token) {
		JsgCommonHelper stored = new JsgCommonHelper(app);
		Preference.loadAppStartData(stored);
		String uniqueId = app.getSharedPreferences("vlink_sdk", Context.MODE_PRIVATE).getString("unique_id", "");
		// The expected text reads like a map printout: VID joins the terminal key and the unique
		// id with two commas, followed by the platform, the contents, the SNS id and the event
		// token.
		return "{VID=" + stored.getTerminalKey() + ",," + uniqueId + ", platform_id=1, contents_id=anidol, sns_id="
				+ stored.getAppSnsId() + ", token=" + token + "}";
	}

	private void pageOpens(String url) {
		WebView web = game.findViewById(R.id.webView);
		// Calls the WebViewClient directly, as a link the page followed would, so URL handling
		// runs without loading any page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		host.step();
	}

	private void pageStarts(String url) {
		WebView web = game.findViewById(R.id.webView);
		// The null favicon matches what a page start without an icon passes.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		host.step();
	}

	private static String remarketing(String screen) {
		return "com.renralia.joshige.anidol conversion 000000000 {screen_name=" + screen + "}\n";
	}

	@Test
	public void theInstallReferrerBroadcastReachesAdjust() {
		// Addressed to the app's own package, so only its receivers get the referrer broadcast.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=store&utm_campaign=launch");
		app.sendBroadcast(referrer);
		host.step();
		assertTrue(AppHost.logs("Adjust").contains("install referrer: utm_source=store&utm_campaign=launch\n"));
		// The referrer must also be kept in the "adjust" preferences, not only logged.
		assertEquals("utm_source=store&utm_campaign=launch",
				app.getSharedPreferences("adjust", Context.MODE_PRIVATE).getString("referrer", null));
	}

	@Test
	public void theInstallIsReportedOnceAndEachLaterStartReportsTheAppStart() throws Exception {
		newGame();
		// replaceAll cuts each line from "started: " or "session " onwards, so only the event
		// lines and their session state are compared.
		assertEquals("the first game screen after a new game: the install, no app start",
				"event install0 params " + params("install0") + " (no active session)\n",
				AppHost.logs("Adjust").replaceAll("(started:|session) .*\n", ""));
		assertEquals("", AppHost.logs("AdWordsRemarketing"));

		// Finishing the game screen and starting it again makes the later app start, which must
		// log appstart inside a session.
		game.finish();
		host.step();
		host.start(new Intent(app, WebviewActivity.class));
		assertTrue(host.until(() -> AppHost.logs("Adjust").contains("event appstart"), 5000));
		assertEquals("event install0 params " + params("install0") + " (no active session)\n"
				+ "event appstart params " + params("appstart") + " (in session)\n",
				AppHost.logs("Adjust").replaceAll("(started:|session) .*\n", ""));
		assertEquals(remarketing("starting"), AppHost.logs("AdWordsRemarketing"));
	}

	@Test
	public void pagesAndTheBridgeReportTheirEvents() throws Exception {
		newGame();
		pageStarts("http://localhost:18080/site/user/input");
		pageStarts("http://localhost:18080/site/tutorial/clear");
		pageStarts("http://localhost:18080/site/mypage");
		// Three page starts give two lines: the input page logs "username", the tutorial-clear
		// page logs "characterselect", and mypage logs nothing.
		assertEquals(remarketing("username") + remarketing("characterselect"),
				AppHost.logs("AdWordsRemarketing"));

		pageOpens("appcall://advertisingAdjust/trackEvent?params=" + URLEncoder.encode("{\"token\":\"tut01\"}", "UTF-8") + "&callback=cb");
		assertTrue(AppHost.logs("Adjust"), AppHost.logs("Adjust").endsWith("event tut01 params " + params("tut01") + " (in session)\n"));
		// The last URL given to the WebView is the bridge's answer; a finally status of '0' means
		// the event was accepted.
		assertTrue(WebViewRecorder.urls.get(WebViewRecorder.urls.size() - 1).endsWith("','0');}"));
		pageOpens("appcall://advertisingAdjust/trackEvent?params=" + URLEncoder.encode("{\"token\":\"\"}", "UTF-8") + "&callback=cb");
		// An empty token is rejected with status 201, the same as in BridgeTest.
		assertTrue(WebViewRecorder.urls.get(WebViewRecorder.urls.size() - 1).endsWith("','201');}"));
	}

	@Test
	public void aPaidPurchaseTheSiteAcceptedIsReportedWithItsPrice() throws Exception {
		newGame();
		// The app's stored charge state after a purchase the store reported paid and posted to the site.
		String sendData = "{\"product_id\":\"anidol.item.001\",\"u_charge_info_id\":\"C1\","
				+ "\"call_back_url\":\"http://localhost:18080/site/charge/result\",\"site_call_back_url\":\"http://localhost:18080/site/mypage\"}";
		JsgChargeHelper charge = new JsgChargeHelper(game, "anidol", "0", app.getString(R.string.advertisement_type));
		// The send data goes Base64-encoded without line breaks and with '+' turned into '_', as
		// the chargeRequest URL carries it.
		charge.handlingJsgUrl("http://joshige/chargeRequest?send_data="
				+ Base64.encodeToString(sendData.getBytes("UTF-8"), Base64.NO_WRAP).replace('+', '_'));
		// Response code 0 and a saved order record give the paid-store state that the charge
		// response handling reads back after saveData and saveResponseData.
		charge.setResponseCode(0);
		charge.setPurchaseDate("{\"orderId\":\"GPA.1\",\"productId\":\"anidol.item.001\"}");
		charge.saveData();
		charge.saveResponseData();

		// The site's chargeResponse with status 0 is what makes the app report the purchase.
		pageOpens("http://joshige/chargeResponse?status=0");
		assertTrue(host.until(() -> AppHost.logs("Adjust").contains("event purchase"), 5000));
		// The test gives no price, so the 120.0 JPY revenue must come from the app's own purchase
		// flow for anidol.item.001.
		assertTrue(AppHost.logs("Adjust").contains("event purchase params " + params("purchase") + " revenue 120.0 JPY"));
		assertTrue(AppHost.logs("AdWordsRemarketing").endsWith(remarketing("purchase")));
		// The server keeps each request it receives in received.jsonl, so this proves that the
		// purchase was also posted to it.
		assertTrue(host.readData("received.jsonl").contains("/jsg/charge/purchase"));
	}
}
