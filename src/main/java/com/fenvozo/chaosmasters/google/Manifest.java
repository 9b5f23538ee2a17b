/*
 * Holds one permission-name constant for cloud-to-device messaging, nested under permission.
 */
package com.fenvozo.chaosmasters.google;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.fenvozo.chaosmasters.google.permission.C2D_MESSAGE";
    }
}
