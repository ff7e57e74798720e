package com.nhn.android.maps.mapcore;

import android.graphics.Bitmap;

/**
 * Stand-in for the Naver map SDK's drawing settings read by NMapContext: the bitmap format.
 */
public final class e {
    public static Bitmap.Config a = Bitmap.Config.ARGB_8888;

    private e() {
    }
}
