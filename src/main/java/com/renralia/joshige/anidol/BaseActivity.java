/*
 * Common base for the app's screens. Each screen registers itself with App as the current
 * activity, keeps the system bars hidden, sends back presses to an exit dialog, and manages the
 * shared BGM, sound-effect and voice players. The static isMyActivity flag is set true in onCreate
 * and onResume, and false at the very end of onPause. Player pausing and download cancelling in
 * onPause, onStop and onDestroy run only while the flag is false. When one app screen opens
 * another, the new screen's onCreate and onResume set the flag true before the old screen's onStop
 * runs, so playback continues across screens.
 */
package com.renralia.joshige.anidol;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.bgm.SePlayer;
import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.dialog.alert.ExitAppDialog;
import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.anidol.util.JsgCommonHelper;

public class BaseActivity extends Activity {
	protected JsgCommonHelper mJoshigeCommonIf;
	private static boolean isMyActivity = true; //memo:Activity遷移確認用フラグ
	protected static boolean transfer = false; // 遷移確認用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isMyActivity = true;

		mJoshigeCommonIf = new JsgCommonHelper(this);

		// Also set in onResume, so App.getActivity returns the screen most recently created or
		// resumed.
		App.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isMyActivity = true;
		App.setActivity(this);

		// 画面遷移によって各プレイヤーの状態が変わるのでプレイヤー用のresumeメソッドを呼び出す
		BgmPlayer.getInstance().resume();
		VoicePlayer.getInstance().resume();

		if(getString(R.string.advertisement_flag).equals("0")){
			Adjust.onResume();
		}

		hideSystemBars();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag is still false only if no other app screen became active after this one paused;
		// in that case all three players are stopped.
		if (!BaseActivity.isMe()) {
			BgmPlayer.getInstance().stopPlay();
			SePlayer.getInstance().stopPlay();
			VoicePlayer.getInstance().stopPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(!BaseActivity.isMe()){
			BgmPlayer.getInstance().pause();
			SePlayer.getInstance().stopPlay();
			VoicePlayer.getInstance().pause();

			//ダウンロード中なら中止させる
			ResourceInfoIO.remove();
		}

		if(getString(R.string.advertisement_flag).equals("0")){
			Adjust.onPause();
		}

		// Cleared last so the check above still sees this screen's own true value; onStop then
		// reads whatever the next screen set in the meantime.
		isMyActivity = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(!BaseActivity.isMe()){
			BgmPlayer.getInstance().pause();
			SePlayer.getInstance().stopPlay();
			VoicePlayer.getInstance().pause();

			//ダウンロード中なら中止させる
			ResourceInfoIO.remove();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Reapplied on every touch, as well as in onResume, so the bars stay hidden.
		hideSystemBars();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {

		// Back never finishes the activity directly; the exit dialog is shown instead.
		ExitAppDialog dialog = new ExitAppDialog(this);
		dialog.show();
	}

	public static boolean isMe(){
		return isMyActivity;
	}

	public static boolean getTransfer() {
		return transfer;
	}

	// ナビゲーションバーとステータスバーを隠す
	private void hideSystemBars() {
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;  // API Level 19 以上
	    View decorView = getWindow().getDecorView();
	    // The combined flags replace any visibility flags previously set on the decor view.
	    decorView.setSystemUiVisibility(uiOptions);
	}
}
