/*
 * Robolectric tests for NonmemberActivity: starting a new game, choosing between a new game and a
 * restore when this terminal has recovery data, and restore success, failure, retry and absence.
 * accountOnServer writes accounts.json to put an account under this terminal's key. LogoService is
 * run first, as the logo screen would run it, so ConfirmResult holds the fetched result before the
 * top screen opens. Each test then checks the dialogs, the saved start data and the game WebView's
 * first URL.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.service.LogoService;
import com.renralia.joshige.anidol.util.ConfirmResult;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The non-member top: new game and restore, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NonmemberTest {

	private AppHost host;
	/**
	 * The key this device sends; the accounts in accounts.json are tied to it.
	 */
	private String terminalKey;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		terminalKey = new JsgCommonHelper(RuntimeEnvironment.getApplication()).getTerminalKey();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** The server already holds an account made from this terminal: its recovery data. */
	private void accountOnServer(String snsId) throws Exception {
		// Writes accounts.json as a single entry that maps snsId to this terminal's key and a
		// start time.
		host.writeData("accounts.json", "{\"" + snsId + "\":{\"terminal_key\":\"" + terminalKey + "\",\"start_time\":\"20260101000000\"}}");
	}

	/** What the logo screen does at launch: fetch this terminal's recovery data. */
	private void logoFetchesRecoveryData() {
		// An array so the anonymous delegate can set it. until polls it because the service
		// completes later.
		final boolean[] done = {false};
		new LogoService().execute(new ActivityServiceDelegate<Void>() {
			@Override
			public void onCompleted(Void result) {
				done[0] = true;
			}
		});
		assertTrue(host.until(() -> done[0], 10000));
	}

	private NonmemberActivity top() {
		// Starts a fresh top screen on each call.
		return (NonmemberActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), NonmemberActivity.class));
	}

	private boolean gameAt(String url) {
		// Both conditions must hold: the game screen is on top, and some WebView was asked to load
		// url.
		return host.top() instanceof WebviewActivity && WebViewRecorder.urls.contains(url);
	}

	@Test
	public void playMakesAnAccountAndOpensTheGameAtItsStartUrl() throws Exception {
		host.startServer();
		NonmemberActivity screen = top();
		// Tapped twice in a row; the account count below shows the second tap made nothing more.
		screen.findViewById(R.id.game_start_images).performClick();
		screen.findViewById(R.id.game_start_images).performClick();

		// The game opens at the start URL with app_id=anidol appended, while the saved start URL
		// has no query.
		assertTrue(host.until(() -> gameAt("http://localhost:18080/site/top?app_id=anidol"), 10000));
		assertTrue(host.log.contains("dialog:  / " + screen.getString(R.string.starting_game)));
		assertEquals("http://localhost:18080/site/top", Preference.getStartUrl());
		JsgCommonHelper stored = new JsgCommonHelper(screen);
		Preference.loadAppStartData(stored);
		assertTrue(host.readData("accounts.json").contains("\"" + stored.getAppSnsId() + "\""));
		// Counts the occurrences of terminal_key. split gives one piece more than there are
		// matches, so 1 means a single account.
		assertEquals("the second tap made no second account", 1, host.readData("accounts.json").split("terminal_key").length - 1);
	}

	@Test
	public void recoveryDataAsksNewGameOrRestoreFirst() throws Exception {
		accountOnServer("S-old");
		host.startServer();
		logoFetchesRecoveryData();
		NonmemberActivity screen = top();
		screen.findViewById(R.id.app_logo).performClick();
		// With recovery data, a tap on the logo first shows a dialog whose message ends with the
		// old id and a closing parenthesis.
		assertTrue(host.until(() -> host.dialog() != null, 10000));
		assertEquals(screen.getString(R.string.new_game_message) + "S-old)", host.dialogMessage());

		// Positive on the first dialog leads to a second confirm, and positive again starts the
		// game with a new account.
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.continue_message), host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> gameAt("http://localhost:18080/site/top?app_id=anidol"), 10000));
		JsgCommonHelper stored = new JsgCommonHelper(screen);
		Preference.loadAppStartData(stored);
		assertFalse("a new account", stored.getAppSnsId().equals("S-old"));
	}

	@Test
	public void serverDownShowsTheConnectionErrorAndUnlocksTheButtons() throws Exception {
		// The server is never started here, so the request fails.
		NonmemberActivity screen = top();
		screen.findViewById(R.id.nonmember_top).performClick();
		assertTrue(host.until(() -> host.dialog() != null
				&& screen.getString(R.string.connection_error_message).equals(host.dialogMessage()), 10000));
		// isDisplayLock is static; false means the screen takes taps again.
		assertFalse(NonmemberActivity.isDisplayLock);
		assertTrue(host.top() == screen);
	}

	@Test
	public void restoreBringsBackTheAccountAndOpensTheGame() throws Exception {
		accountOnServer("S-old");
		host.startServer();
		logoFetchesRecoveryData();
		// The logo fetch leaves RECOVERY, and with it the restore button is enabled.
		assertEquals(ConfirmResult.RECOVERY, ConfirmResult.getResult());
		NonmemberActivity screen = top();
		assertTrue(screen.findViewById(R.id.restore_data).isEnabled());
		screen.findViewById(R.id.restore_data).performClick();
		// Restore asks for confirmation first. Positive starts it, and the host logs the
		// restoring_data progress dialog.
		assertEquals(screen.getString(R.string.recovery_check_message), host.dialogMessage());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> screen.getString(R.string.data_has_been_restored_message).equals(host.dialogMessage()), 10000));
		assertTrue(host.log.contains("dialog:  / " + screen.getString(R.string.restoring_data)));
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> gameAt("http://localhost:18080/site/top?app_id=anidol"), 10000));
		JsgCommonHelper stored = new JsgCommonHelper(screen);
		Preference.loadAppStartData(stored);
		// After the restore, the stored id is the server's old one.
		assertEquals("S-old", stored.getAppSnsId());
	}

	@Test
	public void aFailingRestoreOffersARetry() throws Exception {
		accountOnServer("S-old");
		host.startServer();
		logoFetchesRecoveryData();
		// The server is stopped after the fetch, so the screen still sees recovery data but the
		// restore request fails.
		host.stopServer();
		NonmemberActivity screen = top();
		screen.findViewById(R.id.restore_data).performClick();
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> screen.getString(R.string.recovery_error_message).equals(host.dialogMessage()), 10000));

		host.startServer();
		// Positive on the error dialog retries the restore, now with the server back.
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.until(() -> screen.getString(R.string.data_has_been_restored_message).equals(host.dialogMessage()), 10000));
	}

	@Test
	public void withoutRecoveryDataRestoreSaysThereIsNoneAndIsDisabled() throws Exception {
		host.startServer();
		logoFetchesRecoveryData();
		// With no account for this terminal the result is NODATA, and the restore button starts
		// disabled.
		assertEquals(ConfirmResult.NODATA, ConfirmResult.getResult());
		NonmemberActivity screen = top();
		assertFalse("status 0 with confirm status 1", screen.findViewById(R.id.restore_data).isEnabled());

		// Clearing the recovery preferences makes getResult answer ERROR. With that result, a tap
		// on restore shows nodata_message and leaves the screen unlocked.
		Preference.clearPreferences(screen.getString(R.string.preference_name_recovery));
		assertEquals(ConfirmResult.ERROR, ConfirmResult.getResult());
		NonmemberActivity unknown = top();
		unknown.findViewById(R.id.restore_data).performClick();
		assertEquals(screen.getString(R.string.nodata_message), host.dialogMessage());
		assertFalse(NonmemberActivity.isDisplayLock);
	}
}
