/*
 * Startup notice screen: it shows one image over the common background and waits for a tap before
 * moving on. onCreate reads the installed versionCode and starts AttentionService, whose callback
 * stores the latest version and update type and then sets isTaskFinish. Taps do nothing until that
 * flag is set; after that, a tap either opens the update dialog through pleaseUpdate or starts the
 * fade-out through startAnimation. When the fade ends, the screen plays the opening movie on first
 * login, otherwise opens PopupbannerActivity if popup ids are stored, else WebviewActivity. Every
 * branch finishes this activity.
 */
package com.renralia.joshige.anidol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.movie.PlayMovieManager;
import com.renralia.joshige.anidol.service.AttentionService;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.MovieType;
import com.renralia.joshige.anidol.util.PermissionManager;
import com.renralia.joshige.anidol.util.Preference;

import java.util.HashMap;

public class AttentionActivity extends BaseActivity {
	/**
	 * Stays -1 until the service responds. It is public static, so the value outlives this
	 * activity.
	 */
	public static int		latestAppVersionCode = -1;		// 最新のアプリケーションバージョンコード(Map<String, Integer> result.get("version").intValue();に値が格納される)
	/**
	 * Defaults to 1 until the service responds; pleaseUpdate compares it against the update_*
	 * integer resources.
	 */
	private static int		updateAlertType = 1;			// ストア更新通知時に表示するメッセージのタイプ(Map<String, Integer> result.get("updateType").intValue();に値が格納される)
	private		 String		packageName = "";
	/**
	 * Stays 0 if the package lookup fails, and then any positive latest version counts as newer.
	 */
	private		 int		versionCode = 0;
	ImageView image;
	AlphaAnimation			anim_on = new AlphaAnimation(0.0f, 1.0f);
	/**
	 * Fades the image from opaque to transparent. Its listener drives the move to the next screen,
	 * and startAnimation sets its timing.
	 */
	AlphaAnimation			anim_off = new AlphaAnimation(1.0f, 0.0f);
	/**
	 * Set by startAnimation so the fade and the navigation after it start at most once, however
	 * many taps arrive.
	 */
	Boolean					touch = false;
	private					boolean	firstLogin = false;
	/**
	 * Set when the user taps 後で on an optional update; onPause clears it again.
	 */
	private					boolean isLaterTap = false;
	/**
	 * Set only in the AttentionService callback; until then onTouchEvent ignores taps.
	 */
	private					boolean isTaskFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //BGM停止
    	BgmPlayer.getInstance().stopPlay();

		mJoshigeCommonIf = new JsgCommonHelper(this);

		//ログイン状態確認
		firstLogin = Preference.checkFirstLogin();

        FrameLayout content = new FrameLayout(this);

		setContentView(content);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.attention);

        image = new ImageView(this);
        image.setImageBitmap(bitmap);
        // 背景の設定
        content.setBackgroundResource(R.drawable.bg_common);

        content.addView(image);

		packageName = getPackageName();
		// パッケージマネージャーのインスタンスを取得し、これを使って端末にあるパッケージの情報を取得できます
		PackageManager packageManager = getPackageManager();
		// If the lookup throws NameNotFoundException, versionCode keeps its default of 0 and the
		// stack trace is only printed.
		try {
			// PackageInfoオブジェクトを取得します
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AttentionService attentionService = new AttentionService();
		attentionService.execute (
									new ActivityServiceDelegate<HashMap<String, Integer>>()
									{
										@Override
										public void onCompleted( HashMap<String, Integer> result )
										{
											// isTaskFinish is set only after both the "version"
											// and "updateType" values are stored, so onTouchEvent
											// compares versions only once both are filled.
											latestAppVersionCode = result.get("version").intValue();
											updateAlertType = result.get("updateType").intValue();
											isTaskFinish = true;
										}
									}
								);

		// The listener is attached here, but the fade itself starts only from startAnimation,
		// after a tap or the 後で button.
		anim_off.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				//ログインフラグ
				if(firstLogin){
					//イントロ再生
					PlayMovieManager playMovieManager = new PlayMovieManager(AttentionActivity.this, true);
					playMovieManager.playMovie(MovieType.OPENING_MOVIE.resourceId(), false);
					finish();

				}else{
					String popupIds = Preference.getPopupIds();
					// An empty string from getPopupIds means no popup banners are pending.
					// PopupbannerActivity receives "attention" as activity_name.
					if(!popupIds.equals("")){
						Intent intent = new Intent(AttentionActivity.this, PopupbannerActivity.class);
						intent.putExtra("activity_name", "attention");
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(AttentionActivity.this, WebviewActivity.class);
					    startActivity(intent);
						finish();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		//権限確認(この画面はタップまで残るので、結果はonRequestPermissionsResultに届く)
		PermissionManager.showDialogToRequestPermission(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//拒否された場合は設定画面へ誘導
		PermissionManager.showDialogToLaunchSettings(this, requestCode, grantResults);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because this is cleared, a 後で choice lasts only while the screen stays in the
		// foreground; the next tap after returning asks again.
		isLaterTap = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//バージョンチェック
			if( isTaskFinish ) {
				// An update is offered only when the server version is newer, 後で has not been
				// chosen and the server did not return 0. For example, installed 7 with latest 8
				// shows the dialog, while latest 7 or 0 goes straight to the fade.
				if( versionCode < latestAppVersionCode && ! isLaterTap && latestAppVersionCode != 0) {
					pleaseUpdate(updateAlertType);
				} else {
					startAnimation();
				}
			}
		}
		// The tap still goes on to the default touch handling.
		return super.onTouchEvent(event);
	}

	/**
	 * アップデート確認のダイアログを表示する
	 * @param alertType 表示するダイアログのタイプ
	 */
	private void pleaseUpdate(int alertType) {

		//アップデート確認ダイアログ
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("アップデートがあります。");
		alertDialog.setMessage(getString(R.string.store_app_name) + "が新しくなりました。アップデートしてください。");
		// Back presses and outside taps cannot dismiss it. For forced types no other button is
		// added, so アップデート is the only way out.
		alertDialog.setCancelable(false);

		//アップデートストア画面へ
		alertDialog.setPositiveButton("アップデート", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
				try {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//アップデートが必須の場合
		if (alertType == getResources().getInteger(R.integer.update_all_force) || alertType == getResources().getInteger(R.integer.update_andro_force)) {
			// Forced types (update_all_force, update_andro_force) show only the update button, so
			// startAnimation is never reached from this branch.
			alertDialog.show();

		//アプリ起動前に更新のお願いを表示する場合
		} else if (alertType == getResources().getInteger(R.integer.update_all_later) || alertType == getResources().getInteger(R.integer.update_andro_later)) {

			//後でアップデートボタンタップ時イベント
			alertDialog.setNegativeButton("後で", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The next tap then skips the dialog while the screen stays in the foreground,
					// and the fade continues as if no update had been offered.
					isLaterTap = true;
					startAnimation();
				}
			});

			alertDialog.show();
		//それ以外の場合
		} else {
			// An alertType matching none of the four update_* resources skips the dialog, even
			// though a newer version exists.
			startAnimation();
		}
	}

	/**
	 * Runs the fade at most once: a 1000 ms start offset, then a 1000 ms fade, so onAnimationEnd
	 * navigates about 2000 ms after the tap. The fill settings keep the image transparent once the
	 * fade ends.
	 */
	private void startAnimation() {
		if (!touch) {
			touch=true;
			anim_off.setStartOffset(1000);
			anim_off.setDuration(1000);
			anim_off.setFillAfter(true);
			anim_off.setFillEnabled(true);
			image.startAnimation(anim_off);
		}
	}
}
