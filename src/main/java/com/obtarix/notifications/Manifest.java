/*
 * Holds the C2D_MESSAGE permission name as a constant, in manifest-class form.
 */
package com.obtarix.notifications;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="app.bundle.identifier.permission.C2D_MESSAGE";
    }
}
