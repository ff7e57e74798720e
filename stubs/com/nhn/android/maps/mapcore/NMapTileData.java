package com.nhn.android.maps.mapcore;

/**
 * Stand-in for the Naver map SDK's NMapTileData: only its Provider type, the source of map data
 * registered with NMapContext. The plain stand-in map draws no tiles, so a provider is only kept.
 */
public final class NMapTileData {
    private NMapTileData() {
    }

    public interface Provider {
    }
}
