/*
 * Runs the app from launch through host.launch and checks the screens in order through host.log.
 * The order runs from logo to attention screen and permission request, then to the opening movie
 * and nonmember top on a first start. With a stored callback URL it goes instead to popup banners
 * or the game. version.json from the local server sets AttentionActivity.latestAppVersionCode, and
 * the tap on the attention screen compares against it to decide on an update dialog.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch: logo, attention screen and its version check, then the first or a later start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	private AttentionActivity attention(String version) throws Exception {
		// The version file is written before the server starts so the attention screen's check
		// reads it. serverDownTurnsThePromptOff starts no server at all.
		host.writeData("version.json", version);
		host.startServer();
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof AttentionActivity, 20000));
		// The code is waited for until it is no longer -1, so the tap is made only after the check
		// has answered.
		assertTrue(host.until(() -> AttentionActivity.latestAppVersionCode != -1, 10000));
		return (AttentionActivity) host.top();
	}

	@Test
	public void firstStartPlaysTheOpeningMovieThenTheNonmemberTop() throws Exception {
		// With version 7 there is no update dialog, while 9 in the tests below brings one up.
		attention("{\"version\":7,\"update_type\":1}");
		assertEquals(7, AttentionActivity.latestAppVersionCode);

		host.tap();
		assertNull("same version: no update dialog", host.dialog());
		assertTrue(host.until(() -> host.top() instanceof NonmemberActivity, 20000));
		// The log fixes the order: the logo finishes only after the attention screen appears, and
		// permissions are asked for before the movie starts.
		assertEquals("[screen: LogoActivity, screen: AttentionActivity, finished: LogoActivity, "
				+ "permissions asked: android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE, "
				+ "screen: MoviePlayerActivity, finished: AttentionActivity, "
				+ "movie ended: android.resource://com.renralia.joshige.anidol/" + R.raw.opmv + ", "
				+ "screen: NonmemberActivity, finished: MoviePlayerActivity]", host.log.toString());

		// and on to a new game from there
		host.top().findViewById(R.id.game_start_images).performClick();
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 10000));
		assertEquals("http://localhost:18080/site/top?app_id=anidol", WebViewRecorder.urls.get(0));
	}

	@Test
	public void refusedPermissionsLeadToTheAppSettingsAndGrantedOnesAreNotAskedFor() throws Exception {
		// With this false, the host refuses the permission request.
		host.allowPermissions = false;
		AttentionActivity refused = attention("{\"version\":7,\"update_type\":1}");
		assertTrue(host.log.contains("permissions asked: android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE"));
		assertEquals("本アプリをプレイするには、権限許可が必要です。", host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		// host.outside collects intents aimed at other apps, here the app-details settings page.
		Intent settings = host.outside.get(0);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.renralia.joshige.anidol", settings.getDataString());

		// granted in the settings: the next start asks nothing, shows no dialog and goes on
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.launch();
		assertTrue(host.until(() -> host.top() instanceof AttentionActivity && host.top() != refused, 20000));
		// Runs the host for half a second so any late permission request or dialog would show.
		host.until(() -> false, 500);
		// The single request counted is the one from the first launch.
		assertEquals(1, host.log.stream().filter(line -> line.startsWith("permissions asked")).count());
		assertNull(host.dialog());
		host.tap();
		assertTrue(host.until(() -> host.top() instanceof MoviePlayerActivity, 10000));
	}

	@Test
	public void newerVersionForcedUpdateOffersTheStoreOnly() throws Exception {
		AttentionActivity screen = attention("{\"version\":9,\"update_type\":1}");
		host.tap();
		AlertDialog forced = host.dialog();
		assertNotNull(forced);
		// update_type 1 shows no later button.
		assertFalse("forced: no later button", forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.renralia.joshige.anidol", host.outside.get(0).getDataString());
		// Waits three seconds to show that the start does not continue behind the dialog.
		host.until(() -> false, 3000);
		assertTrue("the start goes no further", host.top() == screen);
	}

	@Test
	public void newerVersionLaterUpdateGoesOn() throws Exception {
		attention("{\"version\":9,\"update_type\":5}");
		host.tap();
		// update_type 5 offers a later button, and pressing it lets the start go on.
		host.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.until(() -> host.top() instanceof NonmemberActivity, 20000));
	}

	@Test
	public void serverDownTurnsThePromptOff() throws Exception {
		// With no server, the check ends with 0 and the tap shows no update dialog.
		host.launch();
		assertTrue(host.until(() -> AttentionActivity.latestAppVersionCode == 0, 20000));
		host.tap();
		assertNull(host.dialog());
		assertTrue(host.until(() -> host.top() instanceof MoviePlayerActivity, 10000));
	}

	@Test
	public void laterStartsShowPopupBannersWhenIdsAreStoredElseTheGame() throws Exception {
		// A stored callback URL makes this a later start. Stored popup ids send it to the banners,
		// which are told they came from the attention screen.
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		Preference.savePopupIds("12,34");
		attention("{\"version\":7,\"update_type\":1}");
		host.tap();
		assertTrue(host.until(() -> host.top() instanceof PopupbannerActivity, 10000));
		assertEquals("attention", host.top().getIntent().getStringExtra("activity_name"));

	}

	@Test
	public void laterStartsWithoutPopupIdsOpenTheGameAtTheStoredStartUrl() throws Exception {
		// Without popup ids the later start opens the game at the stored URL plus
		// "?app_id=anidol".
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		attention("{\"version\":7,\"update_type\":1}");
		host.tap();
		assertTrue(host.until(() -> host.top() instanceof WebviewActivity, 10000));
		assertEquals("http://localhost:18080/site/top?app_id=anidol", WebViewRecorder.urls.get(0));
	}
}
