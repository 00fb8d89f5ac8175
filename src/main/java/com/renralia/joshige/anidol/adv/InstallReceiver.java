package com.renralia.joshige.anidol.adv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

/**
 * InstallReceiver クラスです.
 *
 */
public class InstallReceiver extends BroadcastReceiver {

    /**
     * onReceive メソッド.
     * @param context Context
     * @param intent Intent
     * @return void 返却値なし
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AdjustReferrerReceiver receiver = new AdjustReferrerReceiver();
        // Every broadcast is forwarded unchanged to a new AdjustReferrerReceiver, one per
        // broadcast.
        receiver.onReceive(context, intent);
    }
}
