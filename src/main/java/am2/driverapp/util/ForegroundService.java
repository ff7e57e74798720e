/*
 * On each Timer tick it broadcasts whether the link is up. It then either resets the network or
 * sends one order-list request, built from the CallTime and CallRadius settings, the CALLALL
 * preference and the position LoadingActivity last saw. Replies arrive in onReceiveData and go out
 * as a package-local broadcast. startTimer and stopTimer are synchronized so that only one timer
 * runs at a time; the static mThis lets other code reach the running instance.
 */
package am2.driverapp.util;

import am2.driverapp.activity.LoadingActivity;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.midadex.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the order list: on each tick it sends command "4" as CallModule.sendProtocol_OrderList
 * builds it and broadcasts the state of the link (CallOrderData) and the reply rows
 * (ReceiveOrderData) to MainActivity2.
 */
public class ForegroundService extends Service implements NetworkReceiver {
    public static ForegroundService mThis;

    private NetworkInterface mInterface;
    private DatabaseHelper mDatabase;
    private Timer mTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
        mInterface = new NetworkInterface(this);
        mDatabase = new DatabaseHelper(this, "DriverDatabase.db", null, 3);
    }

    @Override
    public void onDestroy() {
        stopTimer();
        mThis = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized void startTimer(final String driverCode, final String workingDay) {
        // Any running timer is replaced first, so a repeated startTimer call with new driver data
        // still leaves one tick source.
        stopTimer();

        // The period is the CallTime setting in seconds (3 when none is stored).
        int seconds = 3;
        // When the table holds several rows, the last one wins. A non-numeric time throws
        // NumberFormatException, and a stored 0 makes schedule throw IllegalArgumentException
        // because the period must be positive. Example: time "10" sends once at once and then
        // every 10000 ms.
        for (ContentValues c : mDatabase.selectRow("CallTime", null, null, null, null, null, null, null)) {
            seconds = Integer.valueOf(c.getAsString("time"));
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendOrderList(driverCode, workingDay);
            }
        }, 0, seconds * 1000L);
    }

    public synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void sendOrderList(String driverCode, String workingDay) {
        boolean connected = mInterface.isConnection();
        // Link state is broadcast on every tick, connected or not, so the receiver also sees
        // outages.
        sendBroadcast(new Intent("am2.driverapp.CallOrderData").setPackage(getPackageName()).putExtra("isConnection", connected));

        if (!connected) {
            mInterface.resetNetwork();
            return;
        }

        // Runs on the Timer thread and needs LoadingActivity.mLoadingActivity to be set, as it is
        // while the launcher lives.
        LoadingActivity loading = (LoadingActivity) LoadingActivity.mLoadingActivity;
        double latitude = loading.getLocationCodeX();
        double longitude = loading.getLocationCodeY();
        long[] tm = MyUtil.WGS2TM(latitude, longitude);

        // Without a position fix the list switches to call-all, and MainActivity2 shows it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // CALLALL is flipped only when it was off, so the broadcast goes out once per switch and
        // not on every tick without a fix.
        if (latitude == 0 && longitude == 0 && !prefs.getBoolean("CALLALL", true)) {
            prefs.edit().putBoolean("CALLALL", true).commit();
            sendBroadcast(new Intent("am2.driverapp.CALLALL").setPackage(getPackageName()));
        }

        // The radius is stored in km and sent in metres; call-all sends 0.
        int radius = 5;
        for (ContentValues c : mDatabase.selectRow("CallRadius", null, null, null, null, null, null, null)) {
            radius = Integer.valueOf(c.getAsString("radius"));
        }
        // Call-all overrides the stored radius, so with CALLALL set the request carries "0"
        // whatever CallRadius holds. Otherwise the default 5 is sent as "5000".
        if (prefs.getBoolean("CALLALL", true)) {
            radius = 0;
        }

        // Field order: command, driver code, radius in metres, the two WGS2TM values, latitude,
        // longitude, working day.
        mInterface.send(new String[]{"4", driverCode, String.valueOf(radius * 1000), String.valueOf(tm[0]), String.valueOf(tm[1]),
                String.valueOf(latitude), String.valueOf(longitude), workingDay});
    }

    @Override
    public void onReceiveData(NetworkData data) {
        // Copies the rows into an ArrayList so that they can travel as a Serializable extra.
        sendBroadcast(new Intent("am2.driverapp.ReceiveOrderData").setPackage(getPackageName())
                .putExtra("receiveData", new ArrayList<>(data.getReceiveData())));
    }
}
