/*
 * Shows the driver's current position and dispatch orders on a Naver map and keeps the map live
 * while the screen is open. onCreate sends request 1008 for the driver's orders, centres the map
 * on the position held by LoadingActivity and starts a timer. Each tick rereads that position and
 * redraws through addMarker(false). A 1008 reply rebuilds mItem on the UI thread and redraws with
 * addMarker(true), which also zooms to the orders. An order passed in through the "data" intent
 * extra is appended last to mItem, drawn with its own marker pair and a green line, and can be
 * dispatched with the becha button.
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
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapController;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPathData;
import com.nhn.android.maps.overlay.NMapPathLineStyle;
import com.nhn.android.mapviewer.NMapViewerResourceProvider;
import com.nhn.android.mapviewer.overlay.NMapOverlayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapNaverActivity extends NMapActivity implements Define, NetworkReceiver {
    private NMapView mMapView;
    private NMapController mMapController;
    private NMapViewerResourceProvider mMapViewerResourceProvider;
    private NMapOverlayManager mOverlayManager;

    private LoadingActivity mLoadingActivity;
    private MainActivity2 mMainActivity;
    private NetworkInterface mInterface = null;
    private Timer mTimer = null;
    /**
     * Orders currently drawn. onReceiveData rebuilds this list on every 1008 reply and puts
     * mTempOrderData, if set, as the last element; addMarker relies on that position.
     */
    private ArrayList<GPSData> mItem = new ArrayList<>();
    /**
     * Order built from the "data" intent extra, or null when the activity was opened without one;
     * it decides which marker and line colours addMarker uses.
     */
    private GPSData mTempOrderData = null;
    private PopupDialog mPopupDialog;

    /**
     * Own position copied from LoadingActivity: getLocationCodeX feeds the latitude and
     * getLocationCodeY the longitude. A zero in either value makes the timer treat the position as
     * unknown.
     */
    private double mLatMe, mLngMe;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_naver);

        // 알림 소리 조절 바를 누를 경우 Music 소리어 조절 가능하도록
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mLoadingActivity = ((LoadingActivity) LoadingActivity.mLoadingActivity);
        mMainActivity = ((MainActivity2) MainActivity2.mMainActivity);

        // Without LoadingActivity there is no driver code or position, so the screen closes at
        // once; onDestroy still runs, and StopTimer accepts the null timer.
        if (mLoadingActivity == null) {
            finish();
            return;
        }


        findViewById(R.id.location_naver_road_view_btn).setVisibility(View.GONE);

        View mBackbtn = findViewById(R.id.btn_back);
        mBackbtn.setVisibility(View.VISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mInterface = new NetworkInterface(this);
        mPopupDialog = new PopupDialog(this);



        // The map is only built when a connection exists; otherwise the toast is shown and the
        // activity finishes before mMapView is ever set.
        if (mInterface.isConnection()) {
            // Asks for the driver's orders; the reply comes back to onReceiveData under the same
            // code 1008.
            mInterface.send(new String[]{"1008", mLoadingActivity.getDriverCode(), "0"});

            String[] tempData = getIntent().getStringArrayExtra("data");
            if (tempData != null) {
                // Extra layout: 0 start name, 1 start lat, 2 start lng, 3 end name, 4 end lat, 5
                // end lng; the GPSData argument order differs, so the indices are not sequential.
                mTempOrderData = new GPSData(tempData[0], tempData[3], tempData[1], tempData[2], tempData[4],
                        tempData[5]);


                ((View)findViewById(R.id.bechaBtn).getParent()).setVisibility(View.VISIBLE);
                // Elements 6 and 7 of the extra become the order number and category handed to the
                // dispatch call.
                findViewById(R.id.bechaBtn).setOnClickListener(new BechaOnClickListener(tempData[6], tempData[7]));

            }
            mLatMe = mLoadingActivity.getLocationCodeX();
            mLngMe = mLoadingActivity.getLocationCodeY();

            mMapView = (NMapView) findViewById(R.id.mapView);
            // 클라이언트 아이디 설정(인증받은 클라이언트 아이디를 사용한다.)
            mMapView.setNcpClientId(getString(R.string.naver_map_key));

            mMapView.setClickable(true);
            mMapController = mMapView.getMapController();
            // 확대/축소를 위한 줌 컨트롤러를 화면에 표시한다.
            mMapView.setBuiltInZoomControls(true, null);
            mMapViewerResourceProvider = new NMapViewerResourceProvider(this);
            mOverlayManager = new NMapOverlayManager(this, mMapView, mMapViewerResourceProvider);

            // NGeoPoint takes longitude first, so the arguments are swapped relative to the field
            // names; 12 is the starting zoom level.
            mMapController.setMapCenter(new NGeoPoint(mLngMe, mLatMe), 12);

            // mItem is still empty here, so only the own-position marker is drawn and no zoom
            // happens; orders appear once the 1008 reply lands.
            addMarker(true);
            StartTimer();
        } else {
            MyUtil.showToast(mMainActivity, "통신 네트워크가 불안정하여\n배차 위치는 확인 불가 합니다.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the refresh timer so its task stops posting redraws for a map that is gone.
        StopTimer();

    }

    /**
     * Rebuilds every overlay from scratch: the own-position marker, then two markers and one
     * start-to-end line per order, then an optional zoom. With isOnce true and at least one order,
     * the map fits the box around all order endpoints. The timer passes false, so the driver's own
     * panning and zoom are not undone every second.
     */
    private void addMarker(boolean isOnce) {
        // 마커 리소스를 사용하여 마커 생성
        // 멤버변수에 선언한 NMapOverlayManager를 이용하여 마커의 표시/갱신을 관리
        mOverlayManager.clearOverlays();

        // Capacity is one own-position marker plus two per order; for example, 3 orders give 7
        // items.
        NMapPOIdata poiData = new NMapPOIdata(mItem.size() * 2 + 1, mMapViewerResourceProvider);

        poiData.beginPOIdata(mItem.size() * 2 + 1);
        poiData.addPOIitem(mLngMe, mLatMe, "현재위치", 258, 0);

        // Bounds cover order endpoints only, not the current position. With an empty mItem they
        // stay 0, only the current-position marker is drawn and the map keeps its centre.
        double minLat = 0, minLng = 0, maxLat = 0, maxLng = 0;

        for (int i = 0; i < mItem.size(); i++) {

            GPSData temp = mItem.get(i);
            // The first order seeds the minimum from its start and the maximum from its end, and
            // the comparisons below correct either one. For example, start lat 37.5 and end lat
            // 37.4 give minLat 37.5 and maxLat 37.4 at first, then 37.4 and 37.5 after the checks.
            if (i == 0) {
                minLat = mItem.get(0).latlng.latitude;
                minLng = mItem.get(0).latlng.longitude;
                maxLat = mItem.get(0).endLatlng.latitude;
                maxLng = mItem.get(0).endLatlng.longitude;
            }


            // 전달받은 배차 건(목록의 마지막)은 별도 마커로 표시
            if (mTempOrderData == null) {
                // With no passed-in order, every item uses the ordinary start/end marker pair.
                poiData.addPOIitem(temp.getLatLng().longitude, temp.getLatLng().latitude, temp.getTitle(), 513,
                        0);
                poiData.addPOIitem(temp.getEndLatLng().longitude, temp.getEndLatLng().latitude, temp.getEndTitle(), 514,
                        0);

            } else if (i == mItem.size() - 1) {
                // The passed-in order, always last in mItem, gets its own marker pair.
                poiData.addPOIitem(temp.getLatLng().longitude, temp.getLatLng()
                        .latitude, temp.getTitle(), 515,
                        0);
                poiData.addPOIitem(temp.getEndLatLng().longitude, temp
                        .getEndLatLng().latitude, temp.getEndTitle(),
                        516, 0);
            } else {

                poiData.addPOIitem(temp.getLatLng().longitude, temp
                        .getLatLng().latitude, temp.getTitle(),
                        513,
                        0);
                poiData.addPOIitem(temp.getEndLatLng().longitude, temp
                        .getEndLatLng().latitude, temp.getEndTitle(),
                        514,
                        0);
            }


            // Both endpoints of each order widen the box, so the zoom frames every start and
            // destination.
            if (minLat > temp.latlng.latitude)
                minLat = temp.latlng.latitude;
            if (minLat > temp.endLatlng.latitude)
                minLat = temp.endLatlng.latitude;
            if (minLng > temp.latlng.longitude)
                minLng = temp.latlng.longitude;
            if (minLng > temp.endLatlng.longitude)
                minLng = temp.endLatlng.longitude;

            if (maxLat < temp.latlng.latitude)
                maxLat = temp.latlng.latitude;
            if (maxLat < temp.endLatlng.latitude)
                maxLat = temp.endLatlng.latitude;
            if (maxLng < temp.latlng.longitude)
                maxLng = temp.latlng.longitude;
            if (maxLng < temp.endLatlng.longitude)
                maxLng = temp.endLatlng.longitude;

            // 출발지와 도착지를 잇는 경로 선
            NMapPathData pathData = new NMapPathData(2);
            pathData.initPathData();

            pathData.addPathPoint(temp.getLatLng().longitude, temp.getLatLng().latitude, 1);
            pathData.addPathPoint(temp.getEndLatLng().longitude, temp.getEndLatLng().latitude, 0);

            NMapPathLineStyle polyLineStyle = new NMapPathLineStyle(this);

            polyLineStyle.setLineStyle(1);
            // The passed-in order's line (the last item) is green, all others red.
            polyLineStyle.setLineColor((mTempOrderData != null && i == mItem.size() - 1) ? Color.parseColor("#00cc67") : Color.RED, 255);

            pathData.setPathLineStyle(polyLineStyle);

            pathData.endPathData();
            // Each order adds a separate path overlay; the clearOverlays call at the top of the
            // next redraw removes them all.
            mOverlayManager.createPathDataOverlay(pathData);
        }

        poiData.endPOIdata();

        // 마커 아이템이 추가된 오버레이를 지도 위에 추가(표시), 자동으로 하게 하려면 null 파라미터로
        mOverlayManager.createPOIdataOverlay(poiData, null);

        NGeoPoint ngpStart = new NGeoPoint(minLng, minLat);
        NGeoPoint ngpEnd = new NGeoPoint(maxLng, maxLat);

        // Rect is filled as left = min longitude, top = min latitude, right = max longitude,
        // bottom = max latitude, all in microdegrees.
        Rect rect = new Rect(ngpStart.getLongitudeE6(), ngpStart.getLatitudeE6(),
                ngpEnd.getLongitudeE6(), ngpEnd.getLatitudeE6());

        if (isOnce && mItem.size() > 0)
            mMapController.zoomToBoundsE6(rect);
    }


    public void onClick(View view) {

        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }


    /**
     * Waits 2 s, then refreshes once a second. The single mTimerTask instance can only ever be
     * scheduled once under java.util.Timer rules, so this is only called from onCreate.
     */
    private void StartTimer() {
        // 데이터 갱신 타이머
        StopTimer();
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 2000, 1000 * 1);
    }

    private void StopTimer() {
        // 타이머 종료
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread and hands all work to the UI thread, where the map
     * overlays must be changed.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Records whether a valid position was known before this refresh. Only the
                    // first valid fix after an unknown one recentres the map; later ticks just
                    // redraw. For example, 0/0 followed by 37.5/127.0 recentres once.
                    boolean bLoad = (mLatMe > 0 && mLngMe > 0) ? true : false;

                    mLatMe = mLoadingActivity.getLocationCodeX();
                    mLngMe = mLoadingActivity.getLocationCodeY();

                    // While the position is unknown, the redraw is skipped and the old overlays
                    // stay on screen.
                    if (mLatMe == 0 || mLngMe == 0)
                        return;

                    if (!bLoad)
                        mMapController.setMapCenter(new NGeoPoint(mLngMe, mLatMe));
                    // Passing false keeps the user's current zoom instead of refitting to the
                    // orders each second.
                    addMarker(false);
                }
            });
        }
    };

    // 수신된 데이터를 처리하여 Activity에 표시
    @Override
    public void onReceiveData(NetworkData networkData) {
        // Row 0 holds the reply code in element 0. Code 1000 is a server error with the failed
        // command in element 1; code 1008 is the order list, with one row per order from index 1.
        final List<String[]> data = networkData.getReceiveData();
        String failFlag = data.get(0)[0];
        if (failFlag.equals("1000")) {
            final String failCommend = data.get(0)[1];

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPopupDialog.setType("DBError");
                    mPopupDialog.setTitle("Error");
                    mPopupDialog.setContent(String.format(
                            getString(R.string.db_error_msg), failCommend));
                    mPopupDialog.show();
                }
            });
        } else if (failFlag.equals("1008")) {
            // mItem is emptied here, on the thread that delivered the reply, before the posted UI
            // runnable refills it.
            mItem.clear();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only the header row is present, so the driver has no orders.
                        if (data.size() == 1)
                            MyUtil.showToast(mMainActivity, "배차 정보가 없습니다.");
                        for (int i = 1; i < data.size(); i++) {
                            String[] arr = data.get(i);

                            // Rows missing any of the four coordinates (elements 17 to 20) are
                            // left out instead of being drawn at 0,0.
                            if (arr[17] != null && !arr[17].equals("null") && !arr[17].equals("")
                                    && arr[18] != null && !arr[18].equals("null") && !arr[18].equals("")
                                    && arr[19] != null && !arr[19].equals("null") && !arr[19].equals("")
                                    && arr[20] != null && !arr[20].equals("null") && !arr[20].equals("")) {

                                // Element 2 is the start name and 5 the end name; elements 17 to
                                // 20 are start lat, start lng, end lat and end lng.
                                mItem.add(new GPSData(arr[2], arr[5], arr[17], arr[18], arr[19], arr[20]));
                            }
                        }
                        // Appended after the server rows so that addMarker finds it as the last
                        // element.
                        if (mTempOrderData != null)
                            mItem.add(mTempOrderData);
                        // With no orders the zoom is skipped; the timer's next redraw then shows
                        // only the own-position marker.
                        if (mItem.size() > 0)
                            addMarker(true);
                    } catch (Exception e) {
                        // An exception, such as a row shorter than 21 elements, stops the loop
                        // before mTempOrderData is appended and before the zoom; rows already
                        // added are still drawn by the next timer tick.
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Dispatches the passed-in order through MainActivity2, using the order number and category
     * taken from the intent extra, then closes the map.
     */
    private class BechaOnClickListener implements View.OnClickListener {

        String no,category;

        BechaOnClickListener(String no,String category)
        {
            this.no = no;
            this.category = category;
        }
        @Override
        public void onClick(View v) {
            mMainActivity.SendProtocol_BaechaProc("1", no, category);
            finish();
        }

    }

    /**
     * One order's start and end, each stored as a name plus a LatLng point.
     */
    public class GPSData {
        private String name = null, endName = null;
        private LatLng latlng = null, endLatlng = null;

        public GPSData(String name, String endName, String lat, String lng, String endLat, String endLng) {
            // Blank, null or literal "null" coordinates become 0.0. Text that fails to parse
            // throws inside the try, and the empty catch leaves any LatLng not yet built as null;
            // the names are already set by then.
            try {
                String sLat = (lat == null || lat.equals("null") || lat.equals("")) ? "0.0" : lat;
                String sLng = (lng == null || lng.equals("null") || lng.equals("")) ? "0.0" : lng;
                String sEndLat = (endLat == null || endLat.equals("null") || endLat.equals("")) ? "0.0" : endLat;
                String sEndLng = (endLng == null || endLng.equals("null") || endLng.equals("")) ? "0.0" : endLng;

                this.name = name;
                this.endName = endName;
                this.latlng = new LatLng(Double.parseDouble(sLat), Double.parseDouble(sLng));
                this.endLatlng = new LatLng(Double.parseDouble(sEndLat), Double.parseDouble(sEndLng));


            } catch (Exception e) {
            }
        }

        public String getTitle() {
            return name;
        }

        public String getEndTitle() {
            return endName;
        }

        public LatLng getLatLng() {
            return latlng;
        }

        public LatLng getEndLatLng() {
            return endLatlng;
        }

    }

}
