package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Cast SDK's CastRemoteDisplayLocalService, only as far as zzaa needs it: stopping
 * the remote display hands the stop's Task to zzaa, which logs the outcome through zzdn and clears
 * the remote display through setRemoteDisplay. There is no cast device here, so the caller gives
 * the Task of the stop (e.g. Tasks.forResult(null) or Tasks.forException(e)).
 */
public class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";

    /** The display the remote screen is shown on; null when there is none. */
    Display remoteDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopRemoteDisplay(Task<Void> stopTask) {
        stopTask.addOnCompleteListener(new zzaa(this));
    }

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void setRemoteDisplay(CastRemoteDisplayLocalService service, Display display) {
        service.remoteDisplay = display;
    }
}
