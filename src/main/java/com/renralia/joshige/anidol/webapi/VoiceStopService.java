/*
 * Stops voice playback on the shared VoicePlayer and reports completion at once; no parameters are
 * read.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class VoiceStopService extends BaseService {

    public VoiceStopService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
    }

    @Override
    public void run() {
        VoicePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
