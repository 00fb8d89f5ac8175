/*
 * Wraps an Android ProgressDialog that is built only when show() runs: the constructor stores the
 * activity, title and message, and setDialog creates a fresh horizontal, non-cancelable dialog at
 * progress 0. setIcon must precede show() to take effect, and setMax, setProgress, dismiss, cancel
 * and isShowing use the dialog from the latest show(), so show() must run first. Subclasses
 * override setDialog to change the style after the base setup.
 */
package com.renralia.joshige.anidol.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.anidol.R;

public class BaseProgressDialogs {
    protected Activity context;
    protected ProgressDialog progressDialog;
    protected String loadUrl;
    private boolean icon;
    private String title;
    private String message;

    public BaseProgressDialogs(Activity context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        icon = false;
    }

    protected void setDialog() {
        progressDialog = new ProgressDialog(context);
        if (icon) {
            progressDialog.setIcon(R.drawable.icon_push);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Title and message must not be null; an empty string leaves that part of the dialog
        // unset.
        if (!title.isEmpty()) {
            progressDialog.setTitle(title);
        }
        if (!message.isEmpty()) {
            progressDialog.setMessage(message);
        }
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
    }

    public void show(){
        setDialog();
        progressDialog.show();
    }

    public void setMax(int max) {
        progressDialog.setMax(max);
    }

    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    public void setIcon() {
        this.icon = true;
    }

    public void dismiss() {
        progressDialog.dismiss();
    }

    public void cancel() {
        progressDialog.cancel();
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
