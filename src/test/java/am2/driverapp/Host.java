/*
 * Plays the device and the system around the app. The constructor starts the backend and points
 * the app's preferences at it, device() sets the phone's state, and launch() with push() builds
 * activities with Robolectric. settle() then plays the activity manager in rounds: it runs the
 * main looper and handles started services, started activities, results and finished activities in
 * turn. waitFor and the user helpers (click, back, confirm, agree) call settle after each step.
 * stack and requestCodes are parallel lists that every push and removal keeps in step; close()
 * tears everything down from the top.
 */
package am2.driverapp;

import static org.robolectric.Shadows.shadowOf;

import am2.driverapp.activity.LoadingActivity;
import am2.driverapp.activity.PolicyActivity;
import am2.driverapp.network.NetworkModule;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.DispatchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device and the system around the app under Robolectric: the backend stand-in on free ports,
 * the phone's number, a location fix, the permissions the user grants, and the activity manager's
 * part (starting the activities the app asks for, handing results back), plus a PNG of a screen.
 */
public class Host {
    /**
     * The number device() gives the phone unless another is passed.
     */
    public static final String PHONE = "010-1234-5678";

    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatchServer backend;
    /**
     * The last entry is the top, resumed screen; the ones below were paused and stopped when they
     * were covered.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (dialer, browser, other apps). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * One entry per stack entry at the same index, holding the request code the activity was
     * started with, or -1 when no result is wanted.
     */
    private final List<int[]> requestCodes = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Numbers the PNGs in the order they are taken.
     */
    private int shot = 0;

    public Host(String dataFile) throws Exception {
        backend = new DispatchServer(dataFile);
        // Port 0 for both servers lets the system pick free ports, which the preferences below
        // pass to the app. This must happen before launch, since LoadingActivity reads them in
        // onCreate.
        backend.start("127.0.0.1", 0, 0);
        // The device's media player plays any sound the app names (a second each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These keys override LoadingActivity's resource defaults for server host, port and web
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SERVER_HOST", "127.0.0.1")
                .putString("SERVER_PORT", String.valueOf(backend.getSocketPort()))
                .putString("WEB_URL", "http://127.0.0.1:" + backend.getHttpPort() + "/kibn/")
                .commit();
    }

    public Host() throws Exception {
        this("stubs/backend/data.txt");
    }

    /** The device's own part: its number, a location fix, and the permissions granted. */
    public Host device(String phone, double latitude, double longitude) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        // The same four permissions LoadingActivity asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Location on with the GPS provider enabled makes gpsCheckEnd true. The last known fix
        // gives LoadingActivity a position at once, without waiting for updates.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return this;
    }

    public Host device() {
        // The default coordinates are not 0, 0, so ForegroundService does not fall back to
        // call-all.
        return device(PHONE, 37.4979, 127.0276);
    }

    /** The user tapping the launcher icon. */
    public LoadingActivity launch() {
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // -1 because the launcher wants no result.
        push(c, -1);
        return c.get();
    }

    private void push(ActivityController<? extends Activity> c, int requestCode) {
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause().stop();
        stack.add(c);
        requestCodes.add(new int[]{requestCode});
        c.setup();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the system's part until nothing more happens. */
    @SuppressWarnings("unchecked")
    public void settle() {
        // At most 50 rounds per call. Each round handles at most one started service, one stopped
        // service and one started activity, plus every finished activity. The loop ends early once
        // a round changes nothing or the stack is empty.
        for (int round = 0; round < 50 && !stack.isEmpty(); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;

            // Services the app starts and stops (before the activities it starts after them).
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                changed = true;
                try {
                    // Built from the class named in the intent, then created and given one start
                    // command (flags 0, start id 1).
                    ServiceController<? extends Service> c = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service);
                    services.add(c.create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                changed = true;
                // Walks backwards so that removing an entry does not shift those still to check;
                // every running instance of the stopped class is destroyed.
                for (int i = services.size() - 1; i >= 0; i--)
                    if (services.get(i).get().getClass().getName().equals(stopped.getComponent().getClassName()))
                        services.remove(i).destroy();
            }

            // Activities started by the top one.
            Intent next = shadowOf(app).getNextStartedActivity();
            ShadowActivity top = shadowOf(top());
            // The top's next started-for-result request is taken only when its intent filterEquals
            // the started one. For example, LoadingActivity's PolicyActivity request is pushed
            // with code 1, and when PolicyActivity finishes, its result reaches onActivityResult.
            ShadowActivity.IntentForResult forResult = top.peekNextStartedActivityForResult();
            if (forResult != null && next != null && forResult.intent.filterEquals(next))
                top.getNextStartedActivityForResult();
            else
                forResult = null;
            if (next != null) {
                changed = true;
                // Screens of the app's own package (its SDKs' screens too) run; others are outside.
                String cls = next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())
                        ? null : next.getComponent().getClassName();
                if (cls != null) {
                    try {
                        push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), next),
                                forResult != null ? forResult.requestCode : -1);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    // Recorded but never run, so tests can check what was sent outside.
                    external.add(next);
                }
            }

            // Finished activities leave the stack, handing their result to the one below.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    changed = true;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    int requestCode = requestCodes.remove(i)[0];
                    if (i == stack.size()) // only the top one is still resumed; those below were stopped when covered
                        gone.pause().stop();
                    gone.destroy();
                    // i equals the new size only when the removed activity was the top, so only
                    // then does the one below come back. Its result is delivered before start and
                    // resume, the same order as onActivityResult on a device.
                    if (i > 0 && i == stack.size()) {
                        ActivityController<? extends Activity> below = stack.get(i - 1);
                        if (requestCode >= 0)
                            shadowOf(below.get()).receiveResult(gone.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        below.start().resume();
                    }
                }
            }
            if (stack.isEmpty() || !changed)
                return;
        }
    }

    /** Waits, running the looper and the system's part, until the condition holds (10 s at most). */
    public void waitFor(BooleanSupplier condition) {
        // A deadline of 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting on " + (stack.isEmpty() ? "no screen" : top().getClass().getSimpleName()));
            // Moves the looper's clock on 100 ms so that delayed posts, such as memberCheck's 500
            // ms retries, come due; the real sleep lets network threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public <T extends Activity> T waitFor(Class<T> screen) {
        waitFor(() -> !stack.isEmpty() && screen.isInstance(top()));
        return screen.cast(top());
    }

    /** An outside app (e.g. a payment app) answers the request the top screen sent it. */
    public void answer(Intent request, int resultCode, Intent data) {
        // request must be the intent the top screen sent, for example one taken from external.
        shadowOf(top()).receiveResult(request, resultCode, data);
        settle();
    }

    /** The dialog on top, when one is showing. */
    public Dialog dialog() {
        // Only the latest dialog is checked, and only while it is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public Dialog waitForDialog() {
        waitFor(() -> dialog() != null);
        return dialog();
    }

    public void click(View v) {
        v.performClick();
        settle();
    }

    /** The user's back key on the top screen. */
    public void back() {
        // Only the key-down event is dispatched.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Taps OK on the showing popup and returns its text. */
    public String confirm() {
        Dialog d = waitForDialog();
        // The text is read before the tap, while the dialog is still up.
        String text = ((TextView) d.findViewById(R.id.popup_content_txt)).getText().toString();
        click(d.findViewById(R.id.popup_ok_btn));
        return text;
    }

    /** The user's way from the launcher through the permissions and the policy agreement. */
    public void start() {
        launch();
        // The first dialog is expected to be the permission dialog. The preferences must hold no
        // AGREE value of 1, or the policy screen never opens and agree() times out.
        click(waitForDialog().findViewById(R.id.okbtn));
        agree();
    }

    /** The user agreeing to both terms on the policy screen. */
    public void agree() {
        PolicyActivity policy = waitFor(PolicyActivity.class);
        ((CheckBox) policy.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) policy.findViewById(R.id.checkBox2)).setChecked(true);
        click(policy.findViewById(R.id.okbtn));
    }

    /** Confirms the notices that pop up until the given screen opens; returns how many there were. */
    public <T extends Activity> int confirmUntil(Class<T> screen) {
        int popups = 0;
        // Every popup met on the way, errors included, is confirmed and counted; two unread
        // notices before MainActivity2 give 2.
        waitFor(() -> dialog() != null || screen.isInstance(top()));
        while (!screen.isInstance(top())) {
            confirm();
            popups++;
            waitFor(() -> dialog() != null || screen.isInstance(top()));
        }
        return popups;
    }

    /** Writes the top screen, with a showing dialog over it, as a PNG into target/screens. */
    public File snap(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        // At least 1 by 1, since Bitmap.createBitmap rejects a zero size, as before the first
        // layout.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A black layer at alpha 0x80 dims the screen, then the dialog is drawn centred over
            // it.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // shot grows before use, so names run 01-LoadingActivity.png, 02-… and so on.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--)
            (i == stack.size() - 1 ? stack.get(i).pause().stop() : stack.get(i)).destroy();
        stack.clear();
        for (ServiceController<? extends Service> c : services)
            c.destroy();
        // Closes the app's shared connection before stopping the backend it talks to.
        NetworkModule.getInstance(null).closeNetwork();
        backend.stop();
    }
}
