/*
 * Drives one unattended run. Host starts the backend and sets up the device, then launches the
 * app. The loop settles the app, writes a PNG of every new top screen or dialog, and taps OK on
 * permission dialogs.
 */
package am2.driverapp;

import android.app.Activity;
import android.app.Dialog;

import am2.driverapp.util.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test; run by name): starts the backend stand-in with its data
 * (-Ddata=FILE for another file), starts the app from its launcher and does the host's part only:
 * the phone's number, a location fix and the user granting permissions. Each screen the app opens
 * is written as a PNG to target/screens, until the app waits for its user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.getProperty("data", "stubs/backend/data.txt"));
        host.device();
        host.launch();

        Object shown = null;
        long quietSince = System.currentTimeMillis();
        // Ends when every activity has finished or 3 seconds pass with no new screen or dialog;
        // each new one restarts the clock.
        while (!host.stack.isEmpty() && System.currentTimeMillis() - quietSince < 3000) {
            host.settle();
            Activity top = host.top();
            Dialog dialog = host.dialog();
            // Compared by identity, so a dialog is written once however many rounds it stays up.
            Object now = dialog != null ? dialog : top;
            if (now != shown) {
                shown = now;
                quietSince = System.currentTimeMillis();
                System.out.println("screen: " + host.snap(top.getClass().getSimpleName() + (dialog != null ? "-dialog" : "")));
                if (dialog instanceof PermissionDialog)
                    host.click(dialog.findViewById(R.id.okbtn));
            }
            // Gives the network threads time to answer between rounds.
            Thread.sleep(100);
        }
        host.close();
    }
}
