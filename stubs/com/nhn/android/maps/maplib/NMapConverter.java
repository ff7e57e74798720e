package com.nhn.android.maps.maplib;

/**
 * Stand-in for the Naver map SDK's NMapConverter: the distance between two points.
 */
public final class NMapConverter {
    private NMapConverter() {
    }

    /** Great-circle distance in metres (earth radius 6378137 m). */
    public static double distLoLa(NGeoPoint point1, NGeoPoint point2) {
        double lat1 = Math.toRadians(point1.latitude), lat2 = Math.toRadians(point2.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(point2.longitude - point1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
