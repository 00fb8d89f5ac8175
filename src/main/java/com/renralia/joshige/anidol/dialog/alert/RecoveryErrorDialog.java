/*
 * Offered after a data recovery fails. Yes repeats the same steps as a first attempt. No only
 * closes the dialog, because the negative hook is not overridden, so
 * NonmemberActivity.isDisplayLock keeps its value.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.anidol.service.RecoveryStartService;

public class RecoveryErrorDialog extends BaseAlertDialogs {
	public RecoveryErrorDialog(Activity context) {
		super(context, "", 
				context.getString(R.string.recovery_error_message),
				context.getString(R.string.yes), 
				context.getString(R.string.no));
	}

	@Override
	protected void onClickPositiveButton() {
		// データ復帰をリトライ
		NonmemberActivity.dialog = new RestoringDataProgressDialog(context);
		NonmemberActivity.dialog.show();
		new RecoveryStartService(context).executeDataRecovery();
	}
}
