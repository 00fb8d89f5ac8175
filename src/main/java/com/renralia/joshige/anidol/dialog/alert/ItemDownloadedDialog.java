/*
 * Tells the user a purchased item has been delivered and offers only an OK button. On OK it sends
 * a remarketing report when the advertisement flag resource equals "0". It then hides the lock
 * view, re-enables the buttons if supported, loads the start page and finally puts the buttons
 * into the loading state.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.adv.ReportGoogleRemarketing;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.joshige.anidol.webviewif.ControlButton;
import com.renralia.joshige.anidol.webviewif.ControlUrl;
import com.renralia.joshige.anidol.webviewif.ControlView;

public class ItemDownloadedDialog extends BaseAlertDialogs {
	private String topUrl;

	public ItemDownloadedDialog(Activity context) {
		super(context, "", context.getString(R.string.undownloaded_downloaded_message),
				context.getString(R.string.ok),"");
		
		// Built the same way as in ErrorOccurredDialog: the stored start URL, "?", the app-id
		// parameter name and the app id.
		topUrl = Preference.getStartUrl() + "?" + this.context.getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
	}
	
	@Override
	protected void onClickPositiveButton() {
		// 広告フラグが"0"の場合に、リマーケティング報告を行う
		if( context.getString( R.string.advertisement_flag ).equals( "0" ) ){
			ReportGoogleRemarketing.googleRemarketingReport( context.getString(R.string.screen_name_purchase) );
		}
		
		// ロック画面を解除してトップに戻る
		((ControlView)context).hideLockView();
		// ControlButton is optional here, but the Activity must implement both ControlView and
		// ControlUrl or the casts throw.
		if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
		}
		
		((ControlUrl)context).loadUrl(topUrl);
		
		// Set after loadUrl has been issued, so the buttons stay in the loading state for the
		// newly requested start page.
		if(context instanceof ControlButton){
			((ControlButton)context).setLoadingButton();
		}
	}

}
