/*
 * Sound-effect player, kept as one shared instance, that plays each effect once and lists the
 * bundled "se" assets. A finished effect, or a screen-off event, stops the MediaPlayer and
 * releases it.
 */
package com.renralia.joshige.anidol.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.download.ResourceLoader;
import com.renralia.joshige.anidol.download.SeLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SePlayer extends SoundPlayer {

	private static SePlayer instance = new SePlayer();
	private List<String> hasResourceList;
	private SoundStatus soundStatus;

	private SePlayer() {
		soundStatus = new SoundStatus() {

			@Override
			public void onDisable() {
				// Stopping releases the MediaPlayer and clears resourceName, so the next effect
				// builds a fresh player.
				instance.stopPlay();
			}
		};

		if (null == hasResourceList) {
			AssetManager assetManger = App.getInstance().getAssets();
			try {
				hasResourceList = Arrays.asList(assetManger.list("se"));
			} catch (IOException e) {

			}
		}
	}

	public static SePlayer getInstance() {
		return instance;
	}

	@Override
	protected ResourceLoader getLoader(String mResourceName) throws Exception {
		return new SeLoader(mResourceName);
	}

	@Override
	public List<String> getHasResourceList() {
		return hasResourceList;
	}

	@Override
	protected SoundStatus getSoundStatus() {
		return soundStatus;
	}

	@Override
	protected void setLooping() {
		if (null != player) {
			// Without looping, the completion listener in SoundPlayer calls stopPlay once the
			// effect ends.
			player.setLooping(false);
		}
	}
}
