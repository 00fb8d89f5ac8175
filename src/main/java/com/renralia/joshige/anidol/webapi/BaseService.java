/*
 * Base of the web API services. Each subclass is built with the request DTO and a delegate, does
 * its work in run, and finishes by calling onCompleted or onError. Both of those hand the same DTO
 * back to the delegate's onCompleted.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

public abstract class BaseService {

    private WebDTO dto;

    private ServiceControlDelegate serviceControlDelegate;

    public BaseService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) {
        this.dto = dto;
        this.serviceControlDelegate = serviceControlDelegate;
    }

    /**
     * Result data goes onto the DTO itself, so it has to be added before onCompleted for the
     * delegate to see it.
     */
    protected void addParams(Object obj) {
        dto.addParamas(obj);
    }

    protected void onCompleted() {
        serviceControlDelegate.onCompleted(dto);
    }

    /**
     * There is no separate error callback: the status is written onto the DTO and the normal
     * completion path is used.
     */
    protected void onError(WebApiStatus status) {
        dto.setStatus(status);
        serviceControlDelegate.onCompleted(dto);
    }

    public abstract void run();

}
