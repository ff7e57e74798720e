package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Daum map SDK's MapView: keeps the markers, lines, centre and zoom level it is
 * given and draws them plainly (no tiles). Level L shows 256 * 2^(17 - L) / 360 pixels per degree
 * (a higher level shows more ground); a box to fit is applied once the view has a size. Moves are
 * never animated. The listener hears onMapViewInitialized once the view is in its window.
 */
public class MapView extends View {
    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    private final List<MapPOIItem> items = new ArrayList<>();
    private final List<MapPolyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapPOIItem selected;
    private MapPoint center = MapPoint.mapPointWithGeoCoord(0, 0);
    private int zoomLevel = 2;
    private CameraUpdate fit;

    public MapView(Context context) {
        super(context);
    }

    /**
     * Only onMapViewInitialized is ever called, one message-loop turn after this call. The view
     * takes no touch input, so it never pans, zooms or reports taps, drags, zoom changes or moves
     * to the listener. The SDK's MapView does all of these on touch.
     */
    public void setMapViewEventListener(final MapViewEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMapViewInitialized(MapView.this);
            }
        });
    }

    public void addPOIItem(MapPOIItem item) {
        items.add(item);
        invalidate();
    }

    public void addPOIItems(MapPOIItem[] items) {
        this.items.addAll(Arrays.asList(items));
        invalidate();
    }

    public void removePOIItem(MapPOIItem item) {
        items.remove(item);
        invalidate();
    }

    public void removePOIItems(MapPOIItem[] items) {
        this.items.removeAll(Arrays.asList(items));
        invalidate();
    }

    public void selectPOIItem(MapPOIItem item, boolean animated) {
        selected = item;
        invalidate();
    }

    public void addPolyline(MapPolyline polyline) {
        polylines.add(polyline);
        invalidate();
    }

    public void removePolyline(MapPolyline polyline) {
        polylines.remove(polyline);
        invalidate();
    }

    public void removeAllPolylines() {
        polylines.clear();
        invalidate();
    }

    public void setMapCenterPoint(MapPoint point, boolean animated) {
        fit = null;
        center = point;
        invalidate();
    }

    public void setMapCenterPointAndZoomLevel(MapPoint point, int zoomLevel, boolean animated) {
        this.zoomLevel = zoomLevel;
        setMapCenterPoint(point, animated);
    }

    public void moveCamera(CameraUpdate update) {
        fit = update;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        if (fit != null && width > 0 && height > 0) {
            MapPoint a = fit.bounds.corner1, b = fit.bounds.corner2;
            center = MapPoint.mapPointWithGeoCoord((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
            double degreesPerPixel = Math.max(
                    Math.abs(a.longitude - b.longitude) / Math.max(width - 2 * fit.padding, width / 2),
                    Math.abs(a.latitude - b.latitude) / Math.max(height - 2 * fit.padding, height / 2));
            if (degreesPerPixel > 0)
                zoomLevel = (int) Math.ceil(17 - Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
            fit = null;
        }
        canvas.drawColor(0xffe8e4d8);
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        for (MapPolyline line : polylines) {
            paint.setColor(line.lineColor);
            for (int i = 1; i < line.points.size(); i++) {
                MapPoint p = line.points.get(i - 1), q = line.points.get(i);
                canvas.drawLine(x(p), y(p), x(q), y(q), paint);
            }
        }

        paint.setTextSize(12 * density);
        for (MapPOIItem item : items) {
            int x = (int) x(item.mapPoint), y = (int) y(item.mapPoint);
            int r = (int) (8 * density);
            paint.setStyle(Paint.Style.FILL);
            if (item.markerType == MapPOIItem.MarkerType.CustomImage && item.customImageResourceId != 0) {
                Drawable image = getContext().getDrawable(item.customImageResourceId);
                r = Math.max(image.getIntrinsicWidth(), image.getIntrinsicHeight()) / 2;
                image.setBounds(x - image.getIntrinsicWidth() / 2, y - image.getIntrinsicHeight() / 2,
                        x + image.getIntrinsicWidth() / 2, y + image.getIntrinsicHeight() / 2);
                image.draw(canvas);
            } else {
                // A BluePin marker is drawn here as a plain blue dot, not as the SDK's pin image.
                paint.setColor(Color.BLUE);
                canvas.drawCircle(x, y, r, paint);
            }
            if (item == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(x, y, r + 3 * density, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            if (item.itemName != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(item.itemName, x + r + 2, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, 17 - zoomLevel) / 360;
    }

    private float x(MapPoint point) {
        return (float) (getWidth() / 2f + (point.longitude - center.longitude) * pixelsPerDegree());
    }

    private float y(MapPoint point) {
        return (float) (getHeight() / 2f - (point.latitude - center.latitude) * pixelsPerDegree());
    }
}
