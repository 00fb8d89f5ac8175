/*
 * Hosts the app's main WebView screen. onCreate builds the start URL, configures the WebView,
 * header and footer, and then loads the page; in transfer mode that URL is the transfer start
 * request, otherwise it is the saved start URL plus the app id. The nested CustomWebViewClient
 * intercepts navigation. Charge URLs are parsed, logged and handed to the charge helper; link-key
 * URLs launch apps, the store, image saving, the browser or movie playback; other URLs go to web
 * service controllers, transfer-result handling or mail. Page start and finish callbacks drive
 * cookies, the progress bar, footer buttons, retries of an unfinished payment and charge error
 * dialogs. The public static flags and instance can be read and set outside this class, so their
 * state outlives one activity object.
 */
package com.renralia.joshige.anidol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.anidol.adv.AdvHelper;
import com.renralia.joshige.anidol.adv.VLinkHelper;
import com.renralia.joshige.anidol.delegate.ActivityServiceDelegate;
import com.renralia.joshige.anidol.delegate.TaskDelegate;
import com.renralia.joshige.anidol.footer.FooterAnimator;
import com.renralia.joshige.anidol.footer.FooterBackgroundFactory;
import com.renralia.joshige.anidol.footer.FooterHelper;
import com.renralia.joshige.anidol.footer.FooterType;
import com.renralia.joshige.anidol.header.HeaderHelper;
import com.renralia.joshige.anidol.header.HeaderStatusSetting;
import com.renralia.joshige.anidol.movie.PlayMovieManager;
import com.renralia.joshige.anidol.notification.LocalNotificationSetting;
import com.renralia.joshige.anidol.service.AppStartingService;
import com.renralia.joshige.anidol.service.PageStartService;
import com.renralia.joshige.anidol.task.CheckSessionTask;
import com.renralia.joshige.anidol.task.SaveImageAsyncTask;
import com.renralia.joshige.anidol.util.ChargeHelper;
import com.renralia.joshige.anidol.util.DisplayHelper;
import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.JsgLogHelper;
import com.renralia.joshige.anidol.util.MailHelper;
import com.renralia.joshige.anidol.util.MovieType;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.anidol.util.SeasonType;
import com.renralia.joshige.anidol.util.UriWrapper;
import com.renralia.joshige.anidol.webapi.MoviePlayService;
import com.renralia.joshige.anidol.webapi.WebDTO;
import com.renralia.joshige.anidol.webapi.WebServiceController;
import com.renralia.joshige.anidol.webapi.WebServiceControllerFactory;
import com.renralia.joshige.anidol.webviewif.ControlButton;
import com.renralia.joshige.anidol.webviewif.ControlUrl;
import com.renralia.joshige.anidol.webviewif.ControlView;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Lint's JavaScript warning is suppressed because onCreate enables JavaScript. The three
 * interfaces let callers drive footer buttons, URL loading and header and battery visibility
 * through this activity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends BaseJsgServiceCheckActivity implements ControlButton, ControlUrl, ControlView {
    /**
     * 「０：アプリ起動」(GETアクセス)
     */
    public static final String CALL_KIND_APP_START = "0";

    /**
     * 「１：移行」(GETアクセス)
     */
    public static final String CALL_KIND_TRANSFER = "1";

    /**
     * メニュー選択肢: 再読込み
     */
    private static final int MENU_RELOAD = 0;

    /**
     * メニュー選択肢: 終了
     */
    private static final int MENU_EXIT = 1;

    /**
     * メインWebView
     */
    private WebView webView;

    /**
     * トップURL
     */
    private String topUrl;

    /**
     * エラーフラグ
     */
    private Boolean ErrorFlag = false;

    /**
     * Set in onReceivedError for unknown and redirect-loop errors, and cleared at the end of the
     * next onPageFinished. While it is true, onPrepareOptionsMenu shows the menu even if the
     * display is locked.
     */
    private Boolean NotFoundErrorFlag = false;

    /**
     * library
     */
    private ChargeHelper chargeIf;

    /**
     * Holds the pending charge request URL, the action and the site result data. The resume error
     * path clears it, onPageStarted reads it to retry a payment and onPageFinished reads its
     * callback URL.
     */
    private JsgChargeHelper mJoshigeChargeIf;

    /**
     * Saves charge request data parsed from charge URLs and sends the normal page-transition log
     * from onPageStarted.
     */
    private JsgLogHelper mJoshigeLogIf;

    /**
     * Recognises mail URLs in shouldOverrideUrlLoading and starts mail for them.
     */
    private MailHelper mMailHelper;

    // joshige非同期通信タスクフラグ
    private boolean isJoshigeAsyncTask = false;

    /**
     * Assigned in onCreate and returned by getInstance.
     */
    private static WebviewActivity instance;


    /**
     * When true (and not in transfer mode), the resume check runs AppStartingService. When false,
     * that resume skips it and resets the flag to true, so setting it false suppresses exactly one
     * start notification.
     */
    public static boolean startNotify = true;
    /**
     * Passed to AppStartingService, then reset to false on every resume after the service check.
     */
    public static boolean popupBannerActive = false;
    /**
     * Set in onPageStarted when a saved charge request is retried on the top or my page. While
     * set, no further retry starts and transition logs are not sent. In this class it is cleared
     * only when a charge error message is shown on resume.
     */
    public static boolean incompleteSettlementing = false;
    public static boolean retryProcess = true;
    public static boolean retryMessage = true;
    /**
     * Read on the charge-finish page in onPageFinished. 0 and 1 show nothing; any other value
     * shows the billing error dialog and is reset to 0.
     */
    public static int chargeErrorReponseCode = 0;
    /**
     * A non-empty value is shown as a toast on the next resume, which also resets the pending
     * charge state and empties this string.
     */
    public static String chargeErrorMessage = "";

    /**
     * Set to the billing help page just before the billing error dialog is shown; its details
     * button loads this URL.
     */
    private String contactUrl;

    /**
     * Stays null until setFooterParams receives a list of exactly seven entries; passed to the
     * footer helper whenever buttons are enabled or disabled.
     */
    private ArrayList<String> footerParams;
    /**
     * Created in initFooter. activeButton, nonActiveButton, onWindowFocusChanged and
     * executeFooterAnimation all use it.
     */
    private FooterHelper mFooterIf;

    /**
     * Toggled only by showLockView and hideLockView; its only effect here is hiding the options
     * menu.
     */
    private boolean isDisplayLock = false;
    /**
     * Shown by setLoadingButton when a load starts, and hidden by activeButton and nonActiveButton
     * when a page finishes.
     */
    private ProgressBar progressBar;
    private FrameLayout headerBarLayout;
    private FrameLayout iconBatteryLayout;
    /**
     * Starts as the first season's type; setSupportType replaces it with the value
     * SeasonType.getType returns.
     */
    private int supportType = SeasonType.FIRST_SEASON.getType();

    /**
     * Plain holder set and read through the accessor pair at the end of the class.
     */
    private MoviePlayService moviePlayServiceInstance;

    /**
     * OnCreate 画面初期化処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLinkHelper.accessVLinkAPI();
        // Stored before the rest of setup so getInstance already returns this activity while the
        // helpers below are built.
        instance = this;
        chargeIf = new ChargeHelper(this);
        // The charge and log helpers both receive the app id plus the advertisement flag and type
        // resources; the log helper also gets the joshige base URL.
        mJoshigeChargeIf = new JsgChargeHelper(this, App.getEnvironmentHelper().getAppId(),
                getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
        mJoshigeLogIf = new JsgLogHelper(this, App.getEnvironmentHelper().getJoshigeUrl(), App
                .getEnvironmentHelper().getAppId(), getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
        mMailHelper = new MailHelper(this);

        // URL設定
        if (BaseActivity.transfer == true) {
            // In transfer mode the start page is the joshige base URL, then the transfer request
            // path, then the app id, with no query string added. checkExceptionalTransition
            // matches this same URL.
            topUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_start_request_url) + App
                    .getEnvironmentHelper().getAppId();
        } else {
            // Otherwise the saved start URL is used, and the app id parameter is appended after a
            // literal "?". A saved URL that already had a query would therefore end up with two
            // "?" characters.
            topUrl = Preference.getStartUrl();
            if (topUrl.equals("") && !transfer) {
                // The dialog does not stop onCreate: the rest of setup still runs and loads the
                // URL while it is shown. It cannot be cancelled, and its only button finishes the
                // activity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("起動URLが不明です。");
                alertDialogBuilder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            //自動でjsgAppIdをGETクエリに付与
            topUrl = topUrl + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
        }

        // ブラウザ表示処理
        setContentView(R.layout.activity_webview);
        // The custom client is attached before any load, so every navigation, including the first,
        // passes through CustomWebViewClient.
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new CustomWebViewClient());
        //DB有効化
        String dbPath = getApplicationContext().getDir("localstorage",
                Context.MODE_PRIVATE).getPath();
        // DOM storage is enabled and its database is placed in the app-private "localstorage"
        // directory, so web storage data is kept per app.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(dbPath);


        //プログレスバー初期化
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Kept hidden until loadUrl or onPageStarted calls setLoadingButton.
        progressBar.setVisibility(View.GONE);

        //UserAgentセット(joshige)
        String userVoltageAgentString = mJoshigeCommonIf.getUA();
        // The joshige string is appended to the WebView's default user agent; onPageStarted later
        // passes this combined value to the service check.
        String userAgentString = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgentString + userVoltageAgentString);

        // Intentを取得
        Intent intent = getIntent();
        // IntentからActionを取得
        String action = intent.getAction();
        // ActionがACTION_VIEWの場合はIntentからDataを取得
        if (Intent.ACTION_VIEW.equals(action)) {
            intent.getData();
        }


        // 広告キーを読み込み
        if (getString(R.string.advertisement_flag).equals("0")) {
            // インストール完了を報告
            AdvHelper adv = new AdvHelper();
            // The install is reported only when the advertisement_flag resource is "0";
            // onPageStarted applies the same test to user events.
            adv.registerInstall();
        }


        // Saved cookies are restored for the start URL before the first load, so the first request
        // already carries them.
        loadCookie(topUrl);
        // JavaScriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);

        // On these two device models the WebView is switched to a software layer instead of
        // hardware rendering.
        if ("SC-04E".equals(Build.MODEL) ) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("L-05E".equals(Build.MODEL) ) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Header views and the footer helper are set up before the first load, so the page
        // callbacks find them in place.
        initHeader();
        initFooter();
        loadUrl(topUrl);
    }

    /**
     * スタート処理
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * アプリが開始された時に出る画面が表示されたら実行される
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the WebView timers that onPause paused; these timers are global to all WebViews
        // in the process.
        webView.resumeTimers();
    }

    @Override
    protected void onResumeAfterJsgServiceCheck() {
        // Start notification: AppStartingService runs, and when it completes a popup banner
        // activity opens if any saved popup ids exist.
        if (startNotify && !transfer) {
            new AppStartingService(WebviewActivity.this, popupBannerActive).execute(new ActivityServiceDelegate<Void>() {
                @Override
                public void onCompleted(Void taskResult) {
                    // ポップアップの出現を試みる
                    if (!Preference.getPopupIds().equals("")) {
                        // The banner activity is told it was opened from the webview screen
                        // through the activity_name extra.
                        Intent intent = new Intent(WebviewActivity.this, PopupbannerActivity.class);
                        intent.putExtra("activity_name", "webview");
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Resetting here makes a false value skip only this one resume.
            startNotify = true;
        }

        //ポップアップバナーフラグリセット
        popupBannerActive = false;

        //Notificationの削除を行う
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications each time the screen returns to the foreground.
        notificationManager.cancelAll();

        // 継続決済時にエラー起きた時にトーストで表示させる
        if (!chargeErrorMessage.equals("")) {
            // A charge error left by another screen is shown once, centred, and the string is then
            // emptied so it is not shown again.
            Toast toast = Toast.makeText(getApplicationContext(), chargeErrorMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            chargeErrorMessage = "";

            // Unlocks the display and drops the pending charge: the flag is cleared and the
            // request URL and action are reset and saved. With an empty request URL, onPageStarted
            // finds nothing to retry.
            hideLockView();
            incompleteSettlementing = false;
            mJoshigeChargeIf.saveRequestUrl("");
            mJoshigeChargeIf.setAction(0);
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();

            // Result code 0 is Activity.RESULT_CANCELED.
            setResult(0, null);
        }

        // フォアグラウンド復帰時のJSコールバック
        callbackEnterForeground();


        // バッテリー状態の受信登録
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered here and unregistered in onPause. Because ACTION_BATTERY_CHANGED is sticky,
        // the receiver gets the current battery state as soon as it is registered.
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView and nulls the field, after which the null checks in clearWebView
        // and callbackEnterForeground skip their work.
        clearWebView();
    }

    /**
     * 画面が裏へ回る時に呼ばれる
     */
    @Override
    public void onPause() {
        super.onPause();

        // ローカル通知が無効な場合は通知を削除
        if (!LocalNotificationSetting.getInstance().isValid() ) {
            // Notifications are removed only when local notifications are turned off; the setting
            // is saved in either case.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

        }
        LocalNotificationSetting.getInstance().saveAppSetting();


        // バッテリー状態の受信解除
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch keeps pause working in that case and logs only when debug_flag
            // is "1".
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
                Log.e("Receiver Error", e.getMessage());
            }
        }

        //アクティビティが裏へ回った際にWebviewタイマー停止処理
        webView.pauseTimers();

    }

    /**
     * 活動を開始する前に呼ばれる
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 他のActivityを呼び出す際や画面回転時に呼ばれる
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * キー上げ時
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, "再読込み");
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "終了");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // While the display is locked, both menu items are hidden, unless a not-found error is
        // pending; then the user can still reload or exit.
        if (isDisplayLock && !NotFoundErrorFlag) {
            menu.findItem(MENU_RELOAD).setVisible(false);
            menu.findItem(MENU_EXIT).setVisible(false);
        } else {
            menu.findItem(MENU_RELOAD).setVisible(true);
            menu.findItem(MENU_EXIT).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // 選択したメニューに対する処理
        switch (item.getItemId()) {
            // Reloads the current WebView page and reports the item as handled.
            case MENU_RELOAD:
                reload();
                result = true;
                break;
            case MENU_EXIT:
                finish();
            default:
                result = false;
                break;
        }
        return result;
    }

    /* ウィンドウがフォーカスを得た際に実行
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including after dialogs close, and resizes the WebView, header
        // and footer to the sizes DisplayHelper reports.
        if (hasFocus) {
            DisplayHelper displayHelper = new DisplayHelper(this);
            resizeWebview(displayHelper);
            HeaderHelper headerHelper = new HeaderHelper(this);
            headerHelper.resizeHeader(displayHelper);
            mFooterIf.resizeFooter(displayHelper);
        }
    }

    private void resizeWebview(DisplayHelper displayHelper) {
        // The WebView container is sized to the app screen box and centred. The wide viewport and
        // overview mode then scale the page to fit that box.
        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams((int) displayHelper.getAppScreenWidth(), (int) displayHelper.getAppScreenHeight());
        webviewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webviewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        findViewById(R.id.webview_layout).setLayoutParams(webviewLayoutParams);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    private void initFooter() {
        mFooterIf = new FooterHelper(this);

        // The footer starts as TRANSFER in transfer mode and ETC otherwise, then gets its
        // background from assets. Errors are only logged when debug_flag is "1", and the activity
        // carries on.
        try {
            // フッターの表示種別を設定
            if (transfer) {
                mFooterIf.setFooter(FooterType.TRANSFER);
            } else {
                mFooterIf.setFooter(FooterType.ETC);
            }
            new FooterBackgroundFactory(this).setBackGroundFromAssets();
        } catch (Exception e) {
            if (getString(R.string.debug_flag).equals("1")) {
                Log.d("SetFooterError:", e.getMessage());
            }
        }
        // footerParams is usually still null at this point, because setFooterParams is only called
        // from outside this class. Any resulting error is caught and logged in debug mode.
        try {
            // フッターボタンを全て活性化
            mFooterIf.setAllbuttonEnable(footerParams, true);
        } catch (Exception e) {
            if (getString(R.string.debug_flag).equals("1")) {
                Log.d("EnableButtonError:", e.getMessage());
            }
        }
    }

    private void initHeader() {
        headerBarLayout = (FrameLayout) findViewById(R.id.headerMenuLayout);
        iconBatteryLayout = (FrameLayout) findViewById(R.id.iconBatteryLayout);

        // The header starts hidden; ControlView callers show it through setHeaderVisibility.
        setHeaderVisibility(false);
    }

    /**
     * Updates the header's battery icon, charging marker and clock. batteryLevel and isCharge are
     * kept between broadcasts, so an intent with a different action reuses the last values.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        int batteryLevel;
        boolean isCharge;

        @Override
        public void onReceive(Context context, Intent intent) {
            TextView captionTime = (TextView) findViewById(R.id.timeText);
            ImageView iconBattery = (ImageView) findViewById(R.id.iconBattery);
            ImageView iconBatteryCharging = (ImageView) findViewById(R.id.iconBatteryCharge);

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) ) {
                new HeaderStatusSetting();
                batteryLevel = HeaderStatusSetting.getInstance().getBatteryLevel(intent);
                isCharge = HeaderStatusSetting.getInstance().isCharging(intent);
            }

            // Levels 0, 1 and 2 map to battery icons 01, 02 and 03; any other level leaves the
            // current icon unchanged.
            if (batteryLevel == 0) {
                iconBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_battery_01));
            } else if (batteryLevel == 1) {
                iconBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_battery_02));
            } else if (batteryLevel == 2) {
                iconBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_battery_03));
            }
            if (isCharge) {
                // The charging icon is enabled only while charging, so its drawable can show a
                // different state.
                iconBatteryCharging.setEnabled(true);
            } else {
                iconBatteryCharging.setEnabled(false);
            }

            // The clock text is refreshed only when a battery broadcast arrives, not on a timer.
            String nowTime = HeaderStatusSetting.getInstance().getTime();
            captionTime.setText(nowTime);
        }
    };

    private void callbackEnterForeground() {
        // The hook's name is built as class.method from string resources.
        String func_name = getString(R.string.class_entering_foreground) + "." + getString(R.string.method_entering_foreground);
        // The script runs the hook only if the class exists and the member is a function, so pages
        // without the hook do nothing instead of throwing.
        String load_js =
                getString(R.string.execute_js_scheme) +
                        "if (typeof " + getString(R.string.class_entering_foreground) + " != \"undefined\") " +
                        "{ if (typeof " + func_name + " == \"function\") { " +
                        func_name + "();}}";
        // webView is null after clearWebView, so the call is skipped then.
        if (webView != null) {
            webView.loadUrl(load_js);
        }
    }


    /*ネットワークエラーダイアログ
     */
    public void onNetworkErrorDialog() {
        // The network error dialog cannot be cancelled. OK clears ErrorFlag, reloads and shows the
        // progress bar; until then, onPageStarted and onPageFinished keep the WebView hidden.
        AlertDialog.Builder NetworkErrorDialog = new AlertDialog.Builder(this);
        NetworkErrorDialog.setIcon(R.drawable.icon_push);
        NetworkErrorDialog.setTitle("通信エラー");
        NetworkErrorDialog.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
        NetworkErrorDialog.setCancelable(false);
        NetworkErrorDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorFlag = false;
                        reload();
                        setLoadingButton();
                    }
                });
        NetworkErrorDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1, 2 and 4 all restart the charge flow; other codes are ignored, as are
        // resultCode and data.
        if (1 == requestCode) {
            chargeIf.startJsgChargeFlow();
        } else if (2 == requestCode || 4 == requestCode) {
            chargeIf.startJsgChargeFlow();
        }
    }

    // Cookieがない場合、保存Cookie読み込む
    private void loadCookie(String url) {
        // CookieSyncManager.createInstance has to run before getInstance, and sync starts before
        // any cookie is written.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        String cookiestr = CookieManager.getInstance().getCookie(url);
        // Saved cookies are restored only when the URL has no cookies at all, so live cookies are
        // never overwritten.
        if (cookiestr == null || cookiestr.equals("")) {
            String saveCookie = Preference.getLoadCookie();
            if (saveCookie.length() != 0) {
                // The saved string is split on "; " and each piece is set with a trailing "; ".
                // For example, "a=1; b=2" becomes setCookie(url, "a=1; ") and then setCookie(url,
                // "b=2; "), with a sync after each.
                String[] cookiearray = saveCookie.split("; ", 0);
                for (int i = 0; i < cookiearray.length; i++) {
                    CookieManager.getInstance().setCookie(url, cookiearray[i] + "; ");
                    CookieSyncManager.getInstance().sync();
                }

            }
        }
    }

    @Override
    public void hideLockView() {
        // Only clears the flag; nothing else here is hidden, and the effect appears in the options
        // menu.
        isDisplayLock = false;
    }

    @Override
    public void showLockView() {
        // Only sets the flag; onPrepareOptionsMenu then hides both menu items.
        isDisplayLock = true;
    }

    @Override
    public void setHeaderVisibility(boolean isVisible) {
        if (isVisible) {
            headerBarLayout.setVisibility(View.VISIBLE);
        } else {
            headerBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBatteryVisibility(boolean isVisible) {
        if (isVisible) {
            iconBatteryLayout.setVisibility(View.VISIBLE);
        } else {
            iconBatteryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTimeVisibility(boolean isVisible) {
        // Looks up the clock view on each call instead of caching it.
        TextView captionTime = (TextView) findViewById(R.id.timeText);

        if (isVisible) {
            captionTime.setVisibility(View.VISIBLE);
        } else {
            captionTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadUrl(String Url) {
        // A null or empty URL is ignored; otherwise the progress bar appears until activeButton or
        // nonActiveButton hides it.
        if (Url != null && Url.length() != 0) {
            webView.loadUrl(Url);
            setLoadingButton();
        }
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // Posts the body through the WebView; navigation still passes through CustomWebViewClient.
        webView.postUrl(url, postData);
    }

    @Override
    public void clearWebView() {
        // Clears history and stops loading before detaching the clients and destroying the
        // WebView. Nulling the field makes repeat calls do nothing.
        if (webView != null) {
            webView.clearHistory();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void callNativeApi(String call_back, JSONObject data) {
        String callUrl = "appcall://callbackonly";
        WebDTO dto = new WebDTO(call_back, data);
        dto.sendSuccess(webView, callUrl);

    }

    @Override
    public void activeButton(boolean isbackbuttonactive) {
        try {
            // For TRANSFER and JSG footer types, the footer slides in and is reapplied. Then the
            // back-to-top button is enabled or disabled as asked.
            if (FooterType.getFooterType() == FooterType.TRANSFER
                    || FooterType.getFooterType() == FooterType.JSG) {
                executeFooterAnimation(true);
                mFooterIf.setFooter(FooterType.getFooterType());
            }
            mFooterIf.setButtonEnabled(footerParams, isbackbuttonactive, "back-to-top");

        } catch (Exception e) {
        }
        // Any footer error is ignored, and the progress bar is hidden regardless.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void nonActiveButton(boolean ismenubuttonactive) {
        try {
            // All footer buttons are disabled first, and then only "support" is set as asked. Each
            // step has its own try, so a failure in one does not block the other.
            mFooterIf.setAllbuttonEnable(footerParams, false);
        } catch (Exception e) {
        }

        try {
            mFooterIf.setButtonEnabled(footerParams, ismenubuttonactive, "support");
        } catch (Exception e) {
        }

        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void setLoadingButton() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isButtonEnable(Button button) {
        return button.isEnabled();
    }

    public void setFooterParams(ArrayList<String> Params) {
        // Only a list of exactly seven entries is accepted; for example, a six-entry list is
        // ignored and the previous value stays.
        if (Params != null
                && Params.size() == 7) {
            footerParams = Params;
        }

    }

    public static WebviewActivity getInstance() {
        return instance;
    }

    /**
     * Returning true from shouldOverrideUrlLoading means the app handled the URL and the WebView
     * does not load it; it returns false only for URLs no branch claims.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String currentUrl) {
            Crashlytics.log(Log.INFO,"shouldOverride",currentUrl);
            boolean processFlg = true;

            // URLs that the charge helper recognises as joshige charge links are handled by the
            // app and never loaded.
            if (mJoshigeChargeIf.checkJsgUrl(currentUrl)) {

                // Joshige課金決済への遷移リンク処理スタート

                if (currentUrl.startsWith("http://joshige/chargeRequest?send_data=")) {
                    // JSビの決済アクション遷移 (アプリ用)

                    // Parameter Parser
                    int index = currentUrl.indexOf("?");
                    if (index != -1) {
                        String productId = "";
                        String chargeId = "";
                        // Parser
                        int url_end = currentUrl.indexOf('=');
                        String send_data = currentUrl.substring(url_end + 1);
                        // _ -> + 置換
                        send_data = send_data.replace("_", "+");

                        // After decoding, braces and double quotes are removed:
                        // {"product_id":"p1","u_charge_info_id":"c9"} becomes
                        // product_id:p1,u_charge_info_id:c9, and get_json_parameter reads the keys
                        // from that. Invalid Base64 is ignored, leaving the raw text; any other
                        // exception is rethrown.
                        try {
                            // Base64 デコード
                            byte[] decode_data = Base64.decode(send_data, Base64.NO_WRAP);

                            // バイト配列をString(Unicode)へ変換
                            send_data = new String(decode_data);
                            send_data = send_data.replace("{", "");
                            send_data = send_data.replace("}", "");
                            send_data = send_data.replaceAll("\"", "");
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        productId = mJoshigeCommonIf.get_json_parameter(send_data, "product_id");
                        chargeId = mJoshigeCommonIf.get_json_parameter(send_data, "u_charge_info_id");

                        // The parsed product and charge ids are saved before the charge helper
                        // acts on the URL.
                        mJoshigeLogIf.saveChargeRequestData(productId, chargeId);
                    }
                }

                // Every recognised charge URL, whether or not it is a charge request, is passed on
                // with true.
                chargeIf.checkRetryCharge(currentUrl, true);


            } else if (currentUrl.startsWith(getString(R.string.link_key))) {
                // Others リンク処理
                String params = currentUrl.replace(getString(R.string.link_key), "");

                // アプリ起動処理
                String packageKey = mJoshigeCommonIf.get_link_value(params, getString(R.string.app_start_access_key));
                // If the package is installed, its LogoActivity starts in a new task. If it is
                // missing, getApplicationInfo throws NameNotFoundException and the store details
                // page opens instead.
                if (!packageKey.equals("")) {
                    try {
                        PackageManager pm = getPackageManager();
                        pm.getApplicationInfo(packageKey, PackageManager.GET_META_DATA);
                        Intent i = new Intent();
                        i.setClassName(packageKey, packageKey + ".LogoActivity");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (PackageManager.NameNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageKey));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // 外部アプリ起動処理
                String urlScheme = mJoshigeCommonIf.get_link_value(params, getString(R.string.url_scheme_access_key));
                // The custom scheme opens through ACTION_VIEW; any failure, such as no app
                // handling it, is ignored.
                if (!urlScheme.equals("")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlScheme));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                }

                // 画像保存
                String saveImageKey = mJoshigeCommonIf.get_link_value(params, getString(R.string.save_image_access_key));
                if (!saveImageKey.equals("")) {
                    // Saving runs in an async task with the value taken from the link.
                    new SaveImageAsyncTask(WebviewActivity.this, saveImageKey).execute();
                }

                // webアクセス
                String webUrl = mJoshigeCommonIf.get_link_value(params,getString(R.string.web_access_key));
                // Each link key is checked on its own, so one link can trigger several of these
                // actions in turn.
                if (!webUrl.equals("")) {
                    Uri uri = Uri.parse(webUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                // 動画再生
                if (!mJoshigeCommonIf.get_link_value(params,getString(R.string.play_movie)).isEmpty())
                    {
                    // The value only has to be non-empty; the opening movie is always the one
                    // played.
                    PlayMovieManager playMovieManager = new PlayMovieManager(WebviewActivity.this, false);
                    playMovieManager.playMovie(MovieType.OPENING_MOVIE.resourceId(), true);
                }

            } else {
                // 上記に引っかからないリンクの場合
                try {
                    // A controller built from the app call handles the URL and stops the load. Any
                    // exception also returns true, so a malformed URL is never loaded.
                    Uri uri = Uri.parse(currentUrl);

                    WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                    WebServiceController webServiceController = factory.createFromAppCall(webView);

                    if (webServiceController != null) {
                        webServiceController.run();
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }

                // The transfer response carries status, call_back and sns_id parameters.
                if (currentUrl.startsWith(getString(R.string.jsg_transfer_start_response_url))) {
                    // 引継ぎ認証結果の処理

                    String params = currentUrl.replace(getString(R.string.jsg_transfer_start_response_url), "");

                    String status = mJoshigeCommonIf.get_parameter(params, "status");
                    String callBackUrl = mJoshigeCommonIf.get_parameter(params, "call_back");
                    String snsId = mJoshigeCommonIf.get_parameter(params, "sns_id");

                    // Status "0" is success. The callback URL is URL-decoded, the SNS id is saved
                    // and the start time cleared, and the callback URL and cookie are stored. Then
                    // a transfer-kind session check starts and the success dialog appears.
                    if (status.equals("0")) {
                        try {
                            callBackUrl = URLDecoder.decode(callBackUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        mJoshigeCommonIf.setAppSnsId(snsId);
                        mJoshigeCommonIf.setAppStartTime("");
                        Preference.saveAppStartData(mJoshigeCommonIf);

                        VLinkHelper.accessVLinkAPI();
                        Preference.saveCallbackUrl(callBackUrl);
                        Preference.saveWebviewCookie(callBackUrl);

                        new CheckSessionTask(CALL_KIND_TRANSFER).execute(new TaskDelegate<Void>() {
                            @Override
                            public void onCompleted(Void taskResult) {
                                // 何もしない
                            }
                        });
                        final AlertDialog.Builder CheckDataAlertDialog = new AlertDialog.Builder(WebviewActivity.this);
                        CheckDataAlertDialog.setTitle("認証成功");
                        CheckDataAlertDialog.setMessage("データ引継に成功しました。\nゲームを再開します。");
                        CheckDataAlertDialog.setCancelable(false);
                        // Transfer mode ends before the dialog is dismissed, so later page starts,
                        // footers and goToTop behave as normal mode.
                        transfer = false;
                        CheckDataAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK loads the saved start URL with the app id appended, the same
                                // form onCreate builds outside transfer mode.
                                loadUrl(Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId());
                            }
                        });
                        CheckDataAlertDialog.show();
                    } else {
                        // Any status other than "0" asks to retry. "Yes" reloads topUrl, the
                        // transfer start page; "No" calls goToTop, which in transfer mode clears
                        // cookies and opens NonmemberActivity.
                        AlertDialog.Builder ReTransferDialog = new AlertDialog.Builder(WebviewActivity.this);
                        ReTransferDialog.setTitle("認証エラー");
                        ReTransferDialog.setMessage("IDまたはパスワードに誤りがあります。再入力しますか？");
                        ReTransferDialog.setCancelable(false);

                        ReTransferDialog.setPositiveButton(
                                "はい",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadUrl(topUrl);
                                    }
                                });
                        ReTransferDialog.setNegativeButton(
                                "いいえ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        goToTop();
                                    }
                                });
                        ReTransferDialog.show();
                    }
                } else if (mMailHelper.checkMailUrl(currentUrl)) {
                    // Mail URLs start mail instead of loading.
                    mMailHelper.startMail(currentUrl);
                } else {
                    // Only unmatched URLs reach this line, so only they are loaded by the WebView.
                    processFlg = false;
                }
            }
            if (processFlg) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error code, description and failing URL is logged to Crashlytics before it is
            // classified.
            Crashlytics.log(Log.ERROR,"errorCode", String.valueOf(errorCode));
            Crashlytics.log(Log.ERROR,"errorInfo", description);
            Crashlytics.log(Log.ERROR,"failingUrl", failingUrl);
            switch (errorCode) {
                case ERROR_TIMEOUT://タイムアウト
                case ERROR_HOST_LOOKUP://ホスト不明（DNS Lookup）
                case ERROR_CONNECT://サーバーへの接続失敗
                    // Timeout, DNS and connection failures set ErrorFlag, which keeps the WebView
                    // hidden until the dialog's OK reloads.
                    ErrorFlag = true;
                    onNetworkErrorDialog();
                    break;
                case ERROR_UNKNOWN://不明なエラー
                case ERROR_REDIRECT_LOOP://リダイレクトループ
                    // Unknown and redirect-loop errors go back one page if possible; otherwise
                    // they reload the start URL. topUrl is overwritten in that case, so goToTop
                    // and the payment-retry check use the new value afterwards.
                    NotFoundErrorFlag = true;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        topUrl = Preference.getStartUrl() +"?"+ getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
                        loadUrl(topUrl);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Page start: the service check runs on every page; the rest of the work runs only
            // when checkExceptionalTransition returns false.
            Crashlytics.log(Log.INFO,"onPageStarted",url);

            // SNS IDが空の場合、保存データを読み込む
            String appSnsId = mJoshigeCommonIf.getAppSnsId();
            // If the SNS id is empty, saved start data is loaded first, so the service check
            // receives a stored id.
            if (StringUtils.isEmpty(appSnsId)) {
                Preference.loadAppStartData(mJoshigeCommonIf);

            }
            // Service Check
            App.getJsgServiceCheck().serviceCheck(WebviewActivity.this, webView.getSettings().getUserAgentString(), mJoshigeCommonIf.getAppSnsId(),
                    new JsgServiceCheck.CompleteCheckInterface () {
                        @Override
                        public void onCompleteCheck() {
                        }
                    });

            // 移行開始URLへの例外的な遷移でない場合のみ処理する
            if (!checkExceptionalTransition(url)) {

                // Cookieがない場合、保存Cookie読み込む
                loadCookie(url);

                // A pending network error hides the WebView even while a new page loads.
                if (ErrorFlag) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }

                setLoadingButton();

                // 広告キーを読み込み
                if (getString(R.string.advertisement_flag).equals("0")) {
                    // ユーザーアクションを報告
                    AdvHelper adv = new AdvHelper();
                    // User events are reported only when advertisement_flag is "0".
                    adv.registerUserEvent(url);
                }

                // サイト内ページの場合
                if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl())) {
                    // PageStartService runs only for URLs under the site URL.
                    new PageStartService().execute();
                }

                // 決済導線判定 (決済未完了フラグOFF 且つ トップ、またはマイページ)
                if (!incompleteSettlementing && (UriWrapper.containsPath(url, topUrl) ||
                        UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl() + getString(R.string.mypage_url)))) {
                    // 継続決済処理
                    if (!mJoshigeChargeIf.loadRequestUrl().equals("")) {
                        // A saved charge request is retried only on the top or my page, and only
                        // if no retry is already in progress. The flag then blocks further retries
                        // and also skips the transition log on this and later pages until it is
                        // cleared.
                        incompleteSettlementing = true;
                        chargeIf.checkRetryCharge(mJoshigeChargeIf.loadRequestUrl(), false);
                    }
                }

                // 決済未完了フラグONの場合、Webview遷移ログは送信しない
                if (!incompleteSettlementing && ! BaseActivity.transfer && !isJoshigeAsyncTask) {
                    // 通常ログ送信
                    mJoshigeLogIf.ProblemReport();
                }

                // Unlike shouldOverrideUrlLoading, a native-app controller here runs alongside the
                // load without stopping it, and exceptions are ignored.
                try {
                    Uri uri = Uri.parse(url);

                    WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                    WebServiceController webServiceController = factory.createFromNativeApp(webView);

                    if (webServiceController != null) {
                        webServiceController.run();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Crashlytics.log(Log.INFO,"OnPageFinished",url);
            // Every finished page is scrolled back to the top.
            webView.scrollTo(0, 0); // どんなページでも強制的に一番上のpositionへ。
            // Site result data is reloaded on every finish, so the charge callback URL is current
            // for the comparison below.
            mJoshigeChargeIf.loadSiteResultData();
            final String chargeFinishUrl = mJoshigeChargeIf.getSiteCallBackUrl();

            // The footer type is derived from this URL before activeButton reads it.
            FooterType.setFooterType(url);

            hideLockView();

            // All pages first get their buttons enabled, including back-to-top. The maintenance
            // page then disables all but support, and the charge-finish and charge-error pages
            // disable back-to-top.
            activeButton(true);

            if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.maintenance_url))) {
                hideLockView();
                nonActiveButton(true);
            } else if ((!chargeFinishUrl.equals("") && UriWrapper.containsPath(url, chargeFinishUrl)) ||
                    url.startsWith("http://joshige/charge/chargeResponseError")) {
                hideLockView();
                activeButton(false);
                // For example, a code of 3 shows the billing error dialog and is reset to 0. A
                // code of 1 shows nothing and is left at 1.
                if (chargeErrorReponseCode != 0) {
                    if (chargeErrorReponseCode != 1) {
                        contactUrl = App.getEnvironmentHelper().getSiteUrl() + getString(R.string.billing_help_url);
                        AlertDialog.Builder ContinueBillingDialog = new AlertDialog.Builder(WebviewActivity.this);
                        ContinueBillingDialog.setTitle("課金エラー");
                        ContinueBillingDialog.setMessage("追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。");
                        ContinueBillingDialog.setCancelable(false);
                        ContinueBillingDialog.setPositiveButton(
                                "詳細",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadUrl(contactUrl);
                                    }
                                });
                        ContinueBillingDialog.setNegativeButton(
                                "閉じる",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                        ContinueBillingDialog.show();
                        chargeErrorReponseCode = 0;
                    }
                }
            }

            // After a network error the WebView stays hidden even though the page finished.
            if (ErrorFlag) {
                webView.setVisibility(View.GONE);
            }

            // Cleared after one finished page, so the menu exception lasts only until the next
            // page completes.
            if (NotFoundErrorFlag) {
                NotFoundErrorFlag = false;
            }

        }

        /**
         * Outside transfer mode, a load of the transfer start request URL triggers goForward and
         * returns true, which skips the rest of onPageStarted; goForward moves only if forward
         * history exists.
         */
        private boolean checkExceptionalTransition(String url) {
            boolean active = false;

            if (!BaseActivity.transfer && UriWrapper.containsPath(url,
                    App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_start_request_url) + App.getEnvironmentHelper().getAppId())) {
                webView.goForward();
                active = true;
            }

            return active;
        }

    }

    public void setSupportType(int type){
        // Stores whatever SeasonType.getType returns for the given type.
        this.supportType = SeasonType.getType(type);
    }

    public void executeFooterAnimation(boolean isVisible){
        // A new animator is built on each call from the footer helper's height.
        FooterAnimator footerAnimator = new FooterAnimator(mFooterIf.footerHeight, this);
        footerAnimator.setFooterVisibility(isVisible);
    }

    public void goToTop() {
        // The footer is hidden first. In transfer mode the non-member screen opens; otherwise
        // topUrl reloads.
        executeFooterAnimation(false);
        if(transfer){
            showNonmemberTop();
        }else{
            loadUrl(topUrl);
        }
    }

    private void showNonmemberTop(){
        final Intent intent = new Intent(this, NonmemberActivity.class);
        // すべてのCookieの削除
        CookieManager cookieManager = CookieManager.getInstance();

        // Before Lollipop, cookies are removed synchronously. From Lollipop on, removal is
        // asynchronous, so NonmemberActivity starts in the callback, only after every cookie has
        // been deleted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            startActivity(intent);
            finish();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Plain setter; no other method in this class reads the field.
     */
    public void setMoviePlayServiceInstance(MoviePlayService moviePlayService){
        moviePlayServiceInstance = moviePlayService;
    }

    public MoviePlayService getMoviePlayServiceInstance(){
        return moviePlayServiceInstance;
    }
}
