/*
 * Shows a map of the driver's live position together with a start point and an end point, and
 * keeps the position current while the screen is open. onCreate reads the start and end
 * coordinates and titles from the launch intent and the current position from the running
 * LoadingActivity, then attaches a MapView. Only when the map reports it is initialized does init
 * place the markers, draw a red line to the start and a blue line to the end, and start a timer.
 * From then on the timer re-reads the position every second to recenter, re-place the own marker
 * and redraw both lines. A button offers to open the external map app's route to either point.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

public class LocationNaviDaumActivity extends Activity implements MapView.MapViewEventListener, View.OnClickListener{

    private LoadingActivity mLoadingActivity;
    private MapView mapView;
    /**
     * Held so the previous own-position marker can be removed before a new one is added on each
     * tick.
     */
    private MapPOIItem marker_me = null;
    /**
     * Red line from the current position to the start point; replaced on each redraw.
     */
    private MapPolyline mPolyLine = null;
    /**
     * Blue line from the current position to the end point; replaced on each redraw.
     */
    private MapPolyline mPolyLine2 = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private String mTitleStartData = "";
    private String mTitleEndData = "";

    /**
     * 나:그린
     * 출발지:빨간색 1
     * 도착지:빨간색 2
     */
    private double mLatMe,mLngMe;
    /**
     * Static, so the last point built by addMarketMe is shared by every instance of this activity.
     */
    private static MapPoint mMapPointMe;

    private double mLatStart,mLngStart;
    private static MapPoint mMapPointStart;

    private double mLatEnd,mLngEnd;
    private static MapPoint mMapPointEnd;
    /**
     * Passed to the map only once, in init; later ticks recenter without changing the zoom.
     */
    private int mZoomLevel = 2;
    private PopupDialog mPopupDialogRoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_daum);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The current position comes from this shared instance, so the screen closes at once if it
        // is not set.
        mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
        if(mLoadingActivity == null){
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Expected layout: [0] and [1] are start latitude and longitude, [2] is the start title,
        // [3] and [4] are end latitude and longitude, [5] is the end title.
        String [] data = getIntent().getStringArrayExtra("data");
        try{
            // An empty string or the literal text "null" counts as a missing coordinate, which
            // leaves the field at 0, and 0 is read everywhere else as "no point".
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

            // Checked separately, so a missing start point does not stop the end point from
            // loading.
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
        // A zero in either coordinate means no fix yet; the map is still built and the timer keeps
        // polling until a fix arrives.
        if(mLatMe == 0 || mLngMe == 0){
            MyUtil.showToast(getApplicationContext(),getString(R.string.no_now_location_msg));
        }

        mapView = new MapView(this);
        ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
        mapViewContainer.addView(mapView);
        // Registering the listener is what later triggers init through onMapViewInitialized;
        // nothing is placed on the map before that.
        mapView.setMapViewEventListener(this);

        findViewById(R.id.location_daum_road_view_btn).setOnClickListener(this);
    }

    /**
     * Runs once the map is ready. It centers on the current position at the configured zoom, then
     * adds all markers and lines and starts polling.
     */
    private void init(){
        mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe), mZoomLevel, true);
        addMarketMe();
        addMarketEnd();
        addMarketStart();

        drawLine();
        StartTimer();
    }

    private void moveView(){
        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe), true);
    }

    /**
     * Replaces rather than adds, so repeated ticks leave exactly one own-position marker (tag 0)
     * on the map.
     */
    private void addMarketMe(){
        if(marker_me != null){
            mapView.removePOIItem(marker_me);
        }

        mMapPointMe = MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe);
        marker_me = new MapPOIItem();
        marker_me.setItemName("");
        marker_me.setTag(0);
        marker_me.setMapPoint(mMapPointMe);
        marker_me.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker_me.setCustomImageResourceId(R.drawable.ic_mark_g_me); // 마커 이미지.
        marker_me.setCustomImageAutoscale(false); // hdpi, xhdpi 등 안드로이드 플랫폼의 스크린 해상도에 맞게 자동 리사이징 여부
        mapView.addPOIItem(marker_me);
    }

    /**
     * The start marker (tag 1) is added once and never moved; with a zero coordinate it only shows
     * a toast.
     */
    private void addMarketStart(){
        if(mLatStart == 0 || mLngStart == 0){
            MyUtil.showToast(getApplicationContext(),"출발지 좌표가 없습니다.");
            return;
        }

        mMapPointStart = MapPoint.mapPointWithGeoCoord(mLatStart, mLngStart);
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(mTitleStartData);
        marker.setTag(1);
        marker.setMapPoint(mMapPointStart);
        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker.setCustomImageResourceId(R.drawable.ic_mark_r_fr_1); // 마커 이미지.
        marker.setCustomImageAutoscale(false); // hdpi, xhdpi 등 안드로이드 플랫폼의 스크린 해상도에 맞게 자동 리사이징 여부
        mapView.addPOIItem(marker);
    }

    /**
     * Same as addMarketStart, for the end point with tag 2.
     */
    private void addMarketEnd(){
        if(mLatEnd == 0 || mLngEnd == 0){
            MyUtil.showToast(getApplicationContext(),"도착지 좌표가 없습니다.");
            return;
        }

        mMapPointEnd = MapPoint.mapPointWithGeoCoord(mLatEnd, mLngEnd);
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(mTitleEndData);
        marker.setTag(2);
        marker.setMapPoint(mMapPointEnd);
        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker.setCustomImageResourceId(R.drawable.ic_mark_r_to_1); // 마커 이미지.
        marker.setCustomImageAutoscale(false); // hdpi, xhdpi 등 안드로이드 플랫폼의 스크린 해상도에 맞게 자동 리사이징 여부
        mapView.addPOIItem(marker);
    }

    /**
     * Both old lines are removed first, so each tick leaves only one pair on the map.
     */
    private void drawLine(){
        if(mPolyLine != null){
            mapView.removePolyline(mPolyLine);
            mPolyLine = null;
        }

        if(mPolyLine2 != null){
            mapView.removePolyline(mPolyLine2);
            mPolyLine2 = null;
        }

        mPolyLine = new MapPolyline();
        mPolyLine2 = new MapPolyline();

        mPolyLine.setLineColor(Color.RED);
        mPolyLine2.setLineColor(Color.BLUE);

        // With no start point the red line is still added, but it has no points.
        if (mLatStart != 0 && mLngStart != 0) {
            mPolyLine.addPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe));
            mPolyLine.addPoint(MapPoint.mapPointWithGeoCoord(mLatStart, mLngStart));
        }

        if(mLatEnd != 0 && mLngEnd != 0){
            mPolyLine2.addPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe));
            mPolyLine2.addPoint(MapPoint.mapPointWithGeoCoord(mLatEnd, mLngEnd));
        }

        mapView.addPolyline(mPolyLine);
        mapView.addPolyline(mPolyLine2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StopTimer();
    }

    /**
     * Stops any running timer first, so calling this twice never leaves two timers polling. The
     * first run comes after 2000 ms, then one runs every 1000 ms.
     */
    private void StartTimer(){
        StopTimer();
        mTimer = new Timer();
        setTimerJob();
        mTimer.schedule(mTimerTask, 2000, 1000);
    }

    private void StopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Each call builds a fresh task, because a TimerTask cannot be scheduled again once its timer
     * is cancelled.
     */
    private void setTimerJob(){
        try{
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread is not the UI thread, so map changes are posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLatMe = mLoadingActivity.getLocationCodeX();
                            mLngMe = mLoadingActivity.getLocationCodeY();

                            // A zero reading is skipped, so a lost fix keeps the last drawn
                            // position instead of jumping to 0,0.
                            if(mLatMe != 0 && mLngMe != 0){
                                moveView();
                                addMarketMe();
                                drawLine();
                            }
                        }
                    });
                }
            };
        }catch (Exception e){

        }
    }

    /**
     * If the external map app check fails, only an information popup is shown. Otherwise a
     * two-choice popup asks whether to route to the start or to the end.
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
     * Uses the most recent polled position as the route origin, then closes the choice popup.
     */
    private View.OnClickListener mRoadStartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyUtil.startDaumMapApp(LocationNaviDaumActivity.this,mLatMe,mLngMe,mLatStart,mLngStart);
            mPopupDialogRoad.dismiss();
        }
    };

    private View.OnClickListener mRoadEndClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyUtil.startDaumMapApp(LocationNaviDaumActivity.this,mLatMe,mLngMe,mLatEnd,mLngEnd);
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
            case R.id.location_daum_road_view_btn:
                CallRoadView();

                break;
        }
    }

    /**
     * The only point where the map becomes usable, so all drawing starts here.
     */
    @Override
    public void onMapViewInitialized(MapView mapView) {
        init();
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

    }
}
