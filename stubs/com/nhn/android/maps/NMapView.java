package com.nhn.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Naver map SDK's NMapView: a plain view (no tiles) that draws its overlays at the
 * map core's centre and level. Made in an NMapActivity it is set up by the activity's NMapContext.
 * D-pad keys, drags and animated pans run through d, frame by frame.
 */
public class NMapView extends View {
    private final NMapController controller = new NMapController(this);
    private final NMapProjection projection = new NMapProjection(this);
    private final NMapTileRenderer renderer = new NMapTileRenderer(this);
    private final NMapStateReporter stateReporter = new NMapStateReporter();
    private final List<NMapOverlay> overlays = new ArrayList<>();
    com.nhn.android.maps.mapcore.d core;
    d pan;
    boolean laidOut;
    private String ncpClientId;
    private float lastX, lastY;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (pan.a(AnimationUtils.currentAnimationTimeMillis()))
                postDelayed(this, 16);
        }
    };

    public NMapView(Context context) {
        this(context, null);
    }

    public NMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        if (context instanceof NMapActivity)
            ((NMapActivity) context).setupMapView(this);
    }

    void setup(com.nhn.android.maps.mapcore.d core) {
        this.core = core;
        pan = new d(this, core, controller, projection);
    }

    /** The shared data provider was set up for this view; it has no tiles to bring. */
    void a() {
    }

    /** There is no attach manager; nothing to add without it. */
    void b() {
    }

    /** Started with the shared data provider: draw afresh. */
    void c() {
        postInvalidate();
    }

    /** Resumed. */
    void d() {
        postInvalidate();
    }

    /** Paused: held keys are let go and a pan lands on its target. */
    void e() {
        removeCallbacks(frame);
        if (pan != null) {
            pan.d();
            pan.a(true);
        }
    }

    void startFrames() {
        removeCallbacks(frame);
        post(frame);
    }

    public NMapController getMapController() {
        return controller;
    }

    public NMapProjection getMapProjection() {
        return projection;
    }

    NMapTileRenderer getMapTileRenderer() {
        return renderer;
    }

    NMapStateReporter getMapStateReporter() {
        return stateReporter;
    }

    public List<NMapOverlay> getOverlays() {
        return overlays;
    }

    public void setNcpClientId(String clientId) {
        ncpClientId = clientId;
    }

    public String getNcpClientId() {
        return ncpClientId;
    }

    /** The plain map has no zoom buttons. */
    public void setBuiltInZoomControls(boolean show, ViewGroup.LayoutParams params) {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0 && pan != null) {
            laidOut = true;
            pan.a();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pan != null && pan.a(keyCode)) {
            startFrames();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pan != null && pan.b(keyCode))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only a one-finger drag moves the map in this stub. The SDK's NMapView also zooms when
     * pinched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pan != null && event.getActionMasked() == MotionEvent.ACTION_MOVE)
            pan.a((int) (lastX - event.getX()), (int) (lastY - event.getY()));
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event) || pan != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        if (core == null)
            return;
        for (NMapOverlay overlay : overlays)
            overlay.draw(canvas, this);
    }
}
