/*
 * Single-button notice that no data was found; since no hook is overridden, OK only closes the
 * dialog.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.anidol.R;

public class NoDataDialog extends BaseAlertDialogs {

	public NoDataDialog(Activity context) {
		super(context, "", 				
		context.getString( R.string.nodata_message ), 
		context.getString( R.string.ok ),
		"");

	}
}
