/*
 * Shows on a Google map the driver's own position and the start-to-end routes of the driver's
 * dispatches, and can highlight one order passed in the intent with a button that confirms it
 * through MainActivity2. When connected, onCreate requests the map asynchronously; onMapReady then
 * centres the camera on the own position, starts a timer that refreshes the own marker and sends
 * request "1008". The reply fills mItem with GPSData routes and appends the intent order last;
 * addMarker then draws markers and lines and fits the camera around them. Without a connection a
 * toast is shown and the activity closes.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends FragmentActivity
        implements Define, NetworkReceiver, OnMapReadyCallback
{
    private GoogleMap mGoogleMap;
    private NetworkInterface mInterface = null;

    /**
     * Static instances of the other activities: the position and driver code come from
     * LoadingActivity, and MainActivity2 serves as the toast context and sends the confirm
     * request.
     */
    private LoadingActivity mLoadingActivity;
    private MainActivity2 mMainActivity;

    private PopupDialog mPopupDialog;

    /**
     * Own position read from LoadingActivity, with getLocationCodeX used as latitude and
     * getLocationCodeY as longitude.
     */
    private double mLatMe, mLngMe;
    private Marker meMarker = null;

    /**
     * Two markers per route (start at index 2i, end at 2i+1), with one polyline per route in
     * mLine.
     */
    private Marker[] mMarker = null;
    private Polyline[] mLine = null;

    private Timer mTimer = null;

    /**
     * Routes drawn by addMarker, rebuilt from each "1008" reply.
     */
    private ArrayList<GPSData> mItem = new ArrayList<>();

    /**
     * Order passed in the intent; it is always added after the server routes, so addMarker treats
     * the last entry as this order.
     */
    private GPSData mTempOrderData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
        mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
        if (mLoadingActivity == null)
        {
            finish();
            return;
        }

        mPopupDialog = new PopupDialog(this);

        findViewById(R.id.location_road_view_btn).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mInterface = new NetworkInterface(this);

        if (mInterface.isConnection())
        {
            String[] data = getIntent().getStringArrayExtra("data");
            if (data != null)
            {
                // Intent array layout as used here: 0 start name, 3 end name, 1 and 2 start
                // coordinates, 4 and 5 end coordinates; 6 and 7 go to the confirm button.
                mTempOrderData = new GPSData(data[0], data[3], data[1], data[2], data[4], data[5]);

                // The confirm button's parent layout is made visible only when an order was
                // passed.
                View mBtnLayout = (View) findViewById(R.id.bechaBtn).getParent();
                mBtnLayout.setVisibility(View.VISIBLE);

                View mBtn = findViewById(R.id.bechaBtn);
                mBtn.setOnClickListener(new BechaOnClickListener(data[6], data[7]));
            }

            mLatMe = mLoadingActivity.getLocationCodeX();
            mLngMe = mLoadingActivity.getLocationCodeY();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.location_mapview);
            // The camera, the own-position marker, the timer and request "1008" all start in
            // onMapReady.
            mapFragment.getMapAsync(this);
        }
        else
        {
            // mMainActivity is used as the toast context because this activity finishes on the
            // next line.
            MyUtil.showToast(mMainActivity, "통신 네트워크가 불안정하여\n배차 위치는 확인 불가 합니다.");
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the position timer so it no longer posts refreshes after the activity is gone.
        StopTimer();
    }

    @Override
    public void onReceiveData(NetworkData data)
    {
        final List<String[]> listData = data.getReceiveData();
        String code = listData.get(0)[0];

        if (code.equals("1000"))
        {
            final String failCommend = listData.get(0)[1];
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mPopupDialog.setType("DBError");
                    mPopupDialog.setTitle("Error");
                    mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
                    mPopupDialog.show();
                }
            });
        }
        else if (code.equals("1008"))
        {
            // Cleared on the receiving thread before the UI runnable refills it.
            mItem.clear();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A reply with only the header row has no routes, so only the toast is
                        // shown.
                        if (listData.size() == 1)
                            MyUtil.showToast(mMainActivity, "배차 정보가 없습니다.");

                        for (int idx = 1; idx < listData.size(); idx++)
                        {
                            String rev[] = listData.get(idx);

                            // Columns 17 to 20 hold the start and end coordinates, and a row
                            // missing any of them (null, "null" or empty) is skipped; columns 2
                            // and 5 are the names.
                            if (rev[17] == null || rev[17].equals("null")
                                    || rev[17].equals("") || rev[18] == null
                                    || rev[18].equals("null") || rev[18].equals("")
                                    || rev[19] == null || rev[19].equals("null")
                                    || rev[19].equals("") || rev[20] == null
                                    || rev[20].equals("null") || rev[20].equals(""))
                                continue;

                            //출발지 이름, 도착지 이름, 출발지 x, y, 도착지 x, y
                            mItem.add(new GPSData(rev[2], rev[5], rev[17], rev[18], rev[19], rev[20]));
                        }

                        // Added after the server rows so it ends up last in mItem.
                        if (mTempOrderData != null)
                            mItem.add(mTempOrderData);

                        // With no routes addMarker is skipped, so the camera stays where
                        // onMapReady or the timer put it.
                        if (mItem.size() > 0)
                            addMarker();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mGoogleMap = googleMap;

        // Zoom 15 around the own position until the routes arrive and addMarker refits the view.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatMe, mLngMe), 15));
        addMarkerMe();
        StartTimer();
        // Its reply (onReceiveData) draws the routes on this map.
        mInterface.send(new String[]{"1008", mLoadingActivity.getDriverCode(), "0"});
    }

    /**
     * Only btn_back is handled; any other view is ignored.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_back)
            finish();
    }

    private void addMarkerMe()
    {
        // Removing the old marker first keeps exactly one own-position marker on the map.
        if (meMarker != null)
            meMarker.remove();

        meMarker = mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mLatMe, mLngMe))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_g_me)));
    }

    private void addMarker()
    {
        if (mMarker != null)
            mMarker = null;

        if (mLine != null)
            mLine = null;

        mMarker = new Marker[mItem.size() * 2];
        mLine = new Polyline[mItem.size()];
        // Bounds start as the first route's start for min and its end for max, and the checks
        // below widen them with both points of every route. E.g. start (37.5, 127.0), end (37.4,
        // 127.1): minLat becomes 37.4 and maxLat 37.5.
        double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;

        for (int idx = 0; idx < mItem.size(); idx++)
        {
            GPSData tData = mItem.get(idx);

            if (idx == 0)
            {
                minLat = tData.latlng.latitude;
                minLng = tData.latlng.longitude;

                maxLat = tData.endLatlng.latitude;
                maxLng = tData.endLatlng.longitude;
            }

            // Without an intent order every route uses the _1 icons and a red line; with one, only
            // the last route (that order) gets the _2 icons and a #00cc67 line.
            if (mTempOrderData == null)
            {
                mMarker[idx * 2] = mGoogleMap.addMarker(new MarkerOptions()
                        .position(tData.getLatLng())
                        .title(tData.getTitle())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_fr_1)));
                mMarker[idx * 2 + 1] = mGoogleMap.addMarker(new MarkerOptions()
                        .position(tData.getEndLatLng())
                        .title(tData.getEndTitle())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_to_1)));

                mLine[idx] = mGoogleMap.addPolyline(new PolylineOptions()
                        .add(tData.getLatLng(), tData.getEndLatLng())
                        .width(5)
                        .color(Color.RED));
            }
            else
            {
                if (idx == mItem.size() - 1)
                {
                    mMarker[idx * 2] = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tData.getLatLng())
                            .title(tData.getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_fr_2)));
                    mMarker[idx * 2 + 1] = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tData.getEndLatLng())
                            .title(tData.getEndTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_to_2)));

                    mLine[idx] = mGoogleMap.addPolyline(new PolylineOptions()
                            .add(tData.getLatLng(), tData.getEndLatLng())
                            .width(5)
                            .color(Color.parseColor("#00cc67")));
                }
                else
                {
                    mMarker[idx * 2] = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tData.getLatLng())
                            .title(tData.getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_fr_1)));
                    mMarker[idx * 2 + 1] = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tData.getEndLatLng())
                            .title(tData.getEndTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_to_1)));

                    mLine[idx] = mGoogleMap.addPolyline(new PolylineOptions()
                            .add(tData.getLatLng(), tData.getEndLatLng())
                            .width(5)
                            .color(Color.RED));
                }
            }

            if (minLat > tData.latlng.latitude)
                minLat = tData.latlng.latitude;
            if (minLat > tData.endLatlng.latitude)
                minLat = tData.endLatlng.latitude;

            if (minLng > tData.latlng.longitude)
                minLng = tData.latlng.longitude;
            if (minLng > tData.endLatlng.longitude)
                minLng = tData.endLatlng.longitude;

            if (maxLat < tData.latlng.latitude)
                maxLat = tData.latlng.latitude;
            if (maxLat < tData.endLatlng.latitude)
                maxLat = tData.endLatlng.latitude;

            if (maxLng < tData.latlng.longitude)
                maxLng = tData.latlng.longitude;
            if (maxLng < tData.endLatlng.longitude)
                maxLng = tData.endLatlng.longitude;
        }

        // The 300-pixel padding keeps markers off the screen edges.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng)), 300));
    }

    private void StartTimer()
    {
        // Stopping first means at most one timer runs; the first tick comes after 2000 ms and
        // later ticks every 1000 ms.
        StopTimer();
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 2000, 1000);
    }

    private void StopTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private TimerTask mTimerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Records whether a nonzero position was known before this refresh, so the
                    // camera jumps only when the first valid fix arrives, e.g. moving from (0, 0)
                    // to (37.5, 127.0).
                    boolean isChk = (mLatMe > 0 && mLngMe > 0);

                    mLatMe = mLoadingActivity.getLocationCodeX();
                    mLngMe = mLoadingActivity.getLocationCodeY();

                    // A zero coordinate counts as no fix, so the marker is not moved.
                    if (mLatMe == 0 || mLngMe == 0)
                        return;

                    if (!isChk)
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatMe, mLngMe), 15));

                    addMarkerMe();
                }
            });
        }
    };

    /**
     * Holds a route's start and end names and coordinates. Null, "null" or empty coordinates
     * become "0.0" before parsing. If parsing throws, the exception is swallowed and any LatLng
     * not yet set stays null.
     */
    public class GPSData
    {
        private String name = null, endName = null;
        private LatLng latlng = null, endLatlng = null;

        public GPSData(String _name, String _endName, String _lat, String _lng, String _endLat, String _endLng)
        {
            try
            {
                _lat = (_lat == null || _lat.equals("null") || _lat.equals("") ? "0.0" : _lat);
                _lng = (_lng == null || _lng.equals("null") || _lng.equals("") ? "0.0" : _lng);
                _endLat = (_endLat == null || _endLat.equals("null") || _endLat.equals("") ? "0.0" : _endLat);
                _endLng = (_endLng == null || _endLng.equals("null") || _endLng.equals("") ? "0.0" : _endLng);

                name = _name;
                endName = _endName;
                latlng = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lng));
                endLatlng = new LatLng(Double.parseDouble(_endLat), Double.parseDouble(_endLng));
            }
            catch (Exception e)
            {
            }
        }

        public String getTitle()
        {
            return name;
        }

        public String getEndTitle()
        {
            return endName;
        }


        public LatLng getLatLng()
        {
            return latlng;
        }

        public LatLng getEndLatLng()
        {
            return endLatlng;
        }
    }

    /**
     * Carries intent elements 6 and 7; a click asks MainActivity2 to send them with "1" and then
     * closes the map.
     */
    private class BechaOnClickListener implements View.OnClickListener
    {
        String no, category;

        BechaOnClickListener(String _no, String _category)
        {
            no = _no;
            category = _category;
        }

        @Override
        public void onClick(View v)
        {
            mMainActivity.SendProtocol_BaechaProc("1", no, category);
            finish();
        }
    }
}
