package com.nhn.android.maps.mapcore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapView;

/**
 * Stand-in for the Naver map SDK's shared NMapDataProvider, the online source of map data that
 * NMapContext starts and quits. There is no map server here: it loads nothing, asks nothing and
 * answers no messages, and is itself the tile data provider it hands out.
 */
public class NMapDataProvider implements NMapTileData.Provider {
    private static final NMapDataProvider INSTANCE = new NMapDataProvider();

    public static NMapDataProvider getInstance() {
        return INSTANCE;
    }

    public void start(Context context, NMapView mapView) {
    }

    public void quit(NMapView mapView) {
    }

    public NMapTileData.Provider getTileDataProvider() {
        return this;
    }

    public void requestMapAppInfoWithApiKey(String clientId, Handler handler, NMapView mapView, boolean again) {
    }

    public void findPlacemarkAtLocation(double longitude, double latitude, Handler handler) {
    }

    public boolean handleMessage(Message msg, Handler handler, NMapView mapView,
            NMapActivity.OnDataProviderListener listener) {
        return false;
    }
}
