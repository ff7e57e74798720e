package com.nhn.android.maps.mapcore;

import android.graphics.Rect;

import com.nhn.android.maps.NMapTileRenderer;
import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * Stand-in for the Naver map SDK's map core used by NMapContext, d, NMapController and
 * NMapProjection: keeps the centre (longitude, latitude) and the zoom level, the renderer between
 * onStart and onStop and the registered tile data provider.
 */
public class d {
    private double longitude;
    private double latitude;
    private int level;
    private NMapTileRenderer renderer;
    private NMapTileData.Provider provider;

    public static d a() {
        d core = new d();
        core.c();
        return core;
    }

    /** Back to the starting view: 0/0 at level 12. */
    public void c() {
        longitude = 0;
        latitude = 0;
        level = 12;
    }

    /** Sets the view: the centre, or else the middle of boundsE6, and the level; nulls and 0 keep what is set. */
    public void a(NGeoPoint center, Rect boundsE6, int level) {
        if (center != null)
            a(center.longitude, center.latitude, this.level);
        else if (boundsE6 != null)
            a(boundsE6.exactCenterX() / 1E6, boundsE6.exactCenterY() / 1E6, this.level);
        if (level > 0)
            this.level = level;
    }

    public synchronized void a(double longitude, double latitude, int level) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.level = level;
    }

    public synchronized double getCenterLongitude() {
        return longitude;
    }

    public synchronized double getCenterLatitude() {
        return latitude;
    }

    public synchronized int A() {
        return level;
    }

    public void a(NMapTileRenderer renderer) {
        this.renderer = renderer;
        renderer.a(true);
    }

    public void b(NMapTileRenderer renderer) {
        if (this.renderer == renderer)
            this.renderer = null;
    }

    public void a(NMapTileData.Provider provider) {
        this.provider = provider;
    }

    /** Lets go of the renderer and the provider when the map goes away. */
    public void d() {
        renderer = null;
        provider = null;
    }
}
