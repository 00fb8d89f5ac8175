/*
 * Abstract callback base whose single method hands a typed result to the receiver once work
 * completes.
 */
package com.renralia.joshige.anidol.delegate;

public abstract class ActivityServiceDelegate<ASResult> {

	abstract public void onCompleted(ASResult result);

}
