/*
 * Callback interface reporting either a loaded ItemInfo or a failure that carries no details.
 */
package com.renralia.joshige.anidol.delegate;

import com.renralia.joshige.anidol.util.ItemInfo;

public interface ItemInfoDelegate {

	void onLoaded(ItemInfo item);
	void onError();
	
}
