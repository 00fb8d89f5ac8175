/*
 * Plays background music named by the request. The constructor reads optional audioName and volume
 * parameters, and run applies the volume to the shared BgmPlayer before starting playback. When no
 * audio name was given, run reports PARAM_ERROR instead.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public class BgmPlayService extends BaseService {

    private String paramKeyAudioName = "audioName";
    private String paramKeyVolume = "volume";
    /**
     * Marks a volume the request did not supply; run then passes -1.0 to rewriteVolume unchanged.
     */
    private final static float UNSET_VOLUME = -1.0f;

    private String audioName = "";
    private float volume = UNSET_VOLUME;

    public BgmPlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate)
            throws Exception {
        super(dto, serviceControlDelegate);
        setAudioParams(dto);
    }

    @Override
    public void run() {
        if(audioName.equals("")){
            onError(WebApiStatus.PARAM_ERROR);
        }
        else{
            // The volume is written before startPlay so that the new track begins at that level.
            BgmPlayer.getInstance().rewriteVolume(volume);
            BgmPlayer.getInstance().startPlay(audioName);
            onCompleted();
        }
    }

    /**
     * Both keys are optional; an absent key keeps the field default, so a missing audioName leaves
     * "" and fails in run.
     */
    private void setAudioParams(WebDTO dto) throws Exception {
        if(dto.getParams().has(paramKeyAudioName)) {
            audioName = dto.getParams().getString(paramKeyAudioName);
        }
        if(dto.getParams().has(paramKeyVolume)) {
            volume = (float)dto.getParams().getDouble(paramKeyVolume);
        }
    }

}
