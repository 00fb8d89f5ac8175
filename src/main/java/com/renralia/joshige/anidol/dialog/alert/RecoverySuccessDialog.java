/*
 * Confirms that data was restored. OK opens WebviewActivity with the extra activity_name set to
 * "nonmember", then finishes the current Activity so it leaves the back stack.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;

public class RecoverySuccessDialog extends BaseAlertDialogs {

	public RecoverySuccessDialog(Activity context) {
		super(context, "", context.getString(R.string.data_has_been_restored_message),
				context.getString(R.string.ok), "");
	}

	@Override
	protected void onClickPositiveButton() {
		Intent intent = new Intent( context, WebviewActivity.class );
		intent.putExtra("activity_name", "nonmember");
		context.startActivity( intent );
		context.finish();
	}
}
