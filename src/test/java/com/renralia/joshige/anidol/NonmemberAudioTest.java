/*
 * A Robolectric test of NonmemberActivity's audio, which treats a looping player as the title BGM
 * and a non-looping one as the voice. A create listener collects every MediaPlayer, so playing()
 * can find the started one by its looping flag. After pausing and resuming with the app, the test
 * stops the server and opens the screen again to show the files play from cache.
 */
package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

/** The non-member top's random voice and title BGM: downloaded, cached, paused and resumed. */
@RunWith(RobolectricTestRunner.class)
public class NonmemberAudioTest {

	private AppHost host;
	/**
	 * Filled by the create listener, and cleared before the second screen so that old players
	 * cannot satisfy its check.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost().startServer();
		// Registered before any screen starts, so no player is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	/** The player now playing, looping (BGM) or not (voice). */
	private ShadowMediaPlayer playing(boolean looping) {
		for (MediaPlayer p : players) {
			// Returns the first started player with the requested loop flag, or null if there is
			// none.
			if (shadowOf(p).getState() == State.STARTED && p.isLooping() == looping) return shadowOf(p);
		}
		return null;
	}

	@Test
	public void aRandomVoiceAndTheTitleBgmPlayAndPauseWhenTheAppLeaves() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), NonmemberActivity.class));
		assertTrue("the BGM 1.5 s after the screen opened, and a voice", host.until(() -> playing(true) != null
				&& players.stream().anyMatch(p -> !p.isLooping()), 10000));
		ShadowMediaPlayer bgm = playing(true);
		// END is accepted as well, because a short voice may already have finished.
		assertTrue("the voice of the server's list plays", players.stream().anyMatch(p -> !p.isLooping()
				&& (shadowOf(p).getState() == State.STARTED || shadowOf(p).getState() == State.END)));
		// The BGM plays at a left volume of 0.4.
		assertEquals(0.4f, bgm.getLeftVolume(), 0.001f);

		// Leaving the app pauses the BGM, and coming back starts it again.
		host.leave();
		assertEquals(State.PAUSED, bgm.getState());
		host.comeBack();
		assertEquals(State.STARTED, bgm.getState());

		// the files stay cached: with the server gone the next top screen still plays them
		host.top().finish();
		host.step();
		host.stopServer();
		players.clear();
		host.start(new Intent(RuntimeEnvironment.getApplication(), NonmemberActivity.class));
		assertTrue(host.until(() -> playing(true) != null, 10000));
	}
}
