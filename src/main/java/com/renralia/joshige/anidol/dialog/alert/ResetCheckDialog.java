/*
 * Second confirmation before a new game. Yes runs the game start task directly through
 * GameStartService, and No clears NonmemberActivity.isDisplayLock.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.NonmemberActivity;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.service.GameStartService;

public class ResetCheckDialog extends BaseAlertDialogs {
	public ResetCheckDialog(Activity context) {
		super(context, "", context.getString(R.string.continue_message),
				context.getString(R.string.yes), context.getString(R.string.no));
	}

	@Override
	protected void onClickPositiveButton() {
		// Calls executeGameStartTask directly, not the check-first method used by
		// DataConfirmErrorDialog.
		new GameStartService(context).executeGameStartTask();
	}

	@Override
	protected void onClickNegativeButton() {
		// ロックを解除
		NonmemberActivity.isDisplayLock = false;
	}
}
