package com.nhn.android.mapviewer.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPathData;
import com.nhn.android.mapviewer.NMapViewerResourceProvider;

/**
 * Stand-in for the Naver map viewer's NMapOverlayManager: puts marker and path data on its
 * NMapView, in the order given, and clears them.
 */
public class NMapOverlayManager {
    private final NMapView mapView;

    public NMapOverlayManager(Context context, NMapView mapView, NMapViewerResourceProvider resourceProvider) {
        this.mapView = mapView;
    }

    public void clearOverlays() {
        mapView.getOverlays().clear();
        mapView.postInvalidate();
    }

    /** defaultMarker is not used: every marker is drawn by its own id. */
    public void createPOIdataOverlay(NMapPOIdata poiData, Drawable defaultMarker) {
        mapView.getOverlays().add(poiData);
        mapView.postInvalidate();
    }

    public void createPathDataOverlay(NMapPathData pathData) {
        mapView.getOverlays().add(pathData);
        mapView.postInvalidate();
    }
}
