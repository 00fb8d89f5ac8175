/*
 * Untitled spinner progress dialog with the starting-game string as its message; the override
 * calls the base setDialog first, then switches its horizontal style to a spinner.
 */
package com.renralia.joshige.anidol.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.anidol.R;

public class StartingProgressDialog extends BaseProgressDialogs {
    public StartingProgressDialog(Activity context) {
        super(context,"",context.getString(R.string.starting_game));
    }

    public void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
