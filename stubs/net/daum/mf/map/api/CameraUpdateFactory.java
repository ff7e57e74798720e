package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's CameraUpdateFactory: the camera moves the map code asks for.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newMapPointBounds(MapPointBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
