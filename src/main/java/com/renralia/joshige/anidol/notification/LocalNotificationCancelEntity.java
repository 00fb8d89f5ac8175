/*
 * Holds the notification id to cancel; any negative id is invalid and zero is valid.
 */
package com.renralia.joshige.anidol.notification;

/**
 * 登録ローカル通知を取り消す情報
 */
public class LocalNotificationCancelEntity {

	/** 通知ID */
	private final int tag;

	public LocalNotificationCancelEntity(final int tag) throws Exception {
		this.tag = tag;
	}

	/**
	 * 登録ローカル通知を取り消す情報の有効性を判定する
	 * @return 有効かどうか
	 */
	public boolean isValid() {
		return tag >= 0;
	}

	/**
	 * 通知IDを取得する
	 * @return 通知ID
	 */
	public int getTag() {
		return this.tag;
	}
}
