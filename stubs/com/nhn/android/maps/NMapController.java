package com.nhn.android.maps;

import android.graphics.Rect;

import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * Stand-in for the Naver map SDK's NMapController: moves the map core's centre and level for its
 * NMapView. A box to fit before the view has a size is kept by d until the first layout;
 * animateTo pans through d.
 */
public class NMapController {
    private final NMapView view;

    NMapController(NMapView view) {
        this.view = view;
    }

    public void setMapCenter(NGeoPoint center) {
        setMapCenter(center, view.core.A());
    }

    public void setMapCenter(NGeoPoint center, int level) {
        view.core.a(center.longitude, center.latitude, level);
        view.postInvalidate();
    }

    public NGeoPoint getMapCenter() {
        return new NGeoPoint(view.core.getCenterLongitude(), view.core.getCenterLatitude());
    }

    /**
     * Centres on the box (E6 degrees, top and bottom in either order) at the closest level that shows all of it.
     * An empty box has nothing to fit: centre and level stay as they are.
     */
    public void zoomToBoundsE6(Rect boundsE6) {
        int west = Math.min(boundsE6.left, boundsE6.right), east = Math.max(boundsE6.left, boundsE6.right);
        int south = Math.min(boundsE6.top, boundsE6.bottom), north = Math.max(boundsE6.top, boundsE6.bottom);
        if (west == east && south == north)
            return;
        NGeoPoint center = new NGeoPoint((west + (double) east) / 2E6, (south + (double) north) / 2E6);
        if (!view.laidOut) {
            setMapCenter(center);
            view.pan.b(east - west, north - south);
            return;
        }
        double degreesPerPixel = Math.max((east - west) / 1E6 / Math.max(1, view.getWidth()),
                (north - south) / 1E6 / Math.max(1, view.getHeight()));
        int level = view.core.A();
        if (degreesPerPixel > 0)
            level = (int) Math.floor(Math.log(360 / (256 * degreesPerPixel)) / Math.log(2)) - 2;
        setMapCenter(center, level);
    }

    /** Moves the centre by a number of pixels (right and down are positive). */
    public void scrollByDelta(int deltaX, int deltaY) {
        double pixelsPerDegree = view.getMapProjection().pixelsPerDegree();
        view.core.a(view.core.getCenterLongitude() + deltaX / pixelsPerDegree,
                view.core.getCenterLatitude() - deltaY / pixelsPerDegree, view.core.A());
        view.postInvalidate();
    }

    /** Pans to the point in 250 ms, through d. */
    public void animateTo(NGeoPoint point) {
        view.pan.a(point, null, null, false);
    }

    /** A pan step moved the centre; the projection reads the core, so there is nothing to update. */
    void k() {
    }

    /** A pan started: the view runs its frames. */
    void p() {
        view.startFrames();
    }

    /** A pan ended. */
    void b(boolean redraw) {
        if (redraw)
            view.postInvalidate();
    }

    /** Map data would be fetched again (on resume and when the network comes back); there is none, so only redraw. */
    void q() {
        view.postInvalidate();
    }
}
