/*
 * Voice player, kept as one shared non-looping instance, that pauses when the screen turns off and
 * plays voices by name. startRandomPlay loads a remote JSON index in the background, picks a
 * random path listed under the key and builds a forced-download loader for it. It then starts
 * playback by that loader's file name, and getLoader returns the stored loader for that name.
 * stopPlay drops the loader.
 */
package com.renralia.joshige.anidol.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.download.ForcedDownloadResourceLoader;
import com.renralia.joshige.anidol.download.ResourceLoader;
import com.renralia.joshige.anidol.download.VoiceLoader;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.JsgCommonHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePlayer extends SoundPlayer {

	private static VoicePlayer instance = new VoicePlayer();
	private List<String> hasResourceList;
	private SoundStatus soundStatus;
	/**
	 * Set by startRandomPlay(); getLoader() returns it for its own file name until stopPlay()
	 * clears it.
	 */
	private ResourceLoader loader;

	private VoicePlayer() {
		soundStatus = new SoundStatus() {

			@Override
			public void onDisable() {
				instance.pause();
			}
		};

		if (null == hasResourceList) {
			AssetManager assetManger = App.getInstance().getAssets();
			try {
				hasResourceList = Arrays.asList(assetManger.list("voice"));
			} catch (IOException e) {

			}
		}
	}

	public static VoicePlayer getInstance() {
		return instance;
	}

	@Override
	protected ResourceLoader getLoader(String mResourceName) throws Exception {
		// A pending random-play loader is used for its own file name only.
		return loader == null || !loader.getFileName().equals(mResourceName) ? new VoiceLoader(mResourceName) : loader;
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
			player.setLooping(false);
		}
	}
	
	public void startRandomPlay(final String key) {
		LoadFileTask task = new LoadFileTask(){

			@Override
			protected void onPostExecute(String result) {
				try {
					// Bad JSON or a missing key throws; the exception is printed and nothing is
					// played.
					JSONObject jsonNode = new JSONObject(result);
					JSONArray jsonArray = jsonNode.getJSONArray(key);
					
					Random generator = new Random();
					// An empty array makes nextInt throw, and the catch below means nothing plays.
					int i = generator.nextInt(jsonArray.length());
					
					// The "?t=" timestamp gives each request a different query string.
					String url = App.getEnvironmentHelper().getSiteUrl() + jsonArray.get(i).toString() + "?t=" + new JsgCommonHelper(App.getInstance()).getTimeStamp();
					loader = new ForcedDownloadResourceLoader(url, "voice");
					// startPlay passes this name to getLoader, which returns the loader built just
					// above.
					startPlay(loader.getFileName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		};
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		String jsonFile = App.getEnvironmentHelper().getSiteUrl() + App.getInstance().getString(R.string.voice_json_path) + "?t=" + helper.getTimeStamp();
		TaskExecutor.execute(task, jsonFile);
	}
	
	@Override
	public void stopPlay() {
		super.stopPlay();
		// SoundPlayer's play task calls stopPlay before starting, so this field is cleared once a
		// random voice begins; the task keeps its own reference.
		loader = null;
	}
}
