/*
 * Takes NMapActivity through its whole lifecycle with an NMapView built in it, reading the private
 * state of the activity and the map core by reflection. The view subclass counts invalidate calls
 * into redraws, and network() compares the count before and after a connectivity broadcast. The
 * test checks that creation sets the window format and gives the core its level and data provider,
 * and that starting and resuming attach the renderer and one connectivity receiver. Pausing,
 * stopping and destroying remove each of these in turn. A second test pauses an activity that
 * never got a map view.
 */
package com.nhn.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import com.nhn.android.maps.mapcore.NMapDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** NMapContext run by the Naver stand-in's NMapActivity, with the NMapView made in it. */
@RunWith(RobolectricTestRunner.class)
public class NMapContextTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the overridden invalidate raises this count; network() uses it to tell whether a
     * broadcast redrew the map.
     */
    private int redraws;

    @Test
    public void mapLifecycle() {
        ActivityController<NMapActivity> activity = Robolectric.buildActivity(NMapActivity.class).create();
        NMapView view = new NMapView(activity.get()) {
            @Override
            public void invalidate() {
                redraws++;
                super.invalidate();
            }
        };
        activity.get().setContentView(view);
        // The NMapContext is the activity's private mMapContext, reached by reflection so its
        // place search can be called directly.
        NMapContext context = ReflectionHelpers.getField(activity.get(), "mMapContext");

        // Created: the window takes the bitmap format, the view is set up with the map core at its start view.
        assertEquals(PixelFormat.RGBA_8888, activity.get().getWindow().getAttributes().format);
        assertNotNull(view.core);
        assertEquals(12, view.core.A());
        // assertSame: the core must hold the shared NMapDataProvider instance, not a copy.
        assertSame(NMapDataProvider.getInstance(), ReflectionHelpers.getField(view.core, "provider"));

        // Started: the view's renderer draws the core; resumed: network changes are listened to.
        activity.start().resume().visible();
        assertSame(view.getMapTileRenderer(), ReflectionHelpers.getField(view.core, "renderer"));
        // Exactly one: a receiver registered twice would count 2.
        assertEquals(1, connectivityReceivers());
        // A new connection redraws the map (data would be fetched again); the same one again or a loss does not.
        assertTrue(network(view, true));
        // A second CONNECTED broadcast in a row changes nothing, so only a change from not
        // connected to connected redraws; after the loss, the next connect redraws again.
        assertFalse(network(view, true));
        assertFalse(network(view, false));
        assertTrue(network(view, true));

        // A place search needs a listener first.
        assertThrows(IllegalStateException.class, () -> context.findPlacemarkAtLocation(127.0, 37.5));
        // An empty listener is enough, because the search only checks that one has been set.
        context.setMapDataProviderListener(new NMapActivity.OnDataProviderListener() {
        });
        context.findPlacemarkAtLocation(127.0, 37.5);

        activity.pause();
        assertEquals(0, connectivityReceivers());
        activity.stop();
        // Stopping detaches the renderer from the core, but the provider stays until destroy.
        assertNull(ReflectionHelpers.getField(view.core, "renderer"));
        activity.destroy();
        assertNull(ReflectionHelpers.getField(view.core, "provider"));
    }

    @Test
    public void pauseBeforeAnyMapView() {
        // Resumed with no map view, so nothing was registered for the pause to unregister.
        Robolectric.buildActivity(NMapActivity.class).setup().pause().stop().destroy();
        assertEquals(0, connectivityReceivers());
    }

    /** The Wi-Fi network comes or goes; true when the map view was redrawn for it. */
    private boolean network(NMapView view, boolean connected) {
        int before = redraws;

        // Builds a Wi-Fi NetworkInfo whose state and isConnected flag both follow connected, marks
        // it available, and broadcasts it on the application.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected)));
        // The broadcast is delivered through the main looper, so it must be idled before redraws
        // is compared.
        shadowOf(Looper.getMainLooper()).idle();
        return redraws > before;
    }

    private int connectivityReceivers() {
        int n = 0;
        // Counts only the receivers on the application whose filter has CONNECTIVITY_ACTION,
        // ignoring any others.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION))
                n++;
        return n;
    }
}
