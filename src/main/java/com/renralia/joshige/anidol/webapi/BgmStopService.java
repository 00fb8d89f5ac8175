/*
 * Stops background music, fading out unless the request sets "fadeOut" to false; both paths report
 * completion.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class BgmStopService extends BaseService {

    boolean isFadeOut = true;

    public BgmStopService(WebDTO dto,ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFadeOut(dto);
    }

    @Override
    public void run() {
        if(!isFadeOut){
            BgmPlayer.getInstance().stopPlay();
            onCompleted();
        } else {
            BgmPlayer.getInstance().fadeOutStop();
            onCompleted();
        }

    }

    private void setFadeOut(WebDTO dto){
        try {
            // A missing or non-boolean "fadeOut" lands in the catch and falls back to fading out,
            // so this step never makes the constructor fail.
            isFadeOut = dto.getParams().getBoolean("fadeOut");
        } catch (Exception e) {
            isFadeOut = true;
        }
    }
}
