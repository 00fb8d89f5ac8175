/*
 * Stops sound-effect playback on the shared SePlayer and reports completion at once; no request
 * parameters are read.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.SePlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class SeStopService extends BaseService {

    public SeStopService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
    }

    @Override
    public void run() {
        SePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
