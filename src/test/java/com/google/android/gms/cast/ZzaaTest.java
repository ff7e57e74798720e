/*
 * Checks that CastRemoteDisplayLocalService.stopRemoteDisplay clears remoteDisplay whether the
 * stop Task succeeds or fails, and that it logs exactly one message saying which happened. The
 * stop helper builds a fresh service for each outcome, so the two runs share no state, and it
 * returns the single logged message for comparison.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Display;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/** zzaa as the cast service stand-in runs it when the remote display's stop task completes. */
@RunWith(RobolectricTestRunner.class)
public class ZzaaTest {
    @Test
    public void stopSucceededOrFailedTheRemoteDisplayIsClearedEitherWay() {
        assertEquals("remote display stopped", stop(Tasks.forResult(null)));
        assertEquals("Unable to stop the remote display, result unsuccessful", stop(Tasks.forException(new Exception("no route"))));
    }

    /** Stops a shown remote display with that outcome; returns what the service logged. */
    private String stop(Task<Void> outcome) {
        // setupService runs the service's creation callbacks, as the system would before the
        // service is used.
        CastRemoteDisplayLocalService service = Robolectric.setupService(CastRemoteDisplayLocalService.class);
        Display display = ShadowDisplay.getDefaultDisplay();
        service.remoteDisplay = display;
        // The log is cleared after setup, so only messages written by the stop are counted.
        ShadowLog.clear();
        service.stopRemoteDisplay(outcome);
        // The Task's completion listener is posted to the main looper, so nothing is logged or
        // cleared until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.remoteDisplay);
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("CastRemoteDisplayLocalService");
        // Exactly one entry: a success and a failure message both logged would fail here.
        assertEquals(1, log.size());
        return log.get(0).msg;
    }
}
