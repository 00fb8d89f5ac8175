/*
 * Callback interface notified with the Drawable once a footer button image has been loaded.
 */
package com.renralia.joshige.anidol.delegate;

import android.graphics.drawable.Drawable;

public interface FooterButtonImageDelegate {

	public void onImageLoaded(Drawable drawable);
	
}
