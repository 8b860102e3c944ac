/*
 * Holds the package's custom permission name as a nested string constant.
 */
package org.telrevo.drfraud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.telrevo.drfraud.permission.C2D_MESSAGE";
    }
}
