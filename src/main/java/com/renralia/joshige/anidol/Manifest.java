/*
 * Holds the C2D_MESSAGE permission name under this app's package.
 */
package com.renralia.joshige.anidol;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renralia.joshige.anidol.permission.C2D_MESSAGE";
    }
}
