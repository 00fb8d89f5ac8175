/*
 * Callback interface that receives a WebDTO when a controlled service operation completes.
 */
package com.renralia.joshige.anidol.delegate;

import com.renralia.joshige.anidol.webapi.WebDTO;

public interface ServiceControlDelegate {

	abstract void onCompleted(WebDTO dto);
	
}
