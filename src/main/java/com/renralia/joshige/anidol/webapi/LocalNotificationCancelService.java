/*
 * Cancels local notifications described by the request. The parameters are wrapped at construction
 * and handed to a LocalNotificationCanceler in run, and a failed cancel is reported as
 * PARAM_ERROR.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.notification.LocalNotificationCanceler;
import com.renralia.joshige.anidol.util.JSONObjectWrapper;
import com.renralia.joshige.anidol.util.ParameterHolder;

/**
 * 端末に登録されたローカル通知のキャンセルWebAPIです。
 */
public class LocalNotificationCancelService extends BaseService {

	/** パラメータ */
	private ParameterHolder params;

	public LocalNotificationCancelService(WebDTO dto,ServiceControlDelegate ServiceControlDelegate) throws Exception {
        super(dto,ServiceControlDelegate);
        // Wrapping happens in the constructor, so each run uses the parameters as they were when
        // the service was built.
        params = new JSONObjectWrapper(dto.getParams());
	}

	/** 指定された（すべての）ローカル通知のキャンセルを行う **/
	@Override
	public void run() {
		LocalNotificationCanceler canceler = new LocalNotificationCanceler(params);
		canceler.cancel();
		// isSuccess is read only after cancel has run, so it reflects this cancel attempt.
		if (!canceler.isSuccess()) {
			onError(WebApiStatus.PARAM_ERROR);
		} else {
			onCompleted();
		}
	}
}
