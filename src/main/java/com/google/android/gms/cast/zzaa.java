/*
 * Reports the outcome of a remote-display stop task to the service through zzdn, with a failure or
 * success message. It then calls setRemoteDisplay with null on that service in either case.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener for stopping the remote display of a CastRemoteDisplayLocalService.
 */
final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzekf;

    /**
     * Constructor.
     *
     * @param service The CastRemoteDisplayLocalService.
     */
    zzaa(CastRemoteDisplayLocalService service) {
        this.zzekf = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zzekf.zzdn("Unable to stop the remote display, result unsuccessful");
        } else {
            this.zzekf.zzdn("remote display stopped");
        }

        // This runs after both branches, so a failed stop also reaches setRemoteDisplay with null.
        CastRemoteDisplayLocalService.setRemoteDisplay(this.zzekf, null);
    }
}
