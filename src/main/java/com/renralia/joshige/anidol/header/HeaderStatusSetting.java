/*
 * Static helpers read the battery level band and the charging state from a battery status Intent,
 * and format the current time.
 */
package com.renralia.joshige.anidol.header;

import android.content.Intent;
import android.os.BatteryManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderStatusSetting {

	private enum Battery {
		Low, Normal, High,
	}

	private static HeaderStatusSetting instance = new HeaderStatusSetting();

	public static HeaderStatusSetting getInstance() {
		return instance;
	}

	public static int getBatteryLevel(Intent battery) {
		final double LOW = 0.33;
		final double NORMAL = 0.66;

		int result = 0;
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// The level-to-scale ratio maps to a Battery ordinal: up to 0.33 gives 0 (Low), up to 0.66
		// gives 1 (Normal), and above that gives 2 (High); for example, 50 of 100 is 0.5, which
		// gives 1. If both extras are missing, -1/-1 is 1 and the result is High.
		float ratio = (float)level / scale;
		if (ratio <= LOW) {
			result = Battery.Low.ordinal();
		}
		else if (ratio <= NORMAL) {
			result = Battery.Normal.ordinal();
		}
		else if (ratio > NORMAL) {
			result = Battery.High.ordinal();
		}
		
		return result;
	}

	public static Boolean isCharging(Intent battery) {
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging, so a plugged-in full battery still returns true.
		return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
	}
	
	public static String getTime() {
		Date now = new Date();
		// Uses 24-hour hours and minutes in the default time zone, for example 09:05.
		DateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(now);
	}
}
