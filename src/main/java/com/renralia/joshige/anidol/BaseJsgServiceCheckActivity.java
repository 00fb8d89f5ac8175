/*
 * Base screen that runs the JsgServiceCheck on every resume and, once the check reports
 * completion, calls the onResumeAfterJsgServiceCheck hook that subclasses override. On restart it
 * first dismisses any leftover dialog and reruns the one-time forced check.
 */
package com.renralia.joshige.anidol;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

public class BaseJsgServiceCheckActivity extends BaseActivity {
	@Override
	protected void onRestart() {
		super.onRestart();

		// アプリストアのアップデート画面中にアプリを終了にしてアプリを再起動した場合
		// メンテナンス画面くさいダイアログを削除する
		App.getJsgServiceCheck().dismissDialog();
		App.getInstance();
		App.getJsgServiceCheck().onceForceCheck();
	}

	@Override
	protected void onResume() {
		super.onResume();

    	// JSGサービス状態監視でメンテナンスチェックを行う
    	App.getInstance();
    	App.getJsgServiceCheck().serviceCheck(
    		this,
        	mJoshigeCommonIf.getUA(),
			mJoshigeCommonIf.getAppSnsId(),
        	new JsgServiceCheck.CompleteCheckInterface() {
        		@Override
				public void onCompleteCheck() {
					onResumeAfterJsgServiceCheck();
				}
			}
        );
	}

	/**
	 * JSGサービス状態監視でメンテナスチェックが処理を終えた後に呼ばれるメソッド
	 */
	protected void onResumeAfterJsgServiceCheck() {
	}
}
