package com.renralia.joshige.anidol.service;

import android.app.Activity;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

/**
 * データ引継ぎ開始処理(未会員TOPの移行ボタン)
 * サービス状態を確認してから、WebviewActivityを引継ぎモードで開く(BaseActivity.transferはボタン側で設定済み)。
 */
public class TransferStartService {

	private Activity activity;

	/**
	 * コンストラクタ
	 *
	 * @param activity 呼び出し元(NonmemberActivity)
	 */
	public TransferStartService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 引継ぎ開始
	 */
	public void execute() {
		// JSGサービス状態監視でメンテナンスチェックを行い、問題なければ引継ぎ画面へ
		GameStartService.afterServiceCheck(activity, new JsgServiceCheck.CompleteCheckInterface() {
			@Override
			public void onCompleteCheck() {
				// WebviewActivity loads the transfer page; going back from there opens a new
				// non-member top, so this one is finished.
				GameStartService.openGame(activity);
			}
		});
	}
}
