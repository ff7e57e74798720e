package net.daum.mf.map.api;

/**
 * Stand-in for the Daum map SDK's MapPoint: a point given by latitude and longitude in degrees.
 */
public final class MapPoint {
    final double latitude;
    final double longitude;

    private MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }
}
