/*
 * Untitled spinner progress dialog with the loading string as its message; setDialog runs the base
 * setup first, then swaps its horizontal style for a spinner.
 */
package com.renralia.joshige.anidol.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.anidol.R;

public class LoadingProgressDialog extends BaseProgressDialogs {
    protected void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public LoadingProgressDialog(Activity context) {
        super(context,"",context.getString(R.string.loading));
    }
}
