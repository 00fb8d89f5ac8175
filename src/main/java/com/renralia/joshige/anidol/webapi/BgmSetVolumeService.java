/*
 * Sets the shared BgmPlayer volume from the request's "volume" value, accepting only 0.0 through
 * 1.0 inclusive.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class BgmSetVolumeService extends BaseService {

    private float volume = 1.0f;

    public BgmSetVolumeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate)
            throws Exception {
        super(dto, serviceControlDelegate);
        setAudioVolume(dto);
    }

    @Override
    public void run() {
        // For example, 0.0 and 1.0 pass, while 1.5 or -0.1 end with PARAM_ERROR.
        if(volume < 0.0f || volume > 1.0f){
            onError(WebApiStatus.PARAM_ERROR);
        }
        else{
            BgmPlayer.getInstance().setVolume(volume);
            onCompleted();
        }
    }

    private void setAudioVolume(WebDTO dto) throws Exception {
        // The value is required and is narrowed from double to float.
        volume = (float)dto.getParams().getDouble("volume");
    }

}
