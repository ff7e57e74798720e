package net.daum.mf.map.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Daum map SDK's MapPolyline: keeps a line's colour and points.
 */
public class MapPolyline {
    int lineColor = 0xff000000;
    final List<MapPoint> points = new ArrayList<>();

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void addPoint(MapPoint point) {
        points.add(point);
    }
}
