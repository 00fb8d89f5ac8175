/*
 * Plays one sound effect, named by the audioName parameter, through the shared SePlayer and may
 * apply a volume first. The constructor reads both parameters once, and run() checks the name,
 * plays the sound and reports completion.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.SePlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class SePlayService extends BaseService {

    private final float UNSET_VOLUME = -1f;
    private String audioName = "";
    /**
     * Stays -1 when the request has no volume, and is then passed unchanged to rewriteVolume.
     */
    private float volume = UNSET_VOLUME;

    public SePlayService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
        setAudioParams(webDTO);
    }

    @Override
    public void run() {
        // A missing audioName leaves the empty default, so it ends here as PARAM_ERROR.
        if (audioName.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }
        SePlayer.getInstance().rewriteVolume(volume);
        SePlayer.getInstance().startPlay(audioName);
        onCompleted();
    }

    private void setAudioParams(WebDTO webDTO) throws Exception {
        final String paramKeyAudioName = "audioName";
        final String paramKeyVolume = "volume";
        if (webDTO.getParams().has(paramKeyAudioName)) {
            audioName = webDTO.getParams().getString(paramKeyAudioName);
        }
        if (webDTO.getParams().has(paramKeyVolume)) {
            volume = (float) webDTO.getParams().getDouble(paramKeyVolume);
        }
    }
}
