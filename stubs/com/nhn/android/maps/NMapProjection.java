package com.nhn.android.maps;

import android.graphics.PointF;

import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * Stand-in for the Naver map SDK's NMapProjection: places points of the map core's centre and level
 * on the view. Level L shows 256 * 2^(L + 2) / 360 pixels per degree, the same scale both ways.
 */
public class NMapProjection {
    private final NMapView view;

    NMapProjection(NMapView view) {
        this.view = view;
    }

    /** True once the view has a size to project onto. */
    boolean b() {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    public float metersToPixels(NGeoPoint point, float meters) {
        return (float) (meters / 111320.0 * pixelsPerDegree());
    }

    public double pixelsPerDegree() {
        return 256 * Math.pow(2, view.core.A() + 2) / 360;
    }

    public PointF toPixels(double longitude, double latitude) {
        double pixelsPerDegree = pixelsPerDegree();
        return new PointF(
                (float) (view.getWidth() / 2f + (longitude - view.core.getCenterLongitude()) * pixelsPerDegree),
                (float) (view.getHeight() / 2f - (latitude - view.core.getCenterLatitude()) * pixelsPerDegree));
    }
}
