/*
 * Top screen for users who are not members yet. On create it starts random voice playback,
 * schedules the BGM, loads saved recovery data into mJoshigeCommonIf, wires the buttons, sets
 * whether restore is enabled and fades the buttons in. Play (the play button, the logo or the
 * background), restore and transfer each start their own service. All three go through the static
 * isDisplayLock, so only one service starts until onResume releases the lock. Layout sizes are
 * computed from DisplayHelper each time the window gains focus, and onDestroy cancels dialogs and
 * any BGM still pending or playing.
 */
package com.renralia.joshige.anidol;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.anidol.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.anidol.service.GameStartService;
import com.renralia.joshige.anidol.service.RecoveryStartService;
import com.renralia.joshige.anidol.service.TransferStartService;
import com.renralia.joshige.anidol.util.DisplayHelper;
import com.renralia.joshige.anidol.util.Preference;

public class NonmemberActivity extends BaseActivity {
    /* アプリアイコンやロゴ、その他画像を格納・表示 */
    private FrameLayout playButton;
    private ImageView appLogo;
    private ImageView topBackground;
    private ImageButton transferButton;
    private ImageButton restoreButton;
    /**
     * A single Animation instance is shared by the play, transfer and restore buttons.
     */
    private Animation buttonAnim;
    /**
     * Used only for the delayed BGM start. onDestroy removes its pending callbacks so the BGM
     * cannot start after the screen is gone.
     */
    private Handler bgmHandler = new Handler();

    // 二度押し判定用画面ロックフラグ
    public static boolean isDisplayLock = false;

    /**
     * Static so they are shared beyond this instance. onDestroy cancels whichever is non-null but
     * does not reset them to null.
     */
    public static BaseAlertDialogs alertDialog = null;
    public static BaseProgressDialogs dialog = null;

    /** 画面作成時の処理 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ボイスをランダム再生
        // 1秒半後にBGMを開始
        VoicePlayer.getInstance().startRandomPlay(this.getString(R.string.nonmember_voice_json_key));
        // The BGM starts 1500 ms after create, following the voice, at volume 0.4 set before
        // playback begins.
        bgmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BgmPlayer.getInstance().rewriteVolume(0.4f);
                BgmPlayer.getInstance().startPlay(getString(R.string.nonmember_bgm_file_name));
            }
        }, 1500);


        // 保存済みの復帰データを JoshigeCommonIf に読み込む
        Preference.loadRecoveryData(mJoshigeCommonIf);

        // Recovery data is loaded first because the restore-button check below reads status values
        // from mJoshigeCommonIf.
        this.setContentView(R.layout.activity_nonmembertop);

        // These lookups must come after setContentView, or findViewById finds nothing.
        playButton         = (FrameLayout)this.findViewById(R.id.game_start_images);
        appLogo            = (ImageView)this.findViewById(R.id.app_logo);
        topBackground      = (ImageView)this.findViewById(R.id.nonmember_top);
        transferButton     = (ImageButton)this.findViewById(R.id.transfer_data);
        restoreButton      = (ImageButton)this.findViewById(R.id.restore_data);
        buttonAnim =  AnimationUtils.loadAnimation(this, R.anim.button_scale_anim);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button plays the scale animation and then handles the click. The logo and
                // background below trigger the same action without animating.
                playButton.startAnimation(buttonAnim);
                playButton_OnClick();
            }
        });

        appLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton_OnClick();
            }
        });

        topBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton_OnClick();
            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferButton.startAnimation(buttonAnim);
                transferButton_OnClick();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreButton.startAnimation(buttonAnim);
                restoreButton_OnClick();
            }
        });

        // ステータスが "0" かつ確認ステータスが "1" の時は復帰ボタンを無効にする
        String status = mJoshigeCommonIf.getStatus();
        String confirmStatus = mJoshigeCommonIf.getConfirmStatus();
        // Only the pair status "0" with confirm status "1" disables restore. For example, status
        // "1" enables it whatever the confirm status is.
        if (status.equals("0") && confirmStatus.equals("1")) {
            restoreButton.setEnabled(false);
        } else {
            restoreButton.setEnabled(true);
        }

        // Fades the button group in from alpha 0 to 1 over 2000 ms.
        animateNonmemberButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebviewActivity.startNotify = false;

        // Releases the double-tap lock when this screen comes back, so the buttons work again
        // after a started flow returns here.
        isDisplayLock = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // ウィンドウのサイズが確定するまでレイアウトサイズの変更を待つ
        if(hasFocus){
            resizeNonmemberLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.cancel();
        if (alertDialog != null) alertDialog.cancel();

        // BGMフェードアウト停止(まだ始まっていないBGMも止める)
        bgmHandler.removeCallbacksAndMessages(null);
        // Fades out and stops the BGM if it is already playing. The line above has dropped it if
        // it had not started yet.
        BgmPlayer.getInstance().fadeOutStop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /** プレイボタンを押したときの処理 */
    private void playButton_OnClick() {
        // The lock is set before the service starts, so a second tap, say on the logo right after
        // the button, is ignored. WebviewActivity.transfer is false for play and restore and true
        // only for transfer.
        if (!NonmemberActivity.isDisplayLock) {
            WebviewActivity.transfer = false;
            NonmemberActivity.isDisplayLock = true;
            new GameStartService(NonmemberActivity.this).execute();
        }
    }

    /** 復帰ボタンを押したときの処理 */
    private void restoreButton_OnClick(){
        if (!NonmemberActivity.isDisplayLock) {
            WebviewActivity.transfer = false;
            NonmemberActivity.isDisplayLock = true;
            new RecoveryStartService(NonmemberActivity.this).execute();
        }
    }

    /** 移行ボタンを押したときの処理 */
    private void transferButton_OnClick(){
        if (!NonmemberActivity.isDisplayLock) {
            WebviewActivity.transfer = true;
            NonmemberActivity.isDisplayLock = true;
            new TransferStartService(NonmemberActivity.this).execute();
        }
    }

    /** ボタン群のフェードインアニメーション */
    private void animateNonmemberButtons() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(2000);
        findViewById(R.id.nonmember_buttons).startAnimation(alphaAnimation);
    }

    /** 未会員ページのレイアウトをウィンドウサイズに合わせて変更 */
    private void resizeNonmemberLayout() {
        // Every size is a fraction of the app screen, and bottom and side margins also add
        // DisplayHelper's blank areas. The int cast truncates: with a width of 1080, the start
        // background gets 1080 × 0.92 = 993.6, so 993.
        DisplayHelper displayHelper = new DisplayHelper(NonmemberActivity.this);
        int startBottomMargin, startBackgroundWidth, startBackgroundHeight, startButtonWidth, startButtonHeight,
        dataBottomMargin, dataRightMargin, dataBetweenMargin, dataButtonsWidth, dataButtonsHeight,
        logoBottomMargin, logoLeftMargin, logoWidth, logoHeight;
        //containers
        startBottomMargin = (int) (displayHelper.getAppScreenHeight() * 0.1f + displayHelper.getBottomBlank());
        startBackgroundWidth = (int) (displayHelper.getAppScreenWidth() * 0.92f);
        startBackgroundHeight = (int) (displayHelper.getAppScreenHeight() * 0.2f);
        startButtonWidth = (int) (displayHelper.getAppScreenWidth() * 0.36f);
        // Width and height use separate screen axes, so with 1080 × 1920 the start button is 388 ×
        // 691, not square.
        startButtonHeight = (int) (displayHelper.getAppScreenHeight() * 0.36f);
        dataBottomMargin = (int) (displayHelper.getAppScreenHeight() * 0.01f + displayHelper.getBottomBlank());
        dataRightMargin = (int) (displayHelper.getAppScreenWidth() * 0.01f + displayHelper.getSideBlank());
        dataBetweenMargin = (int) (displayHelper.getAppScreenWidth() * 0.005f);
        dataButtonsWidth = (int) (displayHelper.getAppScreenWidth() * 0.24f);
        dataButtonsHeight = (int) (displayHelper.getAppScreenHeight() * 0.24f);
        logoBottomMargin = (int) (displayHelper.getAppScreenHeight() * 0.01f + displayHelper.getBottomBlank());
        logoLeftMargin = (int) (displayHelper.getAppScreenWidth() * 0.01f + displayHelper.getSideBlank());
        logoWidth = (int) (displayHelper.getAppScreenWidth() * 0.32f);
        logoHeight = (int) (displayHelper.getAppScreenHeight() * 0.32f);

        // The start-image container wraps its content, sits centered at the bottom and is raised
        // by 10% of the screen height plus the bottom blank.
        RelativeLayout.LayoutParams startImagesParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        startImagesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startImagesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startImagesParams.setMargins(0,0,0,startBottomMargin);
        findViewById(R.id.game_start_images).setLayoutParams(startImagesParams);

        FrameLayout.LayoutParams startBackgroundParams = new FrameLayout.LayoutParams(
                startBackgroundWidth,
                startBackgroundHeight);
        startBackgroundParams.gravity = Gravity.CENTER;
        findViewById(R.id.game_start_background).setLayoutParams(startBackgroundParams);

        FrameLayout.LayoutParams startButtonParams = new FrameLayout.LayoutParams(
                startButtonWidth,
                startButtonHeight);
        startButtonParams.gravity = Gravity.CENTER;
        findViewById(R.id.game_start).setLayoutParams(startButtonParams);

        // The transfer/restore row is pinned to the bottom-right corner, inset by 1% of the screen
        // plus the side and bottom blanks.
        RelativeLayout.LayoutParams dataButtonParams = new RelativeLayout.LayoutParams(
                dataButtonsWidth,
                dataButtonsHeight);
        dataButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dataButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dataButtonParams.setMargins(0,0,dataRightMargin,dataBottomMargin);
        findViewById(R.id.data_buttons).setLayoutParams(dataButtonParams);

        // Transfer and restore each take weight 1.0, so they split the row equally. Each adds
        // dataBetweenMargin on its inner side, so the gap is twice that: 5 + 5 = 10 px for a width
        // of 1080.
        LinearLayout.LayoutParams transferButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        transferButtonParams.setMargins(0,0,dataBetweenMargin,0);
        findViewById(R.id.transfer_data).setLayoutParams(transferButtonParams);

        LinearLayout.LayoutParams restoreButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        restoreButtonParams.setMargins(dataBetweenMargin,0,0,0);
        findViewById(R.id.restore_data).setLayoutParams(restoreButtonParams);

        // The logo is pinned to the bottom-left corner with the same 1% plus blank insets as the
        // data buttons, mirrored.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                logoWidth, logoHeight);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoParams.setMargins(logoLeftMargin,0,0,logoBottomMargin);
        findViewById(R.id.app_logo).setLayoutParams(logoParams);
    }
}
