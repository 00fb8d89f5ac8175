/*
 * Lets the user choose between starting a new game and restoring data, with the recovery SNS id
 * and a closing parenthesis in the message. New game opens ResetCheckDialog for a second
 * confirmation. Restore shows the restoring progress dialog and starts RecoveryStartService. Both
 * dialogs are kept in static fields of NonmemberActivity.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.anidol.service.RecoveryStartService;
import com.renralia.joshige.anidol.util.ConfirmResult;

public class NewGameDialog extends BaseAlertDialogs {

	public NewGameDialog(Activity context) {
		super(context, "",
				context.getString(R.string.new_game_message) + ConfirmResult.getRecoverySnsId() + ")",
				context.getString(R.string.new_game),
				context.getString(R.string.data_restore));
	}

	@Override
	protected void onClickPositiveButton() {
		NonmemberActivity.alertDialog = new ResetCheckDialog(context);
		NonmemberActivity.alertDialog.show();
	}

	@Override
	protected void onClickNegativeButton() {
		// データ復帰フロー開始
		NonmemberActivity.dialog = new RestoringDataProgressDialog(context);
		// The progress dialog is shown before recovery is started, so it is already visible while
		// the service runs.
		NonmemberActivity.dialog.show();
		new RecoveryStartService(context).executeDataRecovery();
	}
}
