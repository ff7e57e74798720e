package com.nhn.android.maps;

/**
 * Stand-in for the Naver map SDK's tile renderer of an NMapView, attached to the map core between
 * onStart and onStop. There are no tiles: asking it to redraw redraws the view.
 */
public class NMapTileRenderer {
    private final NMapView view;

    NMapTileRenderer(NMapView view) {
        this.view = view;
    }

    public void a(boolean redraw) {
        if (redraw)
            view.postInvalidate();
    }
}
