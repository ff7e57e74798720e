/*
 * Holds two permission name strings as constants, each prefixed with the app package name.
 */
package am2.driverapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="am2.driverapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="am2.driverapp.permission.MAPS_RECEIVE";
    }
}
