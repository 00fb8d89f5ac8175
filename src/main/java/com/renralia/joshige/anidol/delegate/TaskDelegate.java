/*
 * Generic callback interface through which a task hands its typed result to the caller.
 */
package com.renralia.joshige.anidol.delegate;

public interface TaskDelegate<TResult> {

	abstract public void onCompleted(TResult result);
	
}
