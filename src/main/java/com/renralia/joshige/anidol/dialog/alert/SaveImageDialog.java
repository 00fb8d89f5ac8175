/*
 * Single-OK dialog with no title that shows a message supplied by the caller; OK only closes it.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.R;

public class SaveImageDialog extends BaseAlertDialogs {

	public SaveImageDialog( Activity context, String message ) {
		super( context, "", message, context.getString( R.string.ok ),"" );
	}

}
