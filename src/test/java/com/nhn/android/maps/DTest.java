/*
 * Each test starts with an NMapActivity holding an NMapView whose controller is centred at
 * longitude 127.0, latitude 37.5. Time moves only when the main looper is driven. key dispatches
 * an event and runs whatever it posted, and frames advances the clock by the given milliseconds,
 * running delayed frame callbacks. The tests cover held D-pad keys, which scroll one step per
 * frame, the animated pan with its end state, and bounds fitted before and after the first layout.
 */
package com.nhn.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;

import com.nhn.android.maps.maplib.NGeoPoint;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** d (held D-pad keys and the animated pan) as the Naver stand-in's view and controller run it, frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class DTest {
    private ActivityController<NMapActivity> activity;
    private NMapView view;
    private NMapController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NMapActivity.class).create();
        view = new NMapView(activity.get());
        activity.get().setContentView(view);
        controller = view.getMapController();
        controller.setMapCenter(new NGeoPoint(127.0, 37.5));
    }

    @Test
    public void heldDpadKeyScrollsOneStepAFrameUntilReleased() {
        activity.start().resume().visible();
        // One scroll step is 6 dp rounded to whole pixels, then turned into degrees. At density
        // 1.5, 6 × 1.5 + 0.5 = 9.5 truncates to 9 px, and at 1000 pixels per degree that is 0.009
        // degrees.
        double step = (int) (6 * view.getResources().getDisplayMetrics().density + 0.5f) / view.getMapProjection().pixelsPerDegree();

        // Key down moves one step at once, before any frame runs.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(127.0 + step, controller.getMapCenter().longitude, 1e-9);
        // One 16 ms frame while the key is held adds a second step.
        frames(16);
        assertEquals(127.0 + 2 * step, controller.getMapCenter().longitude, 1e-9);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        frames(200);
        // After release, 200 ms of frames add no further step.
        assertEquals(127.0 + 2 * step, controller.getMapCenter().longitude, 1e-9);

        // Up moves north.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        frames(200);
        // Up raises the latitude by the same step; a press and immediate release still moves once.
        assertEquals(37.5 + step, controller.getMapCenter().latitude, 1e-9);
    }

    @Test
    public void animatedPanRunsFor250msAndLandsOnTheTarget() {
        activity.start().resume().visible();
        controller.animateTo(new NGeoPoint(127.01, 37.51));
        frames(100);
        double lng = controller.getMapCenter().longitude;
        // After 100 ms of a 250 ms pan, the centre is strictly between the start and the target.
        assertTrue(lng > 127.0 && lng < 127.01);
        frames(200);
        // Zero tolerance: once the pan ends, the centre equals the target exactly, with no
        // leftover interpolation error.
        assertEquals(127.01, controller.getMapCenter().longitude, 0);
        assertEquals(37.51, controller.getMapCenter().latitude, 0);

        // Leaving the screen mid-pan puts the map on the target at once.
        controller.animateTo(new NGeoPoint(127.02, 37.52));
        frames(16);
        // Pausing 16 ms into the pan ends it on the target without running more frames.
        activity.pause();
        assertEquals(127.02, controller.getMapCenter().longitude, 0);
        assertEquals(37.52, controller.getMapCenter().latitude, 0);
    }

    @Test
    public void boundsGivenBeforeTheFirstLayoutAreFittedThen() {
        // Bounds are in millionths of a degree: longitude 126.99 to 127.03 and latitude 37.49 to
        // 37.51, so the centre is 127.01, 37.50.
        Rect box = new Rect(126990000, 37490000, 127030000, 37510000);
        controller.zoomToBoundsE6(box);
        // Before layout the zoom level stays at 12, but the longitude already moves to the box's
        // centre.
        assertEquals(12, view.core.A());
        assertEquals(127.01, controller.getMapCenter().longitude, 1e-9);

        activity.start().resume().visible();
        int level = view.core.A();
        // Once the view has a size, the pending bounds are fitted and the level changes from 12.
        assertNotEquals(12, level);
        controller.zoomToBoundsE6(box);
        // Fitting the same box again after layout gives the same level, so the fit made at layout
        // matches a direct one.
        assertEquals(level, view.core.A());
        assertEquals(37.5, controller.getMapCenter().latitude, 1e-9);
    }

    /**
     * Idling after dispatch runs the work the key posts right away, without moving the clock.
     */
    private void key(int action, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(action, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idleFor advances the looper's clock and runs every message due in that span, so frames(16)
     * runs about one frame.
     */
    private void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
