/*
 * Asks whether to restore saved data. Yes stores a restoring progress dialog in
 * NonmemberActivity.dialog, shows it and starts recovery through RecoveryStartService. No clears
 * the static display lock flag.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.anidol.service.RecoveryStartService;

public class RecoveryCheckDialog extends BaseAlertDialogs {
	public RecoveryCheckDialog(Activity context) {
		super(context, "", context.getString(R.string.recovery_check_message),
				context.getString(R.string.yes), context.getString(R.string.no));
	}

	@Override
	protected void onClickPositiveButton() {
		NonmemberActivity.dialog = new RestoringDataProgressDialog(context);
		NonmemberActivity.dialog.show();
		// Started only after the progress dialog is up.
		new RecoveryStartService(context).executeDataRecovery();
	}

	@Override
	protected void onClickNegativeButton() {
		// ロックを解除
		NonmemberActivity.isDisplayLock = false;
	}
}
