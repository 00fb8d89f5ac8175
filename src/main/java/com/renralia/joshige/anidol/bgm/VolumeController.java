/*
 * Runs fade-outs for a SoundPlayer. The Runnable from getFadeOutTask lowers the volume by 0.01
 * every 25 ms on the given Handler and stops the player once the level reaches 0. needsFadeOutTask
 * acts as the cancel flag: play sets it false, and the next step then rewinds the same track and
 * restores its volume. setFVolume must be called before the task runs so that the fade starts from
 * the current level.
 */
package com.renralia.joshige.anidol.bgm;

import android.os.Handler;
import android.util.Log;

public class VolumeController {
	/**
	 * Starting from 1.0, this takes about 100 steps of 25 ms, roughly 2.5 seconds.
	 */
	private final float FLOAT_VOLUME_CHANGE = 0.01f;
	private static final int FLOAT_VOLUME_MIN = 0;
	private static final int FLOAT_VOLUME_MAX = 1;

	// フェードアウト処理のスレッドを停止するためのフラグ
	private boolean needsFadeOutTask = false;

	private float fVolume;
	private SoundPlayer player;

	/**
	 * 音量を少しずつ下げるフェードアウト用のタスクを返す
	 */
	public Runnable getFadeOutTask(SoundPlayer soundPlayer, final Handler handler) {
		player = soundPlayer;

		final String resName = player.getSoundResource();
		Runnable task = new Runnable() {
			public void run() {
				try {
					if (null == player) {
						handler.removeCallbacks(this);
						return;
					}

					if (!needsFadeOutTask) {
						handler.removeCallbacks(this);

						// フェードアウトが中断された場合、フェードアウト時と同じ音楽のときだけ、先頭に戻して音量を元に戻す
						if (resName.equals(player.getSoundResource())) {
							player.seekTo(0);
							player.setVolume(player.getVolume());
						}
						return;
					}

					// ボリューム値を変化させる
					updateVolume(-FLOAT_VOLUME_CHANGE);

					// stopPlay clears the resource name, which ends the repeats once the fade
					// reaches 0.
					if (player.getSoundResource().equals("")) {
						handler.removeCallbacks(this);
					} else {
						handler.postDelayed(this, 25);
					}
				} catch (Exception e) {
					Log.d("Test", e.getMessage());
				}
			}
		};
		return task;
	}

	/**
	 * ボリュームをdelta分変化させる
	 * 
	 * @param delta 変化量
	 */
	private void updateVolume(float delta) throws Exception {
		this.fVolume = this.fVolume + delta;

		// 最小値未満になった場合は0に
		if (this.fVolume < FLOAT_VOLUME_MIN) {
			this.fVolume = FLOAT_VOLUME_MIN;
			// Playerが存在しない場合は処理を抜ける
			if (null == player) {
				return;
			}
			// The volume is first clamped to 0, then the player is stopped; the setVolume below
			// has no effect because the MediaPlayer is gone.
			player.stopPlay();
		} else if (this.fVolume > FLOAT_VOLUME_MAX) {
			this.fVolume = FLOAT_VOLUME_MAX;
		}

		// サウンドの音量を変える
		if (null != player) {
			player.setVolume(this.fVolume);
		}
	}

	public void setFVolume(float fVolume) {
		this.fVolume = fVolume;
	}

	public void setNeedsFadeOut(boolean needsFadeOut) {
		this.needsFadeOutTask = needsFadeOut;
	}
}
