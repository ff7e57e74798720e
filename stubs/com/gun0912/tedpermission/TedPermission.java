/*
 * Stand-in for the TedPermission library (not served here): the builder calls PermissionDialog
 * makes. check() asks the platform which of the permissions are granted and tells the listener;
 * it shows no dialog of its own, so the user (or a test's host) grants them through the platform.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The rationale text, denied message and settings button text are ignored here, while
     * TedPermission shows them in its own dialogs.
     */
    public TedPermission setRationaleMessage(String message) {
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = "android.permission.SYSTEM_ALERT_WINDOW".equals(p)
                    ? Settings.canDrawOverlays(context)
                    : context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
