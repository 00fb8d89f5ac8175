/*
 * Sets the voice volume on the shared VoicePlayer from the volume parameter and accepts only 0 to
 * 1 inclusive.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class VoiceSetVolumeService extends BaseService {

    private float volume = 1f;

    public VoiceSetVolumeService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
        setAudioVolume(webDTO);
    }

    @Override
    public void run() {
        if (volume < 0f || volume > 1f) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        VoicePlayer.getInstance().setVolume(volume);
        onCompleted();
    }

    private void setAudioVolume(WebDTO webDTO) throws Exception {
        // A missing or non-numeric volume throws here in the constructor, before run can check the
        // range.
        volume = (float) webDTO.getParams().getDouble("volume");
    }
}
