/*
 * Robolectric tests that hand link URLs to the game WebView's client and check the intents the app
 * sends out, plus the image-save dialogs and the opening movie. Each test starts the local server,
 * saves the callback URL, opens WebviewActivity and steps once. After that, opens() drives one URL
 * and takes the newest captured intent.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.renralia.joshige.anidol.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's links (link_key URLs) and mailto: links. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	private AppHost host;
	private WebviewActivity game;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		// Saved before the activity starts, so the game page it loads comes from the local server
		// on port 18080.
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		game = (WebviewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class));
		host.step();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	private Intent opens(String url) {
		WebView web = game.findViewById(R.id.webView);
		// True means the client handled the URL itself instead of letting the WebView load it.
		// step() then runs the work it posted.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		host.step();
		// Removes the newest intent from host.outside, so each call sees only what its own URL
		// started. Returns null when nothing went out.
		return host.outside.isEmpty() ? null : host.outside.remove(host.outside.size() - 1);
	}

	@Test
	public void linksOpenAppsStoresSchemesPagesAndMail() {
		assertEquals("market://details?id=com.example.other", opens("anidol://link?app=com.example.other").getDataString());
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		// Once the package is installed, the same link names its LogoActivity as an explicit
		// component.
		assertEquals("com.example.other.LogoActivity", opens("anidol://link?app=com.example.other").getComponent().getClassName());

		// The scheme= value is URL-decoded and opened as it stands.
		assertEquals("otherapp://open", opens("anidol://link?scheme=otherapp%3A%2F%2Fopen").getDataString());
		Intent web = opens("anidol://link?web=http%3A%2F%2Fexample.com%2Fnews");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.com/news", web.getDataString());

		// mailto: is handled without the anidol scheme. Its subject and body query parts become
		// EXTRA_SUBJECT and EXTRA_TEXT.
		Intent mail = opens("mailto:support@example.com?subject=Hello&body=Text");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.getDataString().contains("support@example.com"));
	}

	@Test
	public void aSavedImageSaysSavedOrFailed() {
		// The first image exists on the server and the second does not, so the two dialogs differ.
		// until polls for up to 10000 because the save finishes later.
		opens("anidol://link?image=http%3A%2F%2Flocalhost%3A18080%2Fsite%2Ffooter%2Fbutton_home.png");
		assertTrue(host.until(() -> game.getString(R.string.image_saved_message).equals(host.dialogMessage()), 10000));
		// Dismissed so that dialogMessage reads the failure dialog that follows, not this one.
		host.dialog().dismiss();
		opens("anidol://link?image=http%3A%2F%2Flocalhost%3A18080%2Fsite%2Fnone.png");
		assertTrue(host.until(() -> game.getString(R.string.image_failed_message).equals(host.dialogMessage()), 10000));
	}

	@Test
	public void aMovieLinkPlaysTheOpeningMovie() {
		opens("anidol://link?movie=1");
		// The movie screen is on top right after the step, and the game returns to the top when
		// the movie ends.
		assertTrue(host.top() instanceof MoviePlayerActivity);
		assertTrue(host.until(() -> host.top() == game, 10000));
	}
}
