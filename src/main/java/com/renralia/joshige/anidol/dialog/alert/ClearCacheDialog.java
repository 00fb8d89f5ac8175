/*
 * Asks the user to confirm cache deletion. On OK it clears the WebView cache and the stored
 * resource information, then reports the outcome in a second dialog. An exception from either step
 * yields the failure title, and the result dialog is shown in both cases. The result dialog has
 * only an OK button with no action.
 */
package com.renralia.joshige.anidol.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;

public class ClearCacheDialog extends BaseAlertDialogs{

	private static final String title = "";
	private static final String message = "キャッシュを削除した場合、\n一時的にページの読み込みに\n時間が掛かる場合がございます。";
	private static final String namePositive = "OK";
	private static final String nameNegative = "キャンセル";
	
	/**
	 * Set to the same Activity as the inherited field.
	 */
	private Activity context;

	public ClearCacheDialog( Activity context ) {
		super( context, title, message, namePositive, nameNegative );
		this.context = context;
	}

	@Override
	protected void onClickPositiveButton() {
		String resultTitle = "";
		try{
			// A throwaway WebView is enough because WebView's cache is per application, so
			// clearCache(true) also clears the files on disk used by the app's other WebViews.
			WebView webView = new WebView( context );
			webView.clearCache( true );
			ResourceInfoIO.removeAll();
			
			resultTitle = "削除に成功しました。";
		} catch (Exception e){
			resultTitle = "削除に失敗しました。";
		} finally {
			AlertDialog.Builder dialog = new AlertDialog.Builder( context );
			dialog.setTitle( resultTitle );
			dialog.setPositiveButton( namePositive, null );
			dialog.show();
		}
	}

}
