/*
 * Checks the game WebView screen on its own by starting WebviewActivity straight against AppHost's
 * local server. Data files written with host.writeData before startServer shape what the server
 * returns, such as popup ids and service status. received.jsonl records the requests the app made.
 * Tests drive the WebViewClient callbacks, footer buttons, options menu, back key and a battery
 * broadcast by hand. Loaded URLs are checked through WebViewRecorder and dialogs through host.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The game screen: start URL, service check, app-start report, footer, header, menu, errors. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private static final String TOP = "http://localhost:18080/site/top";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Saved before each start, so the first page is TOP + "?app_id=anidol".
		Preference.saveCallbackUrl(TOP);
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	private WebviewActivity game() {
		// step lets the first load and its queued work run. Tests that need the server call
		// startServer before this.
		WebviewActivity game = (WebviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		host.step();
		return game;
	}

	private WebViewClient client(WebviewActivity game) {
		return shadowOf((WebView) game.findViewById(R.id.webView)).getWebViewClient();
	}

	private String lastUrl() {
		// Unlike ChargeTest, this includes javascript: entries, and it throws when nothing has
		// been loaded yet.
		return WebViewRecorder.urls.get(WebViewRecorder.urls.size() - 1);
	}

	@Test
	public void opensTheStartUrlWithCookiesAndUserAgentThenReportsTheStartAndShowsBanners() throws Exception {
		// Data files are written before startServer, so the server answers with them from the
		// first request.
		host.writeData("popups.json", "{\"popup_ids\":\"12,34\"}");
		host.startServer();
		// A cookie saved before the start is set on the start URL, as the CookieManager check
		// below shows.
		Preference.saveCookie("sid=abc");
		WebviewActivity game = game();

		assertEquals(TOP + "?app_id=anidol", WebViewRecorder.urls.get(0));
		assertTrue(CookieManager.getInstance().getCookie(TOP + "?app_id=anidol").contains("sid=abc"));
		assertTrue(((WebView) game.findViewById(R.id.webView)).getSettings().getUserAgentString().endsWith(" JsgApp/anidol/1.3.0"));
		assertTrue(host.until(() -> host.top() instanceof PopupbannerActivity, 10000));
		assertEquals("12,34", Preference.getPopupIds());
		assertTrue(host.readData("received.jsonl").contains("\"path\":\"/jsg/app/start\""));
		assertTrue("the push token is registered once", host.until(() -> host.readData("received.jsonl").contains("/jsg/device/token"), 5000));
		// After the token is sent, isRegisterToken is false for that same token, so it is reported
		// only once.
		assertFalse(Preference.isRegisterToken(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken()));
		assertTrue(WebViewRecorder.urls.contains("javascript:if (typeof NativeApi != \"undefined\") "
				+ "{ if (typeof NativeApi.enterForeground == \"function\") { NativeApi.enterForeground();}}"));

		// Each later page start is reported as /jsg/page/start.
		client(game).onPageStarted((WebView) game.findViewById(R.id.webView), TOP + "/mypage", null);
		assertTrue(host.until(() -> host.readData("received.jsonl").contains("\"path\":\"/jsg/page/start\""), 5000));
	}

	@Test
	public void maintenanceShowsItsDialogAndThePageWorkWaits() throws Exception {
		host.writeData("service.json", "{\"status\":\"1\",\"message\":\"Maintenance until 15:00\"}");
		host.startServer();
		game();
		assertTrue(host.until(() -> "Maintenance until 15:00".equals(host.dialogMessage()), 10000));
		// A condition that never holds just runs the host for about a second, giving a start
		// report time to appear before the check that none did.
		host.until(() -> false, 1000);
		assertFalse(host.readData("received.jsonl").contains("/jsg/app/start"));
	}

	@Test
	public void footerComesFromTheAssetsAndFollowsTheLoading() throws Exception {
		host.startServer();
		WebviewActivity game = game();
		WebView web = game.findViewById(R.id.webView);
		Button home = game.findViewById(R.id.Button1);
		Button member = game.findViewById(R.id.Button2);
		assertTrue(member.isEnabled());
		assertTrue("the background from the assets", host.until(() -> game.findViewById(R.id.footerBarLayout).getBackground() != null, 5000));
		member.performClick();
		assertEquals(TOP.replace("/top", "/member"), lastUrl());
		home.performClick();
		assertEquals(TOP + "?app_id=anidol", lastUrl());

		// Disabling the footer, then finishing a site page, shows that a page load turns the
		// back-to-top button on again.
		game.nonActiveButton(false);
		assertFalse(home.isEnabled());
		assertFalse(member.isEnabled());
		client(game).onPageFinished(web, TOP + "/story");
		assertTrue("back-to-top comes back when a page has loaded", home.isEnabled());

		// a control-server page: the JSG footer slides in, its other buttons disabled
		client(game).onPageFinished(web, "http://localhost:18080/jsg/maintenance");
		assertEquals(game.getString(R.string.visible_footer_tag), game.findViewById(R.id.footerBarLayout).getTag());
		assertFalse(((Button) game.findViewById(R.id.Button2)).isEnabled());
	}

	@Test
	public void headerShowsBatteryAndTime() throws Exception {
		host.startServer();
		WebviewActivity game = game();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		// The broadcast is sticky, so the header's battery receiver gets it: level 90 of scale 100
		// while charging is expected to give icon_battery_03 and an enabled charge icon.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		host.step();
		assertEquals(R.drawable.icon_battery_03, shadowOf(((android.widget.ImageView) game.findViewById(R.id.iconBattery)).getDrawable()).getCreatedFromResId());
		assertTrue(game.findViewById(R.id.iconBatteryCharge).isEnabled());
		assertTrue(((TextView) game.findViewById(R.id.timeText)).getText().toString().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void menuBackAndConnectionErrors() throws Exception {
		host.startServer();
		WebviewActivity game = game();
		WebView web = game.findViewById(R.id.webView);
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		// Item 0 reloads the WebView; item 1, further down, finishes the screen.
		game.onOptionsItemSelected(menu.getItem(0));
		assertEquals(1, shadowOf(web).getReloadInvocations());

		game.onBackPressed();
		host.step();
		assertEquals(game.getString(R.string.app_exit_message), host.dialogMessage());
		// The negative button keeps the app open, so the screen can still be driven.
		host.press(AlertDialog.BUTTON_NEGATIVE);

		// A connection error opens a dialog whose positive button reloads, which brings the reload
		// count to 2.
		client(game).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", TOP);
		host.step();
		AlertDialog error = host.dialog();
		assertNotNull(error);
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(web).getReloadInvocations());

		game.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(game.isFinishing());
	}
}
