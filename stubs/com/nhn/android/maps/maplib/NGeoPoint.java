package com.nhn.android.maps.maplib;

/**
 * Stand-in for the Naver map SDK's NGeoPoint: a point given by longitude and latitude in degrees.
 */
public class NGeoPoint {
    public double longitude;
    public double latitude;

    public NGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getLongitudeE6() {
        return (int) Math.round(longitude * 1E6);
    }

    public int getLatitudeE6() {
        return (int) Math.round(latitude * 1E6);
    }
}
