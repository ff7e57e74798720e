package com.nhn.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapView;
import com.nhn.android.mapviewer.NMapViewerResourceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Naver map SDK's NMapPOIdata: keeps markers (longitude, latitude, title, marker
 * id) and draws each with the resource provider's image for its id, or as a purple dot, with its
 * title beside it.
 */
public class NMapPOIdata implements NMapOverlay {
    private final NMapViewerResourceProvider resourceProvider;
    private final List<Item> items = new ArrayList<>();

    private static class Item {
        double longitude, latitude;
        String title;
        int markerId;
    }

    public NMapPOIdata(int capacity, NMapViewerResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public void beginPOIdata(int count) {
        items.clear();
    }

    public void addPOIitem(double longitude, double latitude, String title, int markerId, int id) {
        Item item = new Item();
        item.longitude = longitude;
        item.latitude = latitude;
        item.title = title;
        item.markerId = markerId;
        items.add(item);
    }

    public void endPOIdata() {
    }

    @Override
    public void draw(Canvas canvas, NMapView mapView) {
        float density = mapView.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * density);
        for (Item item : items) {
            PointF p = mapView.getMapProjection().toPixels(item.longitude, item.latitude);
            int x = (int) p.x, y = (int) p.y;
            int r = (int) (8 * density);
            Drawable marker = resourceProvider.getDrawable(item.markerId);
            if (marker != null) {
                r = Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight()) / 2;
                marker.setBounds(x - marker.getIntrinsicWidth() / 2, y - marker.getIntrinsicHeight() / 2,
                        x + marker.getIntrinsicWidth() / 2, y + marker.getIntrinsicHeight() / 2);
                marker.draw(canvas);
            } else {
                paint.setColor(0xff8e24aa);
                canvas.drawCircle(x, y, r, paint);
            }
            if (item.title != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(item.title, x + r + 2, y + paint.getTextSize() / 3, paint);
            }
        }
    }
}
