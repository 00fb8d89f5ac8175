/*
 * Turns the app-level local notification setting on or off from the request's "enable" integer.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.notification.LocalNotificationSetting;

public class NotificationSettingChangeService extends BaseService {

	/**
	 * -1 marks "enable" as absent; an explicit -1 from the page is treated the same way and fails.
	 */
	private final int UNSET_NOTIFICATION_ENABLED = -1;
	private int isNotificationEnabled = UNSET_NOTIFICATION_ENABLED;

	public NotificationSettingChangeService(WebDTO dto, ServiceControlDelegate delegate) throws Exception {
		super(dto, delegate);
        setIsNotificationEnabled(dto);
	}

	@Override
	public void run() {
		// Any value other than -1 is accepted: 1 turns notifications on, and 0 or 2 turn them off.
		if (UNSET_NOTIFICATION_ENABLED != isNotificationEnabled) {
            LocalNotificationSetting.getInstance().setAppSetting(
            	isNotificationEnabled == 1 ? true : false
            );
		    onCompleted();
		} else {
			onError(WebApiStatus.PARAM_ERROR);
		}
	}

    private void setIsNotificationEnabled(WebDTO dto) throws Exception {
    	String key = "enable";
        if (dto.getParams().has(key)) {
        	// Reached only when the key exists; a non-integer value makes the constructor throw.
        	isNotificationEnabled = dto.getParams().getInt(key);
        }
    }

}
