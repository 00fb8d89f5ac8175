/*
 * Background music player, kept as one shared instance, that loops its track and pauses when the
 * screen turns off. Its list of bundled "bgm" assets is handed to the loader, which uses it to
 * decide where the track comes from. isPlaying compares the name after the last slash of a path
 * with the track that is playing.
 */
package com.renralia.joshige.anidol.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.download.BgmLoader;
import com.renralia.joshige.anidol.download.ResourceLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class BgmPlayer extends SoundPlayer {

	/**
	 * Created eagerly when the class loads, so App.getInstance() must already be available at that
	 * point.
	 */
	private static BgmPlayer instance = new BgmPlayer();
	private List<String> hasResourceList;
	private SoundStatus soundStatus;

	private BgmPlayer() {
		soundStatus = new SoundStatus() {

			@Override
			public void onDisable() {
				// Pausing clears playingResourceName, so a later resume() rewinds and restarts
				// this same track.
				instance.pause();
			}
		};

		if (null == hasResourceList) {
			AssetManager assetManger = App.getInstance().getAssets();
			try {
				// If listing the assets fails, the list stays null and getHasResourceList returns
				// null.
				hasResourceList = Arrays.asList(assetManger.list("bgm"));
			} catch (IOException e) {

			}
		}
	}

	public static BgmPlayer getInstance() {
		return instance;
	}

	@Override
	protected ResourceLoader getLoader(String mResourceName) throws Exception {
		return new BgmLoader(mResourceName);
	}

	@Override
	public List<String> getHasResourceList() {
		return hasResourceList;
	}

	@Override
	protected void setLooping() {
		if(null != player){
			player.setLooping(true);			
		}
	}

	@Override
	protected SoundStatus getSoundStatus(){
		return soundStatus;
	}

	public boolean isPlaying(String res) {

		String resourceName = "";
		// For example, "bgm/title" gives "title", which is compared with the track that was
		// actually started.
		int position = res.lastIndexOf("/");
		if (-1 != position) {
			resourceName = res.substring(position + 1);
		}

		return this.playingResourceName.equals(resourceName);
	}
}
