/*
 * Stand-in for the TedPermission library's listener: what PermissionDialog hands to TedPermission.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
