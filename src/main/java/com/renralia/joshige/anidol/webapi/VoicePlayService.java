/*
 * Starts voice playback of the file named by audioName on the shared VoicePlayer and rejects an
 * empty name.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.VoicePlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class VoicePlayService extends BaseService {

    private String audioName = "";

    public VoicePlayService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
        setAudioName(webDTO);
    }

    @Override
    public void run() {
        if (audioName.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        VoicePlayer.getInstance().startPlay(audioName);
        onCompleted();
    }

    private void setAudioName(WebDTO webDTO) throws Exception {
        // getString throws when the key is absent, so the empty check in run catches only an
        // explicit empty string.
        audioName = webDTO.getParams().getString("audioName");
    }
}
