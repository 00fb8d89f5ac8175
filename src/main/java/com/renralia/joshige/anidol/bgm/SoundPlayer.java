/*
 * Base class for the sound players. startPlay gets a loader from the subclass, and play records
 * the requested name. When shouldPlay allows it, play runs a background task that works out
 * whether the file is downloaded, bundled or remote. On the main thread it then stops the current
 * sound, builds a MediaPlayer from the right source and starts it. resourceName is the requested
 * track and playingResourceName the one actually started. fadeOutStop hands this player to
 * VolumeController, which lowers the volume step by step until it calls stopPlay.
 */
package com.renralia.joshige.anidol.bgm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.download.DownloadResourceStatus;
import com.renralia.joshige.anidol.download.ResourceLoader;
import com.renralia.joshige.anidol.task.TaskExecutor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * サウンド再生の基底クラス
 *
 */
public abstract class SoundPlayer {
	/**
	 * Bound to the looper of the thread that constructs the player; the fade-out steps run there.
	 */
	private Handler mHandler = new Handler();

	protected String playingResourceName = "";

	private String resourceName = "";
	/**
	 * volume is the stored level applied at each start; nowVolume is the last level sent to the
	 * MediaPlayer, and fade-outs begin from it.
	 */
	protected float volume = 1.0f;
	protected float nowVolume = 1.0f;
	protected MediaPlayer player = null;
	protected VolumeController volumeController = new VolumeController();

	public String getSoundResource() {
		return this.resourceName;
	}

	public float getVolume() {
		return this.volume;
	}

	public void setVolume(float volume) {
		// Values outside 0 to 1, or calls made while no player exists, are ignored and leave
		// nowVolume unchanged.
		if (null != player && !(volume > 1.0f) && !(volume < 0.0f)) {
			player.setVolume(volume, volume);
			this.nowVolume = volume;
		}
	}

	protected abstract ResourceLoader getLoader(String mResourceName) throws Exception;

	protected abstract List<String> getHasResourceList();

	/**
	 * サウンドの再生
	 *
	 * @param resourceName 再生するサウンドのリソース名
	 */
	public void startPlay(String resourceName) {
		try {
			play(getLoader(resourceName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void play(ResourceLoader resourceLoader) {
		if (!resourceLoader.getFileName().equals("")) {
			// A new request cancels any running fade; if the same track is still requested, the
			// fade's next step rewinds it and restores the volume.
			volumeController.setNeedsFadeOut(false);

			this.resourceName = resourceLoader.getFileName();
			if (shouldPlay()) {
				TaskExecutor.execute(getSoundPlayTask(), resourceLoader);
			} else if (!this.resourceName.equals(this.playingResourceName)) {
				stopPlay();
			}
		}
	}

	public void resume() {
		// A released player is rebuilt through startPlay; an existing one restarts from 0.
		if (shouldPlay()) {
			if (null == player) {
				startPlay(getSoundResource());
			} else {
				player.seekTo(0);
				player.start();
				this.playingResourceName = getSoundResource();
			}
		}
	}

	public void pause() {
		// Clearing this lets shouldPlay accept the same track again.
		playingResourceName = "";

		if (null != player) {
			player.pause();
		}
	}

	public void stopPlay() {
		playingResourceName = "";
		resourceName = "";

		if (null != player) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void seekTo(int millisecond) {
		if (null != player) {
			player.seekTo(millisecond);
		}
	}

	protected abstract void setLooping();

	private AsyncTask<ResourceLoader, Integer, DownloadResourceStatus> getSoundPlayTask() {
		return new AsyncTask<ResourceLoader, Integer, DownloadResourceStatus>() {

			ResourceLoader loader;

			protected DownloadResourceStatus doInBackground(ResourceLoader... params) {
				DownloadResourceStatus status = null;
				loader = params[0];

				try {
					// Runs off the main thread; a failure leaves status null, and onPostExecute
					// then does nothing.
					status = loader.getDownloadResourceStatus(getHasResourceList());

				} catch (Exception e) {
					Log.d("Test", e.toString());
				}

				return status;
			}

			@Override
			protected void onPostExecute(DownloadResourceStatus status) {
				if (null == status || status == DownloadResourceStatus.NOT_FOUND) {
					return;
				}

				FileInputStream fis = null;
				AssetFileDescriptor afd = null;

				try {
					// Checked again because the activity or the request may have changed while the
					// status was loading.
					if (!shouldPlay()) {// falseの場合、ここでリターンする
						return;
					}
					// stopPlay also clears resourceName, which is why the next line sets it again.
					stopPlay(); // 他のサウンドが鳴っていたら止める

					resourceName = loader.getFileName();
					player = new MediaPlayer();
					if (status.equals(DownloadResourceStatus.DOWNLOADED)) {
						fis = new FileInputStream(new File(loader.getSavePath()));
						FileDescriptor fd = fis.getFD();
						player.setDataSource(fd);
					} else if (status.equals(DownloadResourceStatus.EMBEDDED)) {
						afd = App.getInstance().getAssets()
								.openFd(loader.getResourceType() + "/" + loader.getFileName() + ".m4a");
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} else if (status.equals(DownloadResourceStatus.NONE)) {
						player.setDataSource(loader.getDownloadPath());
					}

					setLooping();
					// Applies the stored volume now that the player exists.
					setVolume(volume);
					player.prepare();
					player.start();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (null != mp) {
								// Checks the field player rather than mp, so looping tracks are
								// never stopped here.
								if (!player.isLooping()) {
									stopPlay();
								}
							}
						}
					});

					// Set only after start succeeds; if anything above throws, it stays empty.
					playingResourceName = loader.getFileName();
				} catch (Exception e) {
					Log.d("Test", e.toString());
				} finally {
					try {
						if (null != afd) {
							afd.close();
						}
						if (null != fis) {
							fis.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	public void fadeOutStop() {
		volumeController.setNeedsFadeOut(true);
		// The fade starts from the level in use, and its first step runs after 25 ms.
		volumeController.setFVolume(nowVolume);
		Runnable fadeOutTask = volumeController.getFadeOutTask(this, mHandler);
		mHandler.postDelayed(fadeOutTask, 25);
	}

	protected abstract SoundStatus getSoundStatus();

	private boolean shouldPlay(){
		// True only for a non-empty request, a playable activity state, and a name that differs
		// from the track playing.
		return (!resourceName.equals("") && getSoundStatus().isPlayable() && !resourceName.equals(playingResourceName));
	}

	public void rewriteVolume(float volume) {
		if(0 <= volume && 1 >= volume){
			// Only stores the value, which takes effect at the next start or when an interrupted
			// fade restores the volume.
			this.volume = volume;
		}
	}
}
