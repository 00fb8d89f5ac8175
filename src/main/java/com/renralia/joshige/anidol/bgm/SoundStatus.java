/*
 * Tells a player when it may play and when it must stop. Each instance registers a screen-off
 * receiver with the application when it is constructed, and that receiver calls the subclass's
 * onDisable. isPlayable defers to BaseActivity.isMe.
 */
package com.renralia.joshige.anidol.bgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.BaseActivity;

/**
 * 最新のActivityの状態をサウンドプレイヤーに伝える
 */
public abstract class SoundStatus {

	public SoundStatus(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		EventReceiver receiver = new EventReceiver();
		// Because the players build this object in their constructors, listening starts as soon as
		// a player class loads.
		App.getInstance().registerReceiver(receiver, filter);
	}

	private class EventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				onDisable();
			}
		}
	}

	public abstract void onDisable();

	/**
	 * 音声再生の必要性をシステムから伝える.
	 * @return 再生可能な場合true
	 */
	public boolean isPlayable(){
		return BaseActivity.isMe();
	}
}
