/*
 * Shows a splash logo and then hands off to AttentionActivity. Debug builds, where the debug_flag
 * string resource is "1", first ask the user to pick a server environment in a dialog. Release
 * builds set production at once. continueOnCreate runs only after the environment is set: it stops
 * the BGM, puts the logo on a white background and runs LogoService. When that service completes,
 * the logo fades out and the next activity is started.
 */
package com.renralia.joshige.anidol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.service.LogoService;

public class LogoActivity extends BaseActivity {

	/**
	 * Assigned in continueOnCreate before LogoService is started, so it is already set when the
	 * completion callback animates it.
	 */
	private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // デバッグ版のみの環境設定ダイアログ
        if (this.getString(R.string.debug_flag).equals("1")) {
            showEnvironmentSelector();
        } else {
            // リリース版は本番環境で
            App.getEnvironmentHelper().setProduction();
            continueOnCreate();
        }
    }

    @Override public void onResume(){
        super.onResume();
    }

    @Override
	public void onPause() {
        super.onPause();
		cancelLoad();
	}

    @Override
	public void onStop() {
        super.onStop();
		cancelLoad();
	}

	private void cancelLoad() {
	}

    /** 環境設定ダイアログの表示 */
    private void showEnvironmentSelector() {
        // The order of these items must match the case indexes in onClick below: 0 production, 1
        // test, 2 anidol development, 3 joshige pre-test.
        String[] items = {
                getString(R.string.anidol_production_environment),
                getString(R.string.anidol_test_environment),
                getString(R.string.anidol_development_environment),
                getString(R.string.joshige_pre_test_environment)};
        // The dialog is not cancelable, so the back key cannot dismiss it. Setup only continues
        // after an item is picked.
        new AlertDialog.Builder(this)
        .setTitle(R.string.environment_dialog_title)
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: App.getEnvironmentHelper().setProduction(); break;
                case 1: App.getEnvironmentHelper().setTest(); break;
                case 2: App.getEnvironmentHelper().setAnidolDevelopment(); break;
                case 3: App.getEnvironmentHelper().setJoshigePreTest(); break;
                }
                // Runs for whichever item was picked, after its environment setter has been
                // called.
                continueOnCreate();
            }
        })
        .setCancelable(false)
        .create().show();
    }

    /** 環境設定ダイアログ選択後の処理 */
    private void continueOnCreate() {
    	// Stops any BGM still playing before the logo appears.
    	BgmPlayer.getInstance().stopPlay();

        FrameLayout frameLayout = new FrameLayout(this);
        // The screen is built in code from a bare FrameLayout rather than a layout resource.
        setContentView(frameLayout);

		// ロゴの表示
		Bitmap bmpimg = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		image = new ImageView(this);
		image.setImageBitmap(bmpimg);
		image.setBackgroundColor(Color.WHITE);
		frameLayout.addView(image);

		// 次のアクティビティを起動
		startAttentionActivity();
    }

	private void startAttentionActivity() {
        // The fade is started only from onCompleted, so the logo stays fully visible for as long
        // as LogoService takes.
        new LogoService().execute(new ActivityServiceDelegate<Void>() {
            public void onCompleted(Void result) {

				// ロゴの表示アニメーション
		        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
		        anim.setAnimationListener( new Animation.AnimationListener() {
		    		public void onAnimationEnd(Animation animation) { // アニメーションが終わったら次のアクティビティを起動
						Intent intent = new Intent(LogoActivity.this, AttentionActivity.class);
						startActivity(intent);
						// Finishing removes the logo screen, so back from AttentionActivity does
						// not return to it.
						finish();
		            }
		            public void onAnimationRepeat(Animation animation) {}
		            public void onAnimationStart(Animation animation) {}
				});
		        // Waits 1000 ms and then fades for 2000 ms, so AttentionActivity starts about 3 s
		        // after the service completes.
		        anim.setStartOffset(1000);
		        anim.setDuration(2000);
		        // Fill-after keeps the logo at alpha 0 once the fade ends, so it does not pop back
		        // before the next screen appears.
		        anim.setFillAfter(true);
		        anim.setFillEnabled(true);
				image.startAnimation(anim);
            };
        });
	}
}
