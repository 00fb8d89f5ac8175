/*
 * Connection-error notice with a title, an icon and a single OK button whose click clears
 * NonmemberActivity.isDisplayLock.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;

public class NonmemberConnectionErrorDialog extends BaseAlertDialogs {

	public NonmemberConnectionErrorDialog(Activity context) {
		super(
				context,
				context.getString( R.string.connection_error_title ),
				context.getString( R.string.connection_error_message ),
				context.getString( R.string.ok ),
				"");
	}

	@Override
	protected void setDialog() {
		// Must run first because the parent creates the builder that the icon is then set on.
		super.setDialog();
		alertDialogBuilder.setIcon( R.drawable.icon_push );
	}

	@Override
	protected void onClickPositiveButton() {
		// ロック画面を解除
		NonmemberActivity.isDisplayLock = false;
	}
}
