package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's MapPointBounds: the box between two opposite corners.
 */
public final class MapPointBounds {
    final MapPoint corner1;
    final MapPoint corner2;

    public MapPointBounds(MapPoint corner1, MapPoint corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }
}
