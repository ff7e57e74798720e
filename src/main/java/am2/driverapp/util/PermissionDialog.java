/*
 * Shows a one-time explanation dialog before asking for runtime permissions through TedPermission.
 * An AUTH flag in the default shared preferences records that OK was pressed, and until it is set
 * checkPermission always shows the dialog. Once it is set, on Android M and later, the dialog
 * reappears only if a listed permission is still missing, with the overlay permission tested
 * through Settings.canDrawOverlays. Otherwise, and on older versions, the request goes straight to
 * TedPermission, which reports to the listener. Cancelling the dialog reports a denial with a null
 * list.
 */
package am2.driverapp.util;

import am2.driverapp.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private PermissionListener permissionlistener;

    private SharedPreferences mPrefs;

    private ArrayList<String> permission;

    public PermissionDialog(Context context, PermissionListener l, String... arg) {
        super(context);

        // The title feature must be requested before setContentView adds content, so this call
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_permission);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        findViewById(R.id.okbtn).setOnClickListener(this);

        this.permissionlistener = l;

        // Copies the varargs into a list that check() turns back into an array for the request.
        this.permission = new ArrayList<>(Arrays.asList(arg));

        this.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                permissionlistener.onPermissionDenied(null);
            }
        });
    }

    /**
     * Saves the flag before requesting, so later checkPermission calls go straight to the
     * per-permission test.
     */
    public void onClick(View v) {
        mPrefs.edit().putInt("AUTH",1).commit();
        check();
        this.dismiss();
    }

    public void checkPermission() {
        if(mPrefs.getInt("AUTH", 0) == 0) {
            show();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permission) {
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        show();
                        return;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getContext(), p) == PackageManager.PERMISSION_DENIED) {
                        show();
                        return;
                    }
                }
            }

            check();
        } else {
            check();
        }
    }

    /**
     * Passes all listed permissions to TedPermission with Korean rationale and denial texts and a
     * settings-button label; the result goes to the listener given to the constructor.
     */
    private void check() {
        TedPermission.with(getContext())
                .setPermissionListener(permissionlistener)
                .setRationaleMessage("앱 기능을 정상적으로 사용하기 위해 앱 권한이 필요합니다.")
                .setDeniedMessage("권한을 거부하면 앱 기능을 정상적으로 사용할 수 없습니다.\n[설정] > [권한]에서 권한을 설정하세요.")
                .setGotoSettingButtonText("설정")
                .setPermissions(permission.toArray(new String[0]))
                .check();
    }
}
