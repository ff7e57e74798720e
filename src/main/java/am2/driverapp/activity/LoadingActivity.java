/*
 * Runs start-up as a chain in which each step calls the next only when it succeeds. onCreate
 * connects the network and asks for permissions, then policyCheck, gpsCheck and memberCheck run in
 * turn, and any failure ends in a popup or finish(). Server replies come back through
 * onReceiveData. It fills the driver fields from the member reply, then walks the notice queue one
 * popup per read reply until nextActivity opens the main screen. The static mLoadingActivity and
 * the getters let other screens and ForegroundService read these fields and the latest location
 * while this instance lives.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.Network;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkModule;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.ForegroundService;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PermissionDialog;
import am2.driverapp.util.PopupDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: asks for the permissions and the policy agreement, starts the network, checks the
 * phone's number with the server (command "1"), shows the unread notices, follows the location and
 * opens MainActivity1 (not working yet) or MainActivity2. It stays underneath as the holder of the
 * driver's data that the other screens read through mLoadingActivity.
 */
public class LoadingActivity extends Activity implements NetworkReceiver {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older LoadingActivity does not unset a newer one. Callers cast it to
     * LoadingActivity to reach the getters.
     */
    public static Activity mLoadingActivity;

    /**
     * Request code of the policy screen; onActivityResult ignores every other code.
     */
    private static final int REQUEST_POLICY = 1;

    private NetworkInterface mInterface;
    private PopupDialog mPopupDialog;
    private SharedPreferences mPrefs;
    private LocationManager mLocationManager;
    private Handler mHandler = new Handler();
    /**
     * Counts memberCheck's retries while the link is down. It is never reset, so the 20-retry
     * limit covers this instance's whole life.
     */
    private int mConnectWait = 0;

    /**
     * These defaults stay until a successful command "1" reply. While mWorking is still "0",
     * nextActivity opens MainActivity1.
     */
    private String mDriverCode = "", mWorkingDay = "", mWorking = "0", mAmt = "0", mTouch = "0";
    private String mWorkType = "", mRelaxationType = "", mSubtractType = "";
    private double mLatitude = 0, mLongitude = 0;
    private String mAddress = "";
    /**
     * Passed on unchanged to MainActivity2 as the "PushNo" extra; null when the launching intent
     * carried none.
     */
    private String mPushNo;
    /**
     * Unread notices from the member reply, each row read as [number, title, content]. The head is
     * the one on screen, and it leaves the queue only when its read reply arrives.
     */
    private List<String[]> mNotices = new ArrayList<String[]>();

    /**
     * Both providers share this listener, so whichever reports last sets the position. Each fix
     * updates the coordinates and then tries a reverse lookup.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // The address keeps its previous value when no geocoder is present, the lookup finds
            // nothing or it throws; the coordinates are already updated in every case.
            try {
                if (Geocoder.isPresent()) {
                    List<Address> list = new Geocoder(LoadingActivity.this).getFromLocation(mLatitude, mLongitude, 1);
                    if (list != null && !list.isEmpty()) {
                        mAddress = list.get(0).getAddressLine(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        mLoadingActivity = this;
        mPushNo = getIntent().getStringExtra("PushNo");

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPopupDialog = new PopupDialog(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The server's address is a setting: the resources' values unless preferences override them.
        Network.WEB = mPrefs.getString("WEB_URL", getString(R.string.web_url));
        NetworkModule module = NetworkModule.getInstance(this);
        // The port preference is a string, and parseInt throws NumberFormatException on a
        // non-numeric value.
        module.setAddress(mPrefs.getString("SERVER_HOST", getString(R.string.server_host)),
                Integer.parseInt(mPrefs.getString("SERVER_PORT", getString(R.string.server_port))));
        // The socket starts connecting here, so it can come up while the permission and policy
        // screens are showing; memberCheck sends only once it is connected.
        module.startSocket();
        mInterface = new NetworkInterface(this);

        // Denying any of the four permissions closes the app; granting all of them moves on to the
        // policy step.
        new PermissionDialog(this, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                policyCheck();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                finish();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE).checkPermission();
    }

    @Override
    protected void onDestroy() {
        // Drops pending memberCheck retries so none runs on a destroyed activity, and stops
        // location updates to this listener.
        mHandler.removeCallbacksAndMessages(null);
        mLocationManager.removeUpdates(mLocationListener);
        if (mLoadingActivity == this)
            mLoadingActivity = null;
        super.onDestroy();
    }

    private void policyCheck() {
        // An AGREE value of 1 in preferences skips the policy screen. Otherwise PolicyActivity
        // must return RESULT_OK for start-up to continue.
        if (mPrefs.getInt("AGREE", 0) == 1)
            gpsCheck();
        else
            startActivityForResult(new Intent(this, PolicyActivity.class), REQUEST_POLICY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POLICY) {
            if (resultCode == RESULT_OK)
                gpsCheck();
            else
                finish();
        }
    }

    private void gpsCheck() {
        // Either provider is enough. With both off, a popup is shown and start-up stops here.
        if (!gpsCheckEnd()) {
            showPopup("GPSCheckFail", getString(R.string.gps_check_t), getString(R.string.gps_check_msg));
            return;
        }

        try {
            // Every enabled provider is asked for updates every 3000 ms with no minimum distance.
            // Its last known position, when there is one, is applied at once, so the coordinates
            // need not wait for the first update.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 3000, 0, mLocationListener);
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null)
                        mLocationListener.onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the position simply stays at 0, 0; the member check
            // below still runs.
            e.printStackTrace();
        }

        memberCheck();
    }

    private void memberCheck() {
        final String phone = MyUtil.getPhNumber(this);
        // An empty number from MyUtil.getPhNumber stops start-up with a popup.
        if (phone.equals("")) {
            showPopup("PhoneNumberError", getString(R.string.information_t), getString(R.string.phone_number_error_msg));
            return;
        }

        // The first request waits for the link: NetworkModule sends only while connected.
        if (mInterface.isConnection()) {
            mInterface.send(new String[]{"1", phone});
        } else if (mConnectWait++ < 20) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    memberCheck();
                }
            }, 500);
        } else {
            showPopup("NetworkError", getString(R.string.network_check_t), getString(R.string.network_connection_state_check_msg));
        }
    }

    @Override
    public void onReceiveData(NetworkData data) {
        final List<String[]> receiveData = data.getReceiveData();
        // Row 0 holds the reply's code in column 0; each branch below then tests column 1 of the
        // same row.
        final String code = receiveData.get(0)[0];

        // runOnUiThread moves the branches onto the main thread, where popups and activity starts
        // must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code.equals("10000")) {
                    showPopup("NetworkError", getString(R.string.network_check_t), getString(R.string.network_connection_state_check_msg));
                } else if (code.equals("1000")) {
                    // A "1000" reply whose column 1 is not "21" puts that value into the DB error
                    // message. One naming "21" counts as a failed notice read, and only while
                    // notices are still queued.
                    if (!receiveData.get(0)[1].equals("21"))
                        showPopup("LodingDBError", "Error", String.format(getString(R.string.db_error_msg), receiveData.get(0)[1]));
                    else if (mNotices.size() > 0)
                        showPopup("PopupNoticeReadFail", getString(R.string.information_t), getString(R.string.notice_read_fail_msg));
                } else if (code.equals("1")) {
                    receiveMember(receiveData);
                } else if (code.equals("21") && mNotices.size() > 0) {
                    // Only the start's own read marks (notices still listed) go on to the next one.
                    mNotices.remove(0);
                    // A column 1 other than "1" still leaves the notice removed, so the failure
                    // popup replaces it rather than showing it again.
                    if (receiveData.get(0)[1].equals("1"))
                        nextNotice();
                    else
                        showPopup("PopupNoticeReadFail", getString(R.string.information_t), getString(R.string.notice_read_fail_msg));
                }
            }
        });
    }

    private void receiveMember(List<String[]> receiveData) {
        // Expects row 0 as [code, status], row 1 as the member columns and every further row as a
        // notice. Row 1 is read at indexes 0 and 2 to 8, so it needs at least nine columns. For
        // example, a 4-row reply queues 2 notices. A status other than "1" or a missing row 1
        // stops here with a popup.
        if (!receiveData.get(0)[1].equals("1") || receiveData.size() < 2) {
            showPopup("MemberCheckFail", getString(R.string.information_t), getString(R.string.member_check_fail_msg));
            return;
        }

        String[] member = receiveData.get(1);
        mDriverCode = member[0];
        mWorkingDay = member[2];
        mWorking = member[3];
        mAmt = member[4];
        mTouch = member[5];
        mWorkType = member[6];
        mRelaxationType = member[7];
        mSubtractType = member[8];

        // Cleared first so that a repeated reply replaces the queue instead of appending to it.
        mNotices.clear();
        mNotices.addAll(receiveData.subList(2, receiveData.size()));

        // The order-list service starts before any notice is shown, so it is already running
        // however long the notices take.
        startService(new Intent(this, ForegroundService.class));
        nextNotice();
    }

    private void nextNotice() {
        // With an empty queue this goes straight to nextActivity. Otherwise only the head notice
        // is shown and its number handed to the popup; the loop continues from onReceiveData.
        if (mNotices.isEmpty()) {
            nextActivity();
            return;
        }
        String[] notice = mNotices.get(0);
        mPopupDialog.setNoticeNo(notice[0]);
        showPopup("PopupNotice", notice[1], notice[2]);
    }

    private void showPopup(String type, String title, String content) {
        // The single PopupDialog is reused, so each call overwrites the previous type, title and
        // content. Nothing is shown once the activity is finishing.
        if (isFinishing())
            return;
        mPopupDialog.setType(type);
        mPopupDialog.setTitle(title);
        mPopupDialog.setContent(content);
        mPopupDialog.show();
    }

    public void nextActivity() {
        // Only a working flag of "1" opens MainActivity2, passing the push number on; any other
        // value opens MainActivity1.
        if (mWorking.equals("1"))
            startActivity(new Intent(this, MainActivity2.class).putExtra("data", "true").putExtra("PushNo", mPushNo));
        else
            MyUtil.startActivity(this, MainActivity1.class);
    }

    public void SendProtocol_Notice_Read(String noticeNo, String from) {
        // The driver code fills both the second and the last field. The reply comes back as code
        // "21" in onReceiveData.
        mInterface.send(new String[]{"21", mDriverCode, noticeNo, "1", "8", mDriverCode});
    }

    public void pushNoticeDataSend(Context context, String noticeNo, boolean appOpen) {
        // context must be an Activity or the cast throws ClassCastException. A fresh dialog is
        // built so the popup belongs to that screen and not to this one.
        PopupDialog popup = new PopupDialog((Activity) context);
        popup.setNoticeNo(noticeNo);
        // appOpen picks one of two popup types; the title and content are the same fixed strings
        // for both.
        popup.setType(appOpen ? "PopupNoticePushAppOpen" : "PopupNoticePush");
        popup.setTitle(getString(R.string.information_t));
        popup.setContent(getString(R.string.push_notice_msg));
        popup.show();
    }

    public void SendProtocol_AppClose() {
        // Stops the order-list service and the shared network connection before finishing;
        // onDestroy then clears mLoadingActivity.
        stopService(new Intent(this, ForegroundService.class));
        NetworkModule.getInstance(null).closeNetwork();
        finish();
    }

    public boolean gpsCheckEnd() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public String getDriverCode() {
        return mDriverCode;
    }

    public String getWorkingDay() {
        return mWorkingDay;
    }

    public double getLocationCodeX() {
        // The X and Y getters return latitude and longitude in that order, both 0 until the first
        // fix.
        return mLatitude;
    }

    public double getLocationCodeY() {
        return mLongitude;
    }

    public String getLocationAddress() {
        return mAddress;
    }

    public String getAmt() {
        return mAmt;
    }

    public String getTouch() {
        return mTouch;
    }

    public String getWorkType() {
        return mWorkType;
    }

    public String getRelaxationType() {
        return mRelaxationType;
    }

    public String getSubtractType() {
        return mSubtractType;
    }
}
