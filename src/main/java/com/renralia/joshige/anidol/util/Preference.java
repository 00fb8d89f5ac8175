/*
 * Static helpers that store app state in several private SharedPreferences files through the App
 * singleton, each file named by a string resource. The files hold the login data (callback URL and
 * cookie), recovery data, app-start data, popup banner state, an install marker, a push token and
 * an ad-id registration flag. Recovery and app-start data move between these files and a
 * JsgCommonHelper, which the load methods reset before filling it. Every write uses commit, so it
 * finishes before the method returns. Reads default to an empty string, or to false, when a key is
 * absent.
 */
package com.renralia.joshige.anidol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

import org.apache.commons.lang3.StringUtils;

public class Preference {

	// ----- ----- ----- ----- -----
    // 定数
	// ----- ----- ----- ----- -----
	private static final String PREFERENCE_KEY_APP_START_TIME			= "AppStartTime";			// アプリ起動時刻を保存するプリファレンスのキー名
    /**
     * Kept in the login file. saveCookie and saveWebviewCookie write it only while it is still
     * empty.
     */
    private static final String PREFERENCE_KEY_COOKIE					= "Cookie";					// CookieをSharedPreferenceに保存するためのキー名
    /**
     * Kept in the login file. A non-empty value marks a returning login and also serves as the
     * start URL.
     */
    private static final String PREFERENCE_KEY_CALLBACKURL				= "CallbackUrl";			// ログイン後のリダイレクトURLを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_RECOVERY_STATUS		    = "Status";					// 復旧前提TOPステータスを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_RECOVERY_CONFIRM			= "ConfirmStatus";			// 0:アプリ戻り判定での復旧確認施行済ステータスを保存するプリファレンスのキー名
    /**
     * Same key text as PREFERENCE_KEY_APP_SNS_ID. The two are written through different preference
     * file names.
     */
    private static final String PREFERENCE_KEY_RECOVERY_SNSID			= "SnsId";					// 復旧しようとしていたSnsIdを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_APP_SNS_ID				= "SnsId"; 					// アプリ開始時のSnsIdを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_POPUP_ID					= "PopupIds";				// 既読済みポップアップIDを保存するプリファレンスのキー名
    private static final String PREFERENCE_KEY_POPUP_READ_DATE			= "PopupReadDate";			// ポップアップを最後に開いた日付を保存するプリファレンスのキー名


    // ----- ----- ----- ----- -----
    // 何度目のログインかどうか判定する
    // ----- ----- ----- ----- -----
	/**
     * 何度目のログインかどうか判定する
     * @return 初回ログインの場合true
     */
    public static boolean checkFirstLogin(){
    	// Starts as true and becomes false only when a non-empty callback URL is stored, so an
    	// absent key counts as a first login.
    	boolean returnValue = true;

    	// SharedPreferencesにリダイレクトURLが保存されていなければ初回ログインと判定する
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        String callbackUrl = pref.getString(PREFERENCE_KEY_CALLBACKURL, "");
        if (callbackUrl.length() != 0){
        	returnValue = false;
        }
    	return returnValue;
    }

    // ----- ----- ----- ----- -----
    // アプリ起動URLの取得
    // ----- ----- ----- ----- -----
    /**
     * アプリ起動時に参照するStartURLをSharedPreferenceから取得する
     * @return アプリ起動時に参照するStartURL
     */
    public static String getStartUrl(){
		// SharedPreferenceからアプリの起動先URLを取得する
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        // Reads the same key as checkFirstLogin, so it returns empty until saveCallbackUrl has
        // stored a URL.
        return pref.getString(PREFERENCE_KEY_CALLBACKURL, "");
    }

    // ----- ----- ----- ----- -----
    // ログイン後のリダイレクトURLを保存する
    // ----- ----- ----- ----- -----
    /**
     * ログイン後のリダイレクトURLを保存する
     * @param url 保存するURL
     */
    public static void saveCallbackUrl(String url){
    	// URLが渡されたかチェック
    	if (url.length() != 0){
        	// SharedPreferencesにリダイレクトURLを保存する(上書き)
    		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
            // Reached only for a non-empty url, so an empty one leaves the previous value in
            // place. A null url throws NullPointerException at the length check.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFERENCE_KEY_CALLBACKURL, url);
            editor.commit();
        }
    }

    // ----- ----- ----- ----- -----
    // Cookieを保存する
    // ----- ----- ----- ----- -----
    /**
     * Cookieを保存する
     * @param cookie 保存するCookie文字列
     */
    public static void saveCookie(String cookie){
		// すでにCookieを保存済みかチェック
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
		// Write-once: a cookie is stored only while none is saved, so later calls keep the first
		// value until the login preferences are cleared.
		String loadCookie = pref.getString(PREFERENCE_KEY_COOKIE, "");
		if (loadCookie.length() == 0) {

			// SharedPreferencesにCookieを保存する
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFERENCE_KEY_COOKIE, cookie);
			editor.commit();
        }
    }

    // ----- ----- ----- ----- -----
    // WebViewからCookieを取得して保存する
    // ----- ----- ----- ----- -----
    /**
     * WebViewからCookieを取得して保存する
     * @param url Cookie所属URL
     */
    public static void saveWebviewCookie(String url){
		// すでにCookieを保存済みかチェック
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
		String loadCookie = pref.getString(PREFERENCE_KEY_COOKIE, "");
		if (loadCookie.length() == 0) {

			// URLからCookie取得する
			CookieManager cookieManager = CookieManager.getInstance();
			// May be null when the WebView store holds no cookie for this url.
			String saveCookie = cookieManager.getCookie(url);

			// SharedPreferencesにCookieを保存する
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFERENCE_KEY_COOKIE, saveCookie);
			editor.commit();
        }
    }

    // ----- ----- ----- ----- -----
    // 復旧前提情報を保存する
    // ----- ----- ----- ----- -----
    /**
     * 復旧前提情報を保存する(ステータス情報、確認ステータス、復旧しようとしていたSnsIdをプリファレンスに保存する)
     * @param jsgCommon 復旧前提情報を保持しているjsgCommonオブジェクト
     */
    public static void saveRecoveryData(JsgCommonHelper jsgCommon){

    	// プリファレンス情報取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_recovery), Context.MODE_PRIVATE);
		// All three recovery values go into one commit, so they are saved together.
		SharedPreferences.Editor editor = pref.edit();

		// 復旧ステータス、確認ステータス、SnsIdをセット
		editor.putString(PREFERENCE_KEY_RECOVERY_STATUS, jsgCommon.getStatus());
		editor.putString(PREFERENCE_KEY_RECOVERY_CONFIRM, jsgCommon.getConfirmStatus());
		editor.putString(PREFERENCE_KEY_RECOVERY_SNSID, jsgCommon.getRecoverySnsId());
		editor.commit();
    }

    // ----- ----- ----- ----- -----
    // 復旧前提情報を読み込む
    // ----- ----- ----- ----- -----
    /**
     * 復旧前提情報をプリファレンスから読み込む(ステータス情報、確認ステータス、復旧しようとしていたSnsIdをプリファレンスから読み込む)
     * @param jsgCommon 保存先であるjsgCommonオブジェクト
     */
    public static void loadRecoveryData(JsgCommonHelper jsgCommon){

    	// プリファレンス情報取得
		jsgCommon.init();
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_recovery), Context.MODE_PRIVATE);

		// JsgCommonHelperに復旧ステータス、確認ステータス、SnsIdをセット
		jsgCommon.setStatus(pref.getString(PREFERENCE_KEY_RECOVERY_STATUS, ""));
		jsgCommon.setConfirmStatus(pref.getString(PREFERENCE_KEY_RECOVERY_CONFIRM, ""));
		jsgCommon.setRecoverySnsId(pref.getString(PREFERENCE_KEY_RECOVERY_SNSID, ""));
    }

    // ----- ----- ----- ----- -----
    // アプリ開始情報を保存する(SnsId、アプリ起動時刻をプリファレンスに保存する)
    // ----- ----- ----- ----- -----
    /**
     * アプリ開始情報を保存する(SnsId、アプリ起動時刻を保持するjsgCommonのデータをSharedPreferenceに保存する)
     * @param jsgCommon アプリ開始情報を保持しているjsgCommonオブジェクト
     */
    public static void saveAppStartData(JsgCommonHelper jsgCommon){

    	// プリファレンス情報取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// アプリ開始情報をセット
		editor.putString(PREFERENCE_KEY_APP_SNS_ID, jsgCommon.getAppSnsId());
		// The start time is stored as the string the helper holds and is not parsed here.
		editor.putString(PREFERENCE_KEY_APP_START_TIME, jsgCommon.getAppStartTime());
		editor.commit();

		// Runs after the commit and sets the same app SnsId as the Crashlytics user identifier.
		Crashlytics.getInstance().core.setUserIdentifier(jsgCommon.getAppSnsId());
    }

    // ----- ----- ----- ----- -----
    // アプリ開始情報を読み込む(SnsId、アプリ起動時刻をプリファレンスから読み込む)
    // ----- ----- ----- ----- -----
    /**
     * アプリ開始情報を読み込む(SnsId、アプリ起動時刻をSharedPreferenceから取得する)
     * @param jsgCommon 保存先であるjsgCommonオブジェクト
     */
    public static void loadAppStartData(JsgCommonHelper jsgCommon){

    	// プリファレンス情報取得
		jsgCommon.appStartDataInit();
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE);

		// JsgCommonHelperにアプリ開始情報をセット
		jsgCommon.setAppSnsId(pref.getString(PREFERENCE_KEY_APP_SNS_ID, ""));
		jsgCommon.setAppStartTime(pref.getString(PREFERENCE_KEY_APP_START_TIME, ""));
    }

    // ----- ----- ----- ----- -----
    // 既読済みポップアップIDを保存する
    // ----- ----- ----- ----- -----
    /**
     * 既読済みポップアップIDをSharedPreferenceに保存する
     * @param popupIds 既読済みポップアップIDを連結したカンマ区切り文字列
     */
    public static void savePopupIds(String popupIds){

    	// プリファレンス情報取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 既読ポップアップID情報をセット
		editor.putString(PREFERENCE_KEY_POPUP_ID, popupIds);
		editor.commit();
    }

    // ----- ----- ----- ----- -----
    // 既読済みポップアップIDを取得する
    // ----- ----- ----- ----- -----
    /**
     * 既読済みポップアップIDをSharedPreferenceから取得する
     * @return 過去参照済みのポップアップID(カンマ区切りで連結された文字列)
     */
    public static String getPopupIds(){

    	// プリファレンス情報取得
    SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);

	// プリファレンスから既読済みポップアップID情報を取得
	return pref.getString(PREFERENCE_KEY_POPUP_ID, "");
    }

    // ----- ----- ----- ----- -----
    // ポップアップを最後に開いた日付を保存する
    // ----- ----- ----- ----- -----
    /**
     * ポップアップを最後に開いた日付をSharedPreferenceに保存する
     * @param popupReadDate ポップアップを最後に開いた日付
     */
    public static void savePopupReadDate(String popupReadDate){

    	// プリファレンス情報取得
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// ポップアップを最後に開いた日付情報をセット
		editor.putString(PREFERENCE_KEY_POPUP_READ_DATE, popupReadDate);
		editor.commit();
    }

    // ----- ----- ----- ----- -----
    // ポップアップを最後に開いた日付を取得する
    // ----- ----- ----- ----- -----
    /**
     * ポップアップを最後に開いた日付をSharedPreferenceから取得する
     * @return ポップアップを最後に開いた日付
     */
    public static String getPopupReadDate(){

    	// プリファレンス情報取得
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);

		// プリファレンスからポップアップを最後に開いた日付を取得
		return pref.getString(PREFERENCE_KEY_POPUP_READ_DATE, "");
    }

    // ----- ----- ----- ----- -----
    // Cookieを取得する
    // ----- ----- ----- ----- -----
    /**
     * Cookieを取得する
     * @return 取得したCookie文字列
     */
    public static String getLoadCookie(){
    	// SharedPreferenceをインスタンス化
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);

		// preferenceからCookieを読み出す
		// Empty string when no cookie has been saved.
		return pref.getString(PREFERENCE_KEY_COOKIE, "");
    }

    /**
     * インストール済みをプリファレンスに保存する
     */
    public static void saveInstall(){
    	// Unlike the constant keys above, the file and key names here come from string resources.
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_adstore), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();

    	// The stored value is a fixed marker text. getInstall returns it after this call and an
    	// empty string before it.
    	editor.putString(App.getInstance().getString(R.string.preference_key_adstore_install), "インストール済");
    	editor.commit();
    }

    /**
     * インストール判定
     */
    public static String getInstall(){
    	SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_adstore), Context.MODE_PRIVATE);
    	// Returns the marker string rather than a boolean, so empty means saveInstall has not run
    	// since this file was last cleared.
    	return pref.getString(App.getInstance().getString(R.string.preference_key_adstore_install), "");
    }

	/**
	 * プッシュ通知
	 * トークン取得をプリファレンスに保存する
	 */
	public static void saveToken(String push_token){
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Overwrites any earlier token. isRegisterToken compares new tokens against this value.
		editor.putString(App.getInstance().getString(R.string.preference_key_token), push_token);
		editor.commit();
	}

	/**
	 * プッシュ通知
	 * トークン登録要否をチェックする
	 * @param res_token トークン
	 * @return true：登録が必要 false：登録不要
	 */
	public static boolean isRegisterToken(String res_token){
		// Worked cases: a null or empty res_token gives false. If token A is stored, A gives false
		// and B gives true. If nothing is stored, any non-empty token gives true, because the
		// stored default is empty.
		boolean _ret = false;

		// トークンが空でない場合
		if(!StringUtils.isEmpty(res_token)){

			// プリファレンスに接続
			SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);

			// 保存されているトークンを取得
			String stored_token = pref.getString(App.getInstance().getString(R.string.preference_key_token), "");

			// 保存されているトークンが、今回取得したトークンと異なる場合
			if(!stored_token.equals(res_token)){
				_ret = true;
			}
		}
		return _ret;
	}

	/**
	 * 広告ID
	 * 端末IDの登録結果をプリファレンスに保存する
	 */
	public static void saveAdIdResistResult(boolean result){
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Stored as a boolean. checkAdIdRegist reads it with false as the default, so a value
		// never saved counts as not registered.
		editor.putBoolean(App.getInstance().getString(R.string.preference_key_ad_id_regist_result), result);
		editor.commit();
	}

	/**
	 * 広告ID
	 * 端末IDの登録状態を返す
	 */
	public static boolean checkAdIdRegist(){

		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
		return pref.getBoolean(App.getInstance().getString(R.string.preference_key_ad_id_regist_result), false);
	}

	/**
	 * プリファレンス情報のクリア
	 */
	public static void clearPreferences(String sharedPreference){
		// Takes a preference file name, not a resource id, and removes every key in that file. Any
		// exception is caught and ignored, so callers see no failure.
		try {
    		SharedPreferences pref = App.getInstance().getSharedPreferences(sharedPreference, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
		}
	}
}
