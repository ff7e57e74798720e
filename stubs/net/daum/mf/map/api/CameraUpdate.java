package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's CameraUpdate: a box to fit with a padding in pixels.
 */
public final class CameraUpdate {
    final MapPointBounds bounds;
    final int padding;

    CameraUpdate(MapPointBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
