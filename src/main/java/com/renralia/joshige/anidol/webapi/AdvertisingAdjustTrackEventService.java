/*
 * Reads a "token" string from the request parameters at construction and, when run, passes it with
 * a fresh AdvInfo to ReportAdjust.trackEvent and then reports completion; an empty token ends the
 * request with PARAM_ERROR instead.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.adv.AdvInfo;
import com.renralia.joshige.anidol.adv.ReportAdjust;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

/**
 * Adjustのイベント送信！
 *
 */
public class AdvertisingAdjustTrackEventService extends BaseService {

    private String token = "";

    public AdvertisingAdjustTrackEventService(WebDTO dto, ServiceControlDelegate serviceControlDelegate)
            throws Exception {
        super(dto, serviceControlDelegate);
        setToken(dto);
    }

    @Override
    public void run() {
        if(token.equals("")){
            onError(WebApiStatus.PARAM_ERROR);
        }
        else{
            ReportAdjust.trackEvent(token, new AdvInfo());
            onCompleted();
        }
    }

    private void setToken(WebDTO dto) throws Exception {
        // No has() check is made here, so any exception from this lookup leaves the constructor
        // before run can check the token.
        token = dto.getParams().getString("token");
    }

}
