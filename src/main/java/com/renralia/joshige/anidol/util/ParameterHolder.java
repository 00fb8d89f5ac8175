/*
 * Reads named parameters as strings or ints, and tests whether one is present.
 */
package com.renralia.joshige.anidol.util;

public interface ParameterHolder {
    String  getString(String name) throws Exception;
    int     getInt(String name) throws Exception;
    boolean containsParam(String name);
}
