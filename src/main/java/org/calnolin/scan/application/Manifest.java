/*
 * Holds a custom permission name as a string constant.
 */
package org.calnolin.scan.application;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "org.calnolin.scan.application.permission.C2D_MESSAGE";
    }
}
