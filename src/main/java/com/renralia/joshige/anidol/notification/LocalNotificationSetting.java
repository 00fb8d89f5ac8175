/*
 * Holds an app-wide on/off flag for local notifications. It is loaded from shared preferences when
 * the singleton is created and written back only when saveAppSetting is called.
 */
package com.renralia.joshige.anidol.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;

public class LocalNotificationSetting {

	private static LocalNotificationSetting instance = new LocalNotificationSetting();
	private LocalNotificationSetting() {
		// The field initializer runs before this constructor body, so the loaded value is the one
		// kept.
		isValidForApp = loadAppSetting();
	}
	public static LocalNotificationSetting getInstance() {
		return instance;
	}
	private boolean isValidForApp = false;

	public boolean getAppSetting() {
		return isValidForApp;
	}
	
	/**
	 * This changes the value in memory only; saveAppSetting persists it.
	 */
	public void setAppSetting(boolean appSetting) {
		this.isValidForApp = appSetting;
	}
	
	public boolean isValid() {
		return this.isValidForApp;
	}

	public void saveAppSetting() {
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push) , Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), this.isValidForApp);
        // commit writes synchronously on the calling thread.
        ed.commit();
	}

	private boolean loadAppSetting() {
		SharedPreferences pref = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push) , Context.MODE_PRIVATE);
 		// Returns true when nothing has been saved yet.
 		return pref.getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), true);
	}
}
