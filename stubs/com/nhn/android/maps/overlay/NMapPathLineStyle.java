package com.nhn.android.maps.overlay;

import android.content.Context;

/**
 * Stand-in for the Naver map SDK's NMapPathLineStyle: the colour (with its alpha) a path is drawn
 * in, 4 dp wide. The plain drawing has one kind of line, so line and data types change nothing.
 */
public class NMapPathLineStyle {
    int color = 0xff000000;
    final float width;

    public NMapPathLineStyle(Context context) {
        width = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineStyle(int lineStyle) {
    }

    public void setPataDataType(int dataType) {
    }

    public void setLineColor(int color, int alpha) {
        this.color = (alpha << 24) | (color & 0xffffff);
    }
}
