/*
 * Does the same job as the Daum-based screen using a Naver map activity. It reads start and end
 * coordinates and titles from the intent and the current position from LoadingActivity, then draws
 * everything in init straight from onCreate. Each redraw clears every overlay and rebuilds three
 * markers plus up to two paths: red toward the start and blue toward the end. A timer re-reads the
 * position every second, recenters the map and redraws. The road-view button offers routing to
 * either point through the external map app.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapController;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPathData;
import com.nhn.android.maps.overlay.NMapPathLineStyle;
import com.nhn.android.mapviewer.NMapViewerResourceProvider;
import com.nhn.android.mapviewer.overlay.NMapOverlayManager;

import java.util.Timer;
import java.util.TimerTask;

public class LocationNaviNaverActivity extends NMapActivity implements View.OnClickListener {

    private LoadingActivity mLoadingActivity;
    private NMapView mMapView;
    private NMapController mMapController;
    private NMapViewerResourceProvider mMapViewerResourceProvider;
    private NMapOverlayManager mOverlayManager;
    private Timer mTimer = null;

    private double mLatMe,mLngMe;

    private double mLatStart,mLngStart;

    private double mLatEnd,mLngEnd;
    private String mTitleStartData = "";
    private String mTitleEndData = "";
    /**
     * Used only for the first centering in init; moveView keeps whatever zoom the user has set.
     */
    private int mZoomLevel = 12;
    private PopupDialog mPopupDialogRoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_naver);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Without the shared LoadingActivity there is no position source, so the screen closes
        // immediately.
        mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
        if(mLoadingActivity == null){
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Same layout and parsing as the Daum screen. Empty or "null" text leaves a coordinate at
        // 0, which later means "no point", and any parse error shows one generic toast.
        String [] data = getIntent().getStringArrayExtra("data");
        try{
            if(data != null
                    && !data[0].equals("") && !data[0].equals(new String("null"))
                    && !data[1].equals("") && !data[1].equals(new String("null"))){
                mLatStart = Double.valueOf(data[0]);
                mLngStart = Double.valueOf(data[1]);
                if(data[2] != null){
                    mTitleStartData = data[2];
                }
            }else{
                MyUtil.showToast(getApplicationContext(),getString(R.string.no_start_area_info_msg));
            }

            if(data != null
                    && !data[3].equals("") && !data[3].equals(new String("null"))
                    && !data[4].equals("") && !data[4].equals(new String("null"))){
                mLatEnd = Double.valueOf(data[3]);
                mLngEnd = Double.valueOf(data[4]);
                if(data[5] != null){
                    mTitleEndData = data[5];
                }
            }else{
                MyUtil.showToast(getApplicationContext(),getString(R.string.no_end_area_info_msg));
            }
        }catch (Exception e){
            MyUtil.showToast(getApplicationContext(),getString(R.string.no_map_data_msg));
        }

        mLatMe = mLoadingActivity.getLocationCodeX();
        mLngMe = mLoadingActivity.getLocationCodeY();
        if(mLatMe == 0 || mLngMe == 0){
            MyUtil.showToast(getApplicationContext(),getString(R.string.no_now_location_msg));
        }

        mMapView = (NMapView) findViewById(R.id.mapView);
        // The client id is read from a string resource before the controller is taken from the
        // view.
        mMapView.setNcpClientId(getString(R.string.naver_map_key));
        mMapView.setClickable(true);
        mMapController = mMapView.getMapController();
        mMapView.setBuiltInZoomControls(true, null);
        mMapViewerResourceProvider = new NMapViewerResourceProvider(this);
        mOverlayManager = new NMapOverlayManager(this, mMapView, mMapViewerResourceProvider);

        findViewById(R.id.location_naver_road_view_btn).setOnClickListener(this);

        // Called directly here because this map does not wait for an initialization callback
        // before markers are added.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        addMarket();
        // Longitude is passed before latitude, matching the order of every NGeoPoint and path call
        // in this class.
        mMapController.setMapCenter(new NGeoPoint(mLngMe, mLatMe), mZoomLevel);
        StartTimer();
    }

    private void moveView(){
        mMapController.setMapCenter(new NGeoPoint(mLngMe, mLatMe));
    }

    /**
     * Rebuilds everything on every call, so no overlay from an earlier tick survives.
     */
    private void addMarket(){
        mOverlayManager.clearOverlays();

        // Three items are reserved: the own position, the end point and the start point. They are
        // always added, even when a coordinate is 0; only the paths below check for zero.
        NMapPOIdata poiData = new NMapPOIdata(3, mMapViewerResourceProvider);
        poiData.beginPOIdata(3);
        poiData.addPOIitem(mLngMe, mLatMe, null, 258,0);
        poiData.addPOIitem(mLngEnd, mLatEnd, mTitleEndData, 514,0);
        poiData.addPOIitem(mLngStart, mLatStart, mTitleStartData, 513,0);
        poiData.endPOIdata();

        mOverlayManager.createPOIdataOverlay(poiData, null);

        // A path is drawn only when both start coordinates are non-zero; the first point is the
        // current position and the second is the start.
        if (mLngStart != 0 && mLatStart != 0) {
            NMapPathData pathData = new NMapPathData(3);
            pathData.initPathData();
            pathData.addPathPoint( mLngMe,  mLatMe,  1);
            pathData.addPathPoint( mLngStart, mLatStart,  0);
            pathData.endPathData();
            mOverlayManager.createPathDataOverlay(pathData);

            // The style is set on the path data after its overlay is created, with red at full
            // alpha 255.
            NMapPathLineStyle pathLineStyle = new NMapPathLineStyle(mMapView.getContext());
            pathLineStyle.setPataDataType(1);
            pathLineStyle.setLineColor(0xff0000,255);
            pathData.setPathLineStyle(pathLineStyle);
        }

        // The same path logic for the end point, drawn in blue.
        if(mLngEnd != 0 && mLatEnd != 0){
            NMapPathData pathData2 = new NMapPathData(3);
            pathData2.initPathData();
            pathData2.addPathPoint( mLngMe,  mLatMe,  1);
            pathData2.addPathPoint( mLngEnd, mLatEnd,  0);
            pathData2.endPathData();
            mOverlayManager.createPathDataOverlay(pathData2);

            NMapPathLineStyle pathLineStyle2 = new NMapPathLineStyle(mMapView.getContext());
            pathLineStyle2.setPataDataType(1);
            pathLineStyle2.setLineColor(0x0000ff,255);
            pathData2.setPathLineStyle(pathLineStyle2);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StopTimer();
    }

    /**
     * Cancels any earlier timer first, then schedules the shared task with a first run after 2000
     * ms and a repeat every 1000 ms.
     */
    private void StartTimer(){
        StopTimer();
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 2000, 1000);
    }

    private void StopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * One task instance is created together with the activity and reused by StartTimer.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // The work is posted to the UI thread because map overlays are changed there. A zero
            // reading is skipped, so the last drawn position stays.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLatMe = mLoadingActivity.getLocationCodeX();
                    mLngMe = mLoadingActivity.getLocationCodeY();

                    if(mLatMe != 0 && mLngMe != 0){
                        moveView();
                        addMarket();
                    }
                }
            });
        }
    };

    /**
     * Uses the same external-app check and two-choice popup as the Daum screen.
     */
    private void CallRoadView(){
        if(!MyUtil.daumMapAppCheck(this)){
            PopupDialog popupDialog = new PopupDialog(this);
            popupDialog.setType("RoadViewAppCheck");
            popupDialog.setTitle(getString(R.string.information_t));
            popupDialog.setContent(getString(R.string.road_app_check_fail_msg));
            popupDialog.show();
            return;
        }

        mPopupDialogRoad = new PopupDialog(this,mRoadStartClickListener,mRoadEndClickListener,1);
        mPopupDialogRoad.show();
    }

    /**
     * Each choice routes from the latest polled position to the chosen point, then dismisses the
     * popup.
     */
    private View.OnClickListener mRoadStartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyUtil.startDaumMapApp(LocationNaviNaverActivity.this,mLatMe,mLngMe,mLatStart,mLngStart);
            mPopupDialogRoad.dismiss();
        }
    };

    private View.OnClickListener mRoadEndClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyUtil.startDaumMapApp(LocationNaviNaverActivity.this,mLatMe,mLngMe,mLatEnd,mLngEnd);
            mPopupDialogRoad.dismiss();
        }
    };

    /**
     * Back finishes the screen, and the road-view button opens the route choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();

                break;
            case R.id.location_naver_road_view_btn:
                CallRoadView();

                break;
        }
    }
}
