package com.nhn.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Naver map SDK's overlays: something NMapView draws over its plain map.
 */
public interface NMapOverlay {
    void draw(Canvas canvas, NMapView mapView);
}
