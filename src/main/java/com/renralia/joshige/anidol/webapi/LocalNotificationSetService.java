package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.notification.LocalNotificationSetter;
import com.renralia.joshige.anidol.notification.LocalNotificationSetting;
import com.renralia.joshige.anidol.util.JSONObjectWrapper;

/**
 * 端末にローカル通知を登録するWebAPIです
 */
public class LocalNotificationSetService extends BaseService {

	/** JSONで渡されたパラメータはObjectWrapperクラスでラップしておく */
    private JSONObjectWrapper params;

    public LocalNotificationSetService(WebDTO dto,ServiceControlDelegate ServiceControlDelegate) throws Exception {
        super(dto,ServiceControlDelegate);
        params = new JSONObjectWrapper(dto.getParams());
    }

  	/**
   	 * ローカル通知を登録する.
   	 */
	@Override
	public void run() {
		// Registration is attempted only while the notification setting reports valid; while it is
		// off the request completes with nothing set.
		if (LocalNotificationSetting.getInstance().isValid()) {
			/** パラメータがおかしい場合はfalseが返る */
			LocalNotificationSetter setter = new LocalNotificationSetter(params);
			setter.set();
			// A false isSuccess is treated as bad parameters and returned as PARAM_ERROR.
			if (!setter.isSuccess()) {
				onError(WebApiStatus.PARAM_ERROR);
			} else {
				onCompleted();
			}
		} else {
			onCompleted();
		}
	}

}
