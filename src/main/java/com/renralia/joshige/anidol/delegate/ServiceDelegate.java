/*
 * Generic callback interface through which a service delivers its typed result on completion.
 */
package com.renralia.joshige.anidol.delegate;

public interface ServiceDelegate<SResult> {

	abstract public void onCompleted(SResult result);
	
}
