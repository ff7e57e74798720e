package com.nhn.android.mapviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import am2.driverapp.R;

/**
 * Stand-in for the Naver map viewer's NMapViewerResourceProvider: the marker image for each marker
 * id the app uses (258 own position, 513/514 a route's start/end, 515/516 the start/end of the call
 * passed in); other ids (257, a single destination) have none and are drawn as a plain dot.
 */
public class NMapViewerResourceProvider {
    private final Context context;

    public NMapViewerResourceProvider(Context context) {
        this.context = context;
    }

    public Drawable getDrawable(int markerId) {
        switch (markerId) {
            case 258:
                return context.getDrawable(R.drawable.ic_mark_g_me);
            case 513:
                return context.getDrawable(R.drawable.ic_mark_r_fr_1);
            case 514:
                return context.getDrawable(R.drawable.ic_mark_r_to_1);
            case 515:
                return context.getDrawable(R.drawable.ic_mark_r_fr_2);
            case 516:
                return context.getDrawable(R.drawable.ic_mark_r_to_2);
            default:
                return null;
        }
    }
}
