/*
 * Holds the same permission constant under a separate package.
 */
package com.obtarix.toysburg;

public final class Manifest {

	public static final class permission {
        public static final java.lang.String C2D_MESSAGE="app.bundle.identifier.permission.C2D_MESSAGE";
    }
}
