/*
 * Asks the user to confirm leaving the app. The positive button finishes the hosting Activity,
 * while the negative button only closes the dialog.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.R;

public class ExitAppDialog extends BaseAlertDialogs {

	public ExitAppDialog(Activity context) {
		super(context, context.getString( R.string.app_exit_title ), context.getString( R.string.app_exit_message ),
				context.getString( R.string.app_exit_positive ),
				context.getString( R.string.app_exit_negative ));
	}

	@Override
	protected void onClickPositiveButton() {
		context.finish();
	}
	
}
