/*
 * Follows a data-confirmation error. OK reruns the check-then-start path through GameStartService.
 * No clears the static NonmemberActivity.isDisplayLock flag.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.service.GameStartService;

public class DataConfirmErrorDialog extends BaseAlertDialogs {

	public DataConfirmErrorDialog(Activity context) {
		super(context, "",
				context.getString(R.string.data_cofirm_error_message),
				context.getString(R.string.ok), context.getString(R.string.no));
	}
	
	@Override
	protected void onClickPositiveButton() {
		// A new service instance is created for each click, so nothing from the failed attempt is
		// reused.
		new GameStartService(context).executeTaskAfterServiceCheck();
	}

	@Override
	protected void onClickNegativeButton() {
		// ロックを解除
		NonmemberActivity.isDisplayLock = false;
	}
}
