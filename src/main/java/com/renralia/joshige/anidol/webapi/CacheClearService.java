/*
 * Shows the cache-clear dialog and reports completion as soon as show returns, without waiting for
 * the user's answer.
 */
package com.renralia.joshige.anidol.webapi;

import android.app.Activity;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.dialog.alert.ClearCacheDialog;

/**
 * キャッシュクリアダイアログを表示するだけ
 *
 */
public class CacheClearService extends BaseService {

    private Activity context;

    public CacheClearService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
        super(dto, delegate);
        // The activity is captured when the service is built, not when run executes.
        context = App.getActivity();
    }

    @Override
    public void run() {
        // キャッシュクリアダイアログ表示
        new ClearCacheDialog(context).show();
        onCompleted();
    }

}
