/*
 * Shown after a purchase error, with the charge info id and a closing parenthesis appended to the
 * message. Retry hides the lock view, re-enables the buttons when the Activity supports them and
 * restarts the charge flow. Cancel sends the WebView to the site callback URL, or to the start
 * page when none is stored, and then clears the saved request URL. The Activity must implement
 * ControlView, and also ControlButton and ControlUrl for Cancel, or the casts fail.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ChargeHelper;
import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.anidol.webviewif.ControlButton;
import com.renralia.joshige.anidol.webviewif.ControlUrl;
import com.renralia.joshige.anidol.webviewif.ControlView;

public class ErrorOccurredDialog extends BaseAlertDialogs {

	private ChargeHelper chargeIf;
	private String topUrl;
	private JsgChargeHelper mJoshiChargeIf;
	
	public ErrorOccurredDialog(Activity activity, ChargeHelper chargeIf, JsgChargeHelper mJoshiChargeIf) {
		super(activity, "", activity.getString(R.string.error_occurred)+mJoshiChargeIf.getChargeInfoId()+")" ,
				activity.getString(R.string.retry),
				activity.getString(R.string.cancel));
		this.mJoshiChargeIf = mJoshiChargeIf;
		// Built once at construction from the stored start URL, "?", the app-id parameter name and
		// the environment's app id. It is used only when the callback URL is empty.
		this.topUrl = Preference.getStartUrl() + "?" + this.context.getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();

		this.chargeIf = chargeIf;
	}

	@Override
	protected void onClickPositiveButton() {
		// ポジティブ処理は再決済する。(webviewに戻る)
		((ControlView)context).hideLockView();
		
		// Only the retry path checks for ControlButton; the cancel path casts without checking.
		if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
		}
		
		chargeIf.startJsgChargeFlow();
	}
	
	/**
	 * The callback URL must not be null, since equals() is called on it. Clearing the request URL
	 * afterwards means a later flow does not pick up the abandoned one.
	 */
	@Override
	protected void onClickNegativeButton() {
		// ロック画面を解除
		((ControlView)context).hideLockView();
		
		((ControlButton)context).activeButton( true );
		
		// ネガティブ時は、コールバックURLかトップに戻す。(webviewに戻る)
		if ( !mJoshiChargeIf.getSiteCallBackUrl().equals("") ) {
			((ControlUrl)context).loadUrl( mJoshiChargeIf.getSiteCallBackUrl() );
		} else {
			((ControlUrl)context).loadUrl( topUrl );
		}
		
		// URLをクリア
		mJoshiChargeIf.saveRequestUrl( "" );
	}

}
