package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, lines and camera it is given and
 * draws them plainly on its fragment's view (no tiles). Zoom z shows 256 * 2^z / 360 pixels per
 * degree; a box to fit is applied once the view has a size.
 */
public final class GoogleMap {
    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng center = new LatLng(0, 0);
    private float zoom = 15;
    private LatLngBounds fitBounds;
    private int fitPadding;

    GoogleMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        // A box is kept until draw runs with a view size, whereas the SDK throws
        // IllegalStateException if this update is applied before the map is laid out.
        if (update.bounds != null) {
            fitBounds = update.bounds;
            fitPadding = update.padding;
        } else {
            fitBounds = null;
            center = update.target;
            if (!Float.isNaN(update.zoom))
                zoom = update.zoom;
        }
        view.postInvalidate();
    }

    public Marker addMarker(final MarkerOptions options) {
        markers.add(options);
        view.postInvalidate();
        return new Marker(new Runnable() {
            @Override
            public void run() {
                markers.remove(options);
                view.postInvalidate();
            }
        });
    }

    public Polyline addPolyline(final PolylineOptions options) {
        lines.add(options);
        view.postInvalidate();
        return new Polyline(new Runnable() {
            @Override
            public void run() {
                lines.remove(options);
                view.postInvalidate();
            }
        });
    }

    void draw(Canvas canvas, int width, int height) {
        if (fitBounds != null && width > 0 && height > 0) {
            LatLng sw = fitBounds.southwest, ne = fitBounds.northeast;
            center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double degreesPerPixel = Math.max(
                    Math.abs(ne.longitude - sw.longitude) / Math.max(width - 2 * fitPadding, width / 2),
                    Math.abs(ne.latitude - sw.latitude) / Math.max(height - 2 * fitPadding, height / 2));
            if (degreesPerPixel > 0)
                zoom = (float) (Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
            fitBounds = null;
        }
        canvas.drawColor(0xffe8e4d8);
        // Latitude scales linearly like longitude here; the SDK uses Web Mercator, which stretches
        // latitudes more the farther they are from the equator.
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        float cx = width / 2f, cy = height / 2f;

        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1), b = points.get(i);
                canvas.drawLine(cx + (float) ((a.longitude - center.longitude) * pixelsPerDegree),
                        cy - (float) ((a.latitude - center.latitude) * pixelsPerDegree),
                        cx + (float) ((b.longitude - center.longitude) * pixelsPerDegree),
                        cy - (float) ((b.latitude - center.latitude) * pixelsPerDegree), paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * view.getResources().getDisplayMetrics().density);
        for (MarkerOptions marker : markers) {
            int x = (int) (cx + (marker.getPosition().longitude - center.longitude) * pixelsPerDegree);
            int y = (int) (cy - (marker.getPosition().latitude - center.latitude) * pixelsPerDegree);
            int r = (int) (8 * view.getResources().getDisplayMetrics().density);
            if (marker.getIcon() != null) {
                // The marker's own icon, centred on its position
                Drawable icon = view.getContext().getDrawable(marker.getIcon().getResourceId());
                r = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()) / 2;
                // The icon is centred on the position, while the SDK's default marker anchor is
                // the bottom centre of the icon.
                icon.setBounds(x - icon.getIntrinsicWidth() / 2, y - icon.getIntrinsicHeight() / 2,
                        x + icon.getIntrinsicWidth() / 2, y + icon.getIntrinsicHeight() / 2);
                icon.draw(canvas);
            } else {
                // A marker without an icon: a purple dot
                paint.setColor(0xff8e24aa);
                canvas.drawCircle(x, y, r, paint);
            }
            // The title is always drawn beside the marker here; the SDK shows it only in the info
            // window, when the marker is tapped or showInfoWindow is called.
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + r + 2, y + paint.getTextSize() / 3, paint);
            }
        }
    }
}
