/*
 * Tells the user an interrupted purchase is resuming, with the charge info id and a closing
 * parenthesis appended to the message. Its single button hides the lock view, re-enables the
 * buttons when the Activity implements ControlButton and restarts the charge flow. The Activity
 * must implement ControlView.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.ChargeHelper;
import com.renralia.joshige.anidol.util.JsgChargeHelper;
import com.renralia.joshige.anidol.webviewif.ControlButton;
import com.renralia.joshige.anidol.webviewif.ControlView;

public class RestartItemDownloadedDialog extends BaseAlertDialogs {

	private ChargeHelper chargeIf;
	
	public RestartItemDownloadedDialog(Activity activity, ChargeHelper chargeIf, JsgChargeHelper mJoshigeChargeIf ) {
		// The JsgChargeHelper is used only to build this message and is not stored.
		super(activity, "", activity.getString(R.string.purchase_resume_message) + mJoshigeChargeIf.getChargeInfoId()+")" ,
				activity.getString(R.string.ok),"");
		
		this.chargeIf = chargeIf;
	}

	@Override
	protected void onClickPositiveButton() {
		// ポジティブ処理は再決済する。(webviewに戻る)
		((ControlView)context).hideLockView();
		
		if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
		}
		
		chargeIf.startJsgChargeFlow();
	}

}
