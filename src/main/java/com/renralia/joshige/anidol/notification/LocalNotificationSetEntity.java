/*
 * Holds the message, notification id and delay in milliseconds for a local alarm. The delay is
 * either given in seconds or derived from a yyyyMMdd date at 10:00. The year part of the date is
 * ignored and the next occurrence of that month and day is used instead; a date more than seven
 * days away gives a zero delay, which isValid rejects.
 */
package com.renralia.joshige.anidol.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * ローカル通知を登録する情報
 */
public class LocalNotificationSetEntity {

	/**
	 * 通知日の以下の日数前を過ぎている場合にローカル通知を登録する。<br>
	 * -7: 通知予定日の7日前
	 */
	private static final int NOTIFICATION_DAY_LEG_DATE = -7;

	/** 通知する時刻（時） */
	private static final int NOTIFICATION_DAY_PUSH_TIME = 10;

	private final String messages;
	private final int delay;
	private final int tag;

	/**
	 * コンストラクタ
	 * @param messages メッセージ
	 * @param tag 通知ID
	 * @param delay 遅延時間（秒）
	 */
	public LocalNotificationSetEntity(final String messages, final int tag, final int delay) throws Exception {
		this.messages = messages;
		// Seconds become milliseconds, so 60 becomes 60000.
		this.delay = (int) TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
		this.tag = tag;
	}

	/**
	 * コンストラクタ
	 * @param messages メッセージ
	 * @param tag 通知ID
	 * @param date 通知日の日付（yyyyMMdd）
	 */
	public LocalNotificationSetEntity(final String messages, final int tag, final String date) throws Exception {
		this.messages = messages;
		this.delay = getDelayTime(date);
		this.tag = tag;
	}

	/**
	 * 通知日を基に遅延時間を求める
	 * 通知日の10時に通知をする。
	 * ただし、通知日の7日前を過ぎていない場合は0を返す。
	 * 
	 * @param date 通知日
	 * @return 遅延時間
	 * @throws Exception 例外
	 */
	private int getDelayTime(String date) throws Exception {
		int result = 0;
		
		// An empty date gives a delay of 0; a string shorter than eight characters, or one whose
		// month or day is not numeric, throws, and the setter treats that as an invalid entity.
		if (!date.equals("")) {
			final int month = Integer.valueOf(date.substring(4, 6)) - 1; //月
			final int day = Integer.valueOf(date.substring(6, 8)); //日
			Calendar now = Calendar.getInstance();
			now.setTime((new Date()));
			int year = getYear(month, day, now);
	
			Calendar reminder = Calendar.getInstance();
			// The reminder is set to 10:00:00 on that day; set leaves the millisecond field at its
			// current value.
			reminder.set(year, month, day, NOTIFICATION_DAY_PUSH_TIME, 0, 0);
	
			Calendar legDate = Calendar.getInstance();
			legDate = (Calendar) reminder.clone();
			legDate.add(Calendar.DATE, NOTIFICATION_DAY_LEG_DATE);
		
			// Example: at 5 March 12:00 with the date 0310, the reminder is 10 March 10:00 and the
			// threshold is 3 March 10:00; now is after that, so the delay is 4 days 22 hours in
			// ms. With 0320 the threshold is 13 March, which is not yet reached, so the delay is
			// 0.
			if (now.after(legDate)) {
				result = (int) (reminder.getTimeInMillis() - now.getTimeInMillis());
			}
		}

		return result;
	}

	/**
	 * Returns this year if that month and day at 10:00 are still ahead, and next year otherwise.
	 * At 5 March 11:00, for example, 0305 and 0201 give next year and 0306 gives this year.
	 */
	private int getYear(int month, int day, Calendar now) {
		//取り合えず来年
		int year = now.get(Calendar.YEAR) + 1;
		
		//同じ月だったら
		if (month == now.get(Calendar.MONTH)) {
			//同じ日付の場合は、時刻で判断
			if (day == now.get(Calendar.DATE)) {
				year = now.get(Calendar.HOUR_OF_DAY) < NOTIFICATION_DAY_PUSH_TIME ? now
						.get(Calendar.YEAR) : year;
			} else {
				//同じ月の場合は、予定日次第
				year = now.get(Calendar.DATE) < day ? now
						.get(Calendar.YEAR) : year;
			}
		} else {
			//通知月が今月より後なら今年
			year = now.get(Calendar.MONTH) < month ? now.get(Calendar.YEAR)
					: year;
		}
		
		return year;
	}

	/**
	 * ローカル通知を登録する情報の有効性を判定する
	 * @return 有効かどうか
	 */
	public boolean isValid() {
		// Requires a non-empty message, a delay strictly above zero and an id that is not
		// negative; a zero delay from a distant date fails here.
		return !this.messages.equals("") && this.delay > 0 && this.tag >= 0;
	}

	/**
	 * メッセージを取得する
	 * @return メッセージ
	 */
	public String getMessages() {
		return this.messages;
	}

	/**
	 * 遅延時間を取得する
	 * @return 遅延時間（アラームセットするために現在時間にプラスするミリ秒）
	 */
	public int getDelay() {
		return this.delay;
	}

	/**
	 * 通知IDを取得する
	 * @return 通知ID
	 */
	public int getTag() {
		return this.tag;
	}
}
