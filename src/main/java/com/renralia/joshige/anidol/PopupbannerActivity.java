/*
 * Shows a queue of popup banners one at a time in a WebView, each fetched by POSTing its ID to the
 * banner URL. onCreate splits the comma-separated IDs saved in Preference into popupIdList and
 * configures the WebView. onResumeAfterJsgServiceCheck posts the first banner. The close button
 * plays the scale animation, and its end handler either posts the next ID or, after the last one,
 * records the read time, clears the stored IDs and finishes. popupBannerListNumber is the shared
 * cursor: popupWebview reads the entry at it and then increments it, and the animation end handler
 * compares it with popupBannerCount.
 */
package com.renralia.joshige.anidol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.anidol.util.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ポップアップ用アクティビティ.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PopupbannerActivity extends BaseJsgServiceCheckActivity {
    /** ポップアップバナーIDリスト取得用番号 */
    private int popupBannerListNumber = 0;
    /** ポップアップバナー総数 */
    private int popupBannerCount = 0;

    /** ポップアップ用(ウェブビュー・レイアウト) */
    private RelativeLayout popupWebViewLayout;
    /** ポップアップバナー表示用WebView */
    private WebView popupBannerWebView;
    /** ポップアップロードビュー */
    private View popupBannerLoadView;
    /** ポップアップ表示用(ローディングクルクル) */
    private ProgressBar popupBannerProgressBar;
    /** ポップアップバナーIDリスト */
    private ArrayList<String> popupIdList = null;
    /** ポップアップバナーID(カンマ区切り) */
    private String popupIds = "";

    /** 取得したActivity名を記憶 */
    private String activityName = "";
    /** 閉じるボタン(×マーク) */
    private Button popupBannerCloseButton;
    /** ポップアップ用(レイアウト) */
    private RelativeLayout popupBannerLayout;
    /** ポップアップ用(背景ビュー) */
    private View popupBannerBackLayout;
    /** Animation */
    private Animation scaleAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupbanner);
        //ポップアップ表示中フラグを立てる
        WebviewActivity.popupBannerActive = true;

        //Animation
        popupBannerLayout = (RelativeLayout) findViewById(R.id.popupbannerLayout);
        // Starting GONE lets onResumeAfterJsgServiceCheck see the layout as not visible and post
        // the first banner. adjustPopupWebviewLayout later sets it VISIBLE, so a repeated resume
        // does not post again.
        popupBannerLayout.setVisibility(View.GONE);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // By now popupWebview has already moved popupBannerListNumber past the banner on
                // screen, so this check looks at the next entry. With IDs "3,7" the count is 2:
                // after the first banner the index is 1, and 2-1>=1 selects "7"; after the second
                // the index is 2, 1>=2 fails, and popupId stays "".
                String popupId = "";
                //ポップアップ枚数が表示更新分だけあるかどうか
                if (popupBannerCount - 1 >= popupBannerListNumber) {
                    //結果あるのでidをvalueに格納
                    popupId = popupIdList.get(popupBannerListNumber);
                }
                //アニメーション終了＝Webviewクリアする、レイアウトもGONEにする。
                popupBannerLayout.setVisibility(View.GONE);
                //URLもクリアする
                clearWebView(popupBannerWebView);
                // An empty entry also ends the sequence. For example, stored IDs "5,,6" split into
                // "5", "" and "6", so "6" is never shown.
                if (!popupId.equals("")) {
                    //ID配列があるのでポップアップ表示する
                    popupWebview();
                } else {
                    //ID配列がない場合、ポップアップ表示させない。
                    //ポップアップ用にとっておいたpreferenceの値をクリアする。
                    // Saving the read time and clearing the stored IDs marks the whole set as
                    // shown. The next popup then needs new IDs.
                    Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
                    Preference.savePopupIds("");
                    // Coming from "attention", closing the last banner reopens WebviewActivity
                    // with startNotify true. Any other caller just finishes with startNotify
                    // false.
                    if (activityName.equals("attention")) {
                        // 入力促進モーダルを閉じた後のポップアップはWebViewの画面に戻る
                        Intent webActivityIntent = new Intent(PopupbannerActivity.this, WebviewActivity.class);
                        webActivityIntent.putExtra("activity_name", "popupBanner");
                        WebviewActivity.startNotify = true;
                        startActivity(webActivityIntent);

                        PopupbannerActivity.this.finish();
                    } else {
                        WebviewActivity.startNotify = false;
                        PopupbannerActivity.this.finish();
                    }
                }
            }
        });
        popupWebViewLayout = (RelativeLayout) findViewById(R.id.popupWebViewLayout);

        //webviewを取得
        findWebViews();

        //ポップアップ用背景ビュー
        popupBannerBackLayout = findViewById(R.id.popupBannerBackLayout);
        popupBannerBackLayout.setVisibility(View.GONE);

        //ロードビュー
        popupBannerLoadView = findViewById(R.id.popupBannerLoadView);
        popupBannerCloseButton = (Button) findViewById(R.id.popupBannerCloseButton);
        popupBannerCloseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PopupBannerCloseButton_OnClick();
            }
        });

        //プログレスバー
        popupBannerProgressBar =(ProgressBar)findViewById(R.id.popupBannerProgressBar);
    }

    /**
     * The launching intent must carry the "activity_name" extra, because equals is called on
     * activityName here, in the animation end handler and in the error dialog.
     */
    @Override
    protected void onResumeAfterJsgServiceCheck() {
        //intentで取得したActivity名をこのActivity内に保持
        activityName = this.getIntent().getStringExtra("activity_name");

        // Only the "attention" launch shows the background view behind the popup. Other launches
        // leave it GONE as set in onCreate.
        if (activityName.equals("attention")) {
            // 入力促進モーダルの1回目のポップアップの場合
            popupBannerBackLayout.setVisibility(View.VISIBLE);
        }

        if (popupBannerLayout.getVisibility() != View.VISIBLE) {
            //ポップアップwebviewを表示
            popupWebview();
        }
    }

    /**
     * Leaving the screen finishes the activity mid-sequence. Only the last-banner branch of the
     * animation end handler saves the read time and clears the IDs, so here the stored IDs stay as
     * they were.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    /**
     * PopupBannerActivityの終了処理.
     */
    @Override
    public void onDestroy() {
        // The WebView is cleared, unhooked from its clients and destroyed, and the field is then
        // nulled. That null is why clearWebView and this block both check for null.
        super.onDestroy();
        clearWebView(popupBannerWebView);
        if (popupBannerWebView != null) {
            popupBannerWebView.setWebChromeClient(null);
            popupBannerWebView.setWebViewClient(null);
            popupBannerWebView.destroy();
            popupBannerWebView = null;
        }
    }

    /**
     * PopupbannerActivityの戻るボタンを無効化.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * ポップアップバナーwebview設定.
     */
    public void findWebViews() {
        // Without a comma the whole string becomes a single ID, so "12" gives ["12"] and an empty
        // preference gives [""]. That list always has at least one element, so the first
        // popupWebview call can read index 0. String.split drops trailing empty strings, so
        // "12,34," yields a count of 2.
        popupIds = Preference.getPopupIds();
        List<String> popup_list;
        if (popupIds.indexOf(',') != -1) {
            popup_list = Arrays.asList(popupIds.split(","));
            popupIdList = new ArrayList<>(popup_list);
            popupBannerCount = popupIdList.size();
        } else {
            popupIdList = new ArrayList<>();
            popupIdList.add(popupIds);
            popupBannerCount = popupIdList.size();
        }

        popupBannerWebView =(WebView)findViewById(R.id.popupBannerWebView);

        // The client shows the load view while a page loads. The touch listener below returns true
        // in that state, which consumes touches so the page cannot be operated until
        // onPageFinished hides the view again.
        popupBannerWebView.setWebViewClient(new CustomPopupBannerWebViewClient());
        //WebViewをタッチした時用のリスナ
        popupBannerWebView.setOnTouchListener(new View.OnTouchListener() {

            /**
             * onTouch
             * 
             * @param v
             * @param event
             * @return boolean
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //ロード中はイベントを処理させない
                return (popupBannerLoadView.getVisibility() == View.VISIBLE);
            }
        });
        popupBannerWebView.getSettings().setUseWideViewPort(true);
        popupBannerWebView.getSettings().setLoadWithOverviewMode(true);
        // LocalStrageの追加
        String dbPath = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
        popupBannerWebView.getSettings().setDomStorageEnabled(true);
        // DOM storage is kept in the app-private "localstorage" directory.
        popupBannerWebView.getSettings().setDatabasePath(dbPath);

        //UserAgentの変更
        String tmpUAString = mJoshigeCommonIf.getUA();
        String masterUserAgent = popupBannerWebView.getSettings().getUserAgentString();
        // The app's UA string is appended to the WebView's default user agent, not substituted for
        // it.
        String serverUserAgent = masterUserAgent + tmpUAString;
        popupBannerWebView.getSettings().setUserAgentString(serverUserAgent);

        popupBannerWebView.getSettings().setJavaScriptEnabled(true);

        popupBannerWebView.setVerticalScrollbarOverlay(true);

        if( "SC-04E".equals( Build.MODEL ) ){
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if( "L-05E".equals( Build.MODEL ) ){
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //背景透明
        popupBannerWebView.setBackgroundColor(Color.TRANSPARENT);
        popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * ポップアップ用×ボタンクリック.
     */
    private void PopupBannerCloseButton_OnClick() {
        // Closing only starts the animation. The page swap, or finishing the activity, happens in
        // the listener's onAnimationEnd once the 500 ms have run.
        scaleAnimation.setDuration(500);
        //Animation開始
        popupBannerLayout.startAnimation(scaleAnimation);
    }

    /**
     * ポップアップwebviewインテントメソッド.
     */
    private void popupWebview() {
        //ポップアップバナーのpost
        String params = getString(R.string.pop_up_banner_display_param);
        // This reads the entry at the current cursor and trusts the caller to keep it below
        // popupBannerCount. The body is the display-param string followed by the ID, sent as bytes
        // in the platform default charset.
        String popup_id = popupIdList.get(popupBannerListNumber);

        params = params + popup_id;
        String url = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.pop_up_banner_display_url);
        popupBannerWebView.postUrl(url, params.getBytes());

        // The layout is sized and shown before the cursor moves on, so the animation end handler
        // sees the index of the next banner.
        adjustPopupWebviewLayout();

        //次の表示のために次の番号にインクリメント
        popupBannerListNumber++;
    }

    /**
     * ポップアップ用webviewレイアウトの調節.
     */
    private void adjustPopupWebviewLayout() {
        // getRealMetrics reports the full display size, including areas taken by system bars. On
        // 1080x1920 the popup is 432x1728, the progress bar 86x86 (432*0.2) and the close button
        // 172x172 (1728*0.1).
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display disp = getWindowManager().getDefaultDisplay();
        disp.getRealMetrics(outMetrics);
        int displayWidth = outMetrics.widthPixels;
        int displayHeight = outMetrics.heightPixels;

        //Layout position
        float tmpWidth = displayWidth * (float)(0.4);
        float tmpHeight = displayHeight * (float)(0.9);

        RelativeLayout.LayoutParams l  = new RelativeLayout.LayoutParams((int) tmpWidth, (int) tmpHeight);
        //中央に添わせる
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        l.addRule(RelativeLayout.CENTER_VERTICAL);
        popupBannerLayout.setLayoutParams(l);

        //プログレスバー
        RelativeLayout.LayoutParams progressBarLayout  = new RelativeLayout.LayoutParams((int)(tmpWidth * (float)(0.2)), (int)(tmpWidth* (float)(0.2)));
        progressBarLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.popupBannerProgressBar).setLayoutParams(progressBarLayout);

        //閉じるボタン
        RelativeLayout.LayoutParams btnLayout  = new RelativeLayout.LayoutParams((int)(tmpHeight * (float)(0.1)), (int)(tmpHeight * (float)(0.1)));
        btnLayout.addRule(RelativeLayout.ALIGN_TOP);
        btnLayout.addRule(RelativeLayout.ALIGN_RIGHT);
        btnLayout.alignWithParent = true;
        popupBannerCloseButton.setLayoutParams(btnLayout);

        //ポップアップ用レイアウト
        popupWebViewLayout.setVisibility(View.VISIBLE);
        popupBannerLayout.setVisibility(View.VISIBLE);
        popupBannerWebView.setVisibility(View.VISIBLE);

    }

    /**
     * ポップアップ用・stopLoadingメソッド.
     */
    private void clearWebView(WebView webView) {
        // clearHistory and clearView wipe the previous banner, so the next post does not briefly
        // show the old page.
        if (webView != null) {
            webView.clearHistory();
            webView.stopLoading();
            webView.clearView();
        }
    }

    /**
     * onNetworkErrorDialog.
     * @return void
     */
    private void onNetworkErrorDialog() {
        // The dialog cannot be cancelled, so its only button is the way out, and that button
        // always finishes this activity. For the "webview" caller it also sets startNotify and
        // moves the whole task to the background.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setIcon(R.drawable.icon_push);
        alertDlg.setTitle("通信エラー");
        alertDlg.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton("アプリ終了",
            new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton){
                     PopupbannerActivity.this.finish();
                     if (activityName.equals("webview")) {
                         WebviewActivity.startNotify = true;
                         moveTaskToBack(true);
                     }
                 }
        });
        alertDlg.show();
    }

    /**
     * ポップアップ用WebViewClient.
     *
     */
    class CustomPopupBannerWebViewClient extends WebViewClient {

        /**
         * onPageStarted
         * 
         * @param view
         * @param url
         * @param favicon
         * @return void
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // これ以上webview側からの操作を受け付けないようにする
            popupBannerLoadView.setVisibility(View.VISIBLE);
            popupBannerProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * onPageFinished
         * 
         * @param view
         * @param url
         * @return void
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // webview側からの操作を受け付けるようにする
            popupBannerLoadView.setVisibility(View.GONE);

            //プログレスバーを消す
            popupBannerProgressBar.setVisibility(View.GONE);
        }

        /**
         * onReceivedError.
         * @param view
         * @param errorCode
         * @param description
         * @param failingUrl
         * @return void
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            /*
             * -1 : ERROR_UNKNOWN -2 : ERROR_HOST_LOOKUP
             * -6 : ERROR_CONNECT -8 : ERROR_TIMEOUT
             */
            if (errorCode == WebViewClient.ERROR_CONNECT       ||
                errorCode == WebViewClient.ERROR_HOST_LOOKUP   ||
                errorCode == WebViewClient.ERROR_TIMEOUT       ||
                errorCode == WebViewClient.ERROR_UNKNOWN) {
                // Only these four connection-type codes hide the popup and raise the dialog. Any
                // other error code leaves the WebView as it is.
                clearWebView(popupBannerWebView);
                popupWebViewLayout.setVisibility(View.GONE);
                //ポップアップ用のWebViewだけ使用止めにする。
                onNetworkErrorDialog();
            }
        }

        /**
         * shouldOverrideUrlLoading.
         * @param view
         * @param url
         * @return boolean
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that start with the link_key prefix are taken over: the prefix is stripped,
            // get_link_value extracts the web_access_key value, and a non-empty result opens in an
            // external browser via ACTION_VIEW. These links return true even when nothing is
            // opened, so the WebView never loads them. All other URLs return false and load in the
            // WebView.
            boolean bLinkRet = false;

            if (url.startsWith(getString(R.string.link_key))) {
                url = url.replace(getString(R.string.link_key), "");

                //URLを取得
                String startBrowserUrl = mJoshigeCommonIf.get_link_value(url,
                        getString(R.string.web_access_key));
                if (!startBrowserUrl.equals("")) {
                    Uri openUrl = Uri.parse(startBrowserUrl);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, openUrl);
                    startActivity(launchBrowser);
                }
                bLinkRet = true;
            }
            return bLinkRet;
        }
    }
}
