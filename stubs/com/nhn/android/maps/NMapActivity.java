package com.nhn.android.maps;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Naver map SDK's NMapActivity: an Activity that runs an NMapContext through its
 * lifecycle and hands it the NMapView that its layout makes.
 */
public class NMapActivity extends Activity {
    /** Listener for map data answers; the stand-in data provider gives none. */
    public interface OnDataProviderListener {
    }

    private NMapContext mMapContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapContext = new NMapContext(this);
        mMapContext.onCreate();
    }

    /** Called by an NMapView made in this activity. */
    void setupMapView(NMapView mapView) {
        mMapContext.setupMapView(mapView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapContext.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapContext.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapContext.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapContext.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapContext.onDestroy();
    }
}
