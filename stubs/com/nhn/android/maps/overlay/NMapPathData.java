package com.nhn.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Naver map SDK's NMapPathData: keeps a path's points (longitude, latitude) and
 * its line style, and draws it as straight lines (black and 2 px without a style).
 */
public class NMapPathData implements NMapOverlay {
    private final List<double[]> points = new ArrayList<>();
    private NMapPathLineStyle lineStyle;

    public NMapPathData(int capacity) {
    }

    public void initPathData() {
        points.clear();
    }

    public void addPathPoint(double longitude, double latitude, int lineType) {
        points.add(new double[]{longitude, latitude});
    }

    public void endPathData() {
    }

    public void setPathLineStyle(NMapPathLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public void draw(Canvas canvas, NMapView mapView) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineStyle != null ? lineStyle.color : 0xff000000);
        paint.setStrokeWidth(lineStyle != null ? lineStyle.width : 2);
        for (int i = 1; i < points.size(); i++) {
            PointF a = mapView.getMapProjection().toPixels(points.get(i - 1)[0], points.get(i - 1)[1]);
            PointF b = mapView.getMapProjection().toPixels(points.get(i)[0], points.get(i)[1]);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
