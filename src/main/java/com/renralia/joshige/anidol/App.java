/*
 * Sets up process-wide state once, before any activity opens. It builds the EnvironmentHelper,
 * starts Crashlytics tagged with the stored SNS id, optionally starts Adjust tracking, then
 * registers and triggers the JsgServiceCheck. Activities reach the shared state through static
 * getters: the current Activity, the single JsgServiceCheck, the EnvironmentHelper and the App
 * instance. The constructor stores the instance before onCreate runs, and setCrashlytics relies on
 * that when it calls getInstance().
 */
package com.renralia.joshige.anidol;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.anidol.util.EnvironmentHelper;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.SilentLogger;

public class App extends Application{

	/**
	 * Static and null until the first setActivity call. BaseActivity updates it in onCreate and
	 * onResume, so it points to the screen most recently created or resumed.
	 */
	private static 	Activity 						activity = null;   //現在起動中のアクティビティを保持する
	/**
	 * Created when the class loads, so it already exists when onCreate calls initJsgServiceCheck.
	 * Every activity shares this one instance.
	 */
	private static 	JsgServiceCheck 				jsgServiceCheck = new JsgServiceCheck();

	/**
	 * Assigned in onCreate; getEnvironmentHelper returns null if it is read before then.
	 */
	private static 	EnvironmentHelper 				environmentHelper;
	private static	App 							instance;

	public void onCreate() {
		super.onCreate();

		// 環境関連の定数をまとめて保持するクラスをセット
		environmentHelper = new EnvironmentHelper(getApplicationContext());

		// Runs after environmentHelper is set and before Adjust and the service check; it needs
		// instance, which the constructor has already assigned.
		setCrashlytics();

		// Adjust is configured only when the advertisement_flag resource equals "0". BaseActivity
		// applies the same check before calling Adjust.onResume and Adjust.onPause.
		if(getString(R.string.advertisement_flag).equals("0")){
			AdjustConfig config = new AdjustConfig(
					this,
 					getString(R.string.adjust_app_token),
 					AdjustConfig.ENVIRONMENT_PRODUCTION);

			config.setLogLevel(LogLevel.INFO);
			Adjust.onCreate(config);
		}

		// JSGサービス状態監視のイベントリスナをセット
		getJsgServiceCheck().initJsgServiceCheck(
				getEnvironmentHelper().getAppId(),
				getResources().getDrawable(R.drawable.icon_push),
				getString(R.string.debug_flag).equals("1")
				);

		// ゲーム起動時の強制チェックを行う
		getJsgServiceCheck().onceForceCheck();
	}

	@Override
	public void onTerminate() {
	    super.onTerminate();
	}

	public App() {
		instance = this;
	}

	public static App getInstance() {
			return instance;
	}

	/**
	 * 現在起動中のActivityをセットする
	 *
	 * @param activityArg
	 */
	public static void setActivity(Activity activityArg){
		activity = activityArg;
	}

	/**
	 * 現在起動中のActivityを取得する
	 *
	 * @return Activity
	 */
	public static Activity getActivity(){
		return activity;
	}

	/**
	 * @return JsgServiceCheck
	 */
	public static JsgServiceCheck getJsgServiceCheck() {
		return jsgServiceCheck;
	}

	/**
	 * 環境関連の定数をまとめて保持するEnvironmentHelperを取得する
	 * @return EnvironmentHelper
	 */
	public static EnvironmentHelper getEnvironmentHelper() {
		return environmentHelper;
	}

	/**
	 * Crashlyticsのセットアップ
	 */
	private void setCrashlytics() {

		// SilentLogger suppresses Fabric's own log output. Fabric.with starts the Crashlytics kit,
		// which must happen before the user identifier is set on it below.
		Fabric fabric = new Fabric.Builder( getInstance().getApplicationContext() )
					.kits( new Crashlytics() ).logger( new SilentLogger() ).build();
		Fabric.with(fabric);

		// ユーザーIDのセット(PreferenceからSNS IDを取得)
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(helper);

		// Crash reports are tagged with the SNS id that loadAppStartData placed in the helper on
		// the previous step.
		Crashlytics.getInstance().core.setUserIdentifier( helper.getAppSnsId() );
	}
}
