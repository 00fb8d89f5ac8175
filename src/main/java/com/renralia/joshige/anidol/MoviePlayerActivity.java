/*
 * Plays one video full screen from the URI in the "movie_path" extra. Boolean extras choose media
 * controls (always shown in debug builds), a loading dialog that stays up until the player is
 * prepared, and where to go on completion. On completion it either opens NonmemberActivity or
 * notifies the MoviePlayService held by WebviewActivity and clears it, then finishes. Pause and
 * resume save and restore the playback position, and the back key is disabled.
 */
package com.renralia.joshige.anidol;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.dialog.progress.LoadingProgressDialog;
import com.renralia.joshige.anidol.webapi.MoviePlayService;

public class MoviePlayerActivity extends BaseActivity
{
	VideoView video;
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume. On the first
	 * onResume it is still 0.
	 */
	private int currentPosition;
	/**
	 * Stays null unless visible_dialog was true, and is reset to null once cancelled, which is
	 * what cancelLoadingDialog checks.
	 */
	private LoadingProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle inst) {
		super.onCreate(inst);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_movieplayer);

        RelativeLayout moviePlayer = (RelativeLayout) findViewById(R.id.moviePlayer);
        moviePlayer.setBackgroundResource(R.drawable.bg_common); // 動画ロードまでの間の表示

		video = (VideoView) findViewById(R.id.videoView);
		Intent intent = this.getIntent();

		// 動画のファイルパス
		final String movieFilePath = intent.getStringExtra("movie_path");
		// Each boolean extra defaults to false when absent: no controls, no dialog, and the
		// WebviewActivity path on completion.
		final boolean visibleController = intent.getBooleanExtra("visible_controller", false);
		final boolean visibleLoadingDialog = intent.getBooleanExtra("visible_dialog", false);
		final boolean launchNonmember = intent.getBooleanExtra("launch_nonmember", false);

		Uri pathToVideo = Uri.parse(movieFilePath);
		video.setVideoURI(pathToVideo);

		// Controls are attached if the caller asked for them or if this is a debug build.
		if (visibleController || this.getString(R.string.debug_flag).equals("1")) {
			video.setMediaController(new MediaController(this));
		}

		// 動画再生可能になるまでの待ち時間対策
		if (visibleLoadingDialog) {
			dialog = new LoadingProgressDialog(this);
			dialog.show();
		}

		// 再起動でも動画再生途中の場合は、閉じる
		if (video.isPlaying()) {
			onBackPressed();
		}

		// Playback starts only here, once the player is prepared, and the loading dialog is
		// removed at the same moment.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cancelLoadingDialog();
                mp.start();
            }
        });
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
			public void onCompletion(MediaPlayer mp) {
		    	// launch_nonmember chooses between opening the nonmember top screen and reporting
		    	// back to the MoviePlayService that started the video.
		    	if (launchNonmember) {
					// 未会員トップを起動する
					Intent intent = new Intent(MoviePlayerActivity.this, NonmemberActivity.class);
					startActivity(intent);
		    	}
		    	else {
					// The service reference lives on WebviewActivity's instance and may be null.
					// It is notified and then cleared, so a later video cannot notify it again.
					MoviePlayService instance = WebviewActivity.getInstance().getMoviePlayServiceInstance();
					if (instance != null) {
						instance.onCompletedPlayMovie();
					}
					WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
		    	}

				// Finishes in both branches, so the player screen never stays open after the video
				// ends.
				finish();
			}
		});

		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				cancelLoadingDialog();

				// On error the service reference is cleared without onCompletedPlayMovie being
				// called. Returning false leaves the error to VideoView's default handling.
				if(!launchNonmember) {
					WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
				}

				return false;
			}
		});
	}

	public void onPause() {
		super.onPause();
		// The position must be read before pause so that onResume can seek back to it.
		currentPosition = video.getCurrentPosition();
		video.pause();
	}

	public void onResume() {
		super.onResume();
		video.seekTo(currentPosition);
		video.start();

	    // Pauses the app BGM so it does not play over the video sound.
	    BgmPlayer.getInstance().pause();

	    WebviewActivity.startNotify = false;
	}

	public void onDestroy() {
		super.onDestroy();
		// Removes the loading dialog if the screen closes before the video is prepared.
		cancelLoadingDialog();
	}

	// 再生中の動画から戻れないようにする
	@Override
	public void onBackPressed() { }

	/**
	 * Can be called repeatedly from onPrepared, onError and onDestroy: after the first call dialog
	 * is null and nothing more happens.
	 */
	private void cancelLoadingDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) dialog.cancel();
			dialog = null;
		}
	}
}
