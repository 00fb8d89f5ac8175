/*
 * Base for alert dialogs that cannot be cancelled. The constructor only stores the texts. show()
 * builds the dialog through setDialog() and displays it, and each button listener calls an
 * overridable hook that subclasses replace. An empty title, message or negative label leaves that
 * element out, while the positive button is always added. cancel() acts on the dialog created by
 * show(), so it must follow a show() call.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class BaseAlertDialogs {
	protected Activity context;
	private AlertDialog alertDialog;
	protected AlertDialog.Builder alertDialogBuilder;
	private String title;
	protected String message;
	private String namePositive;
	private String nameNegative;
		
	public BaseAlertDialogs(Activity context, String title, String message, String namePositive, String nameNegative){
		this.context = context;
		this.title = title;
		this.message = message;
		this.namePositive = namePositive;
		this.nameNegative = nameNegative;
	}
	/**
	 * Rebuilt on every call. Title, message and nameNegative must not be null because isEmpty() is
	 * called on them. Subclasses overriding this must call super first, since it creates the
	 * builder they then modify.
	 */
	protected void setDialog() {
		alertDialogBuilder = new AlertDialog.Builder(context);
		if(!title.isEmpty()){
			alertDialogBuilder.setTitle(title);
		}
		if(!message.isEmpty()){
			alertDialogBuilder.setMessage(message);
		}
		
		alertDialogBuilder.setPositiveButton(namePositive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onClickPositiveButton();
			}
		});
		
		if(!nameNegative.isEmpty()){
			alertDialogBuilder.setNegativeButton(nameNegative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onClickNegativeButton();
				}
			});
		}
		// The back key and taps outside the dialog do not dismiss it, so the user must press one
		// of the buttons.
		alertDialogBuilder.setCancelable(false);
	}

	/**
	 * Each call creates a fresh builder and dialog, so cancel() only reaches the most recently
	 * shown one.
	 */
	public void show() {
		setDialog();
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Does nothing by default, so the button only closes the dialog unless a subclass overrides
	 * the hook.
	 */
	protected void onClickPositiveButton() {
	}
	
	protected void onClickNegativeButton () {
	}
	
	public void cancel(){
		alertDialog.cancel();
	}
	
	public void setLoadUrl( String loadUrl ){
		
	}

}
