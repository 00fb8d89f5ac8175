/*
 * Untitled spinner progress dialog whose message is the restoring-data string; the spinner style
 * replaces the horizontal one set by the base setDialog, so it must follow the super call.
 */
package com.renralia.joshige.anidol.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.anidol.R;

public class RestoringDataProgressDialog extends BaseProgressDialogs {
    public RestoringDataProgressDialog(Activity context) {
        super(context,"",context.getString(R.string.restoring_data));
    }

    public void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
