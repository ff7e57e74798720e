/*
 * Shows one target on a Daum map with the position reported by the loading activity, joined by a
 * red line. onCreate reads the target's latitude, longitude and title from the "data" extra and
 * reads the first position, but drawing waits for the map-initialized callback. That callback's
 * init adds both markers and the line, centres on the target and starts a timer. Each tick rereads
 * the position on the UI thread and replaces the own marker and line, and onDestroy cancels the
 * timer.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class LocationDaumActivity extends Activity implements View.OnClickListener, MapView.MapViewEventListener {
	public static Activity mActivity;
	private LoadingActivity mLoadingActivity;
	private MainActivity2 mMainActivity;
	private MapView mapView;
	private static MapPoint mMapPoint;
	private static MapPoint mMapPointMe;
	private MapPOIItem marker_me = null;
	private MapPolyline mPolyLine = null;

	/**
	 * Own position, seeded in onCreate and rewritten on every timer tick; the tick treats 0.0 in
	 * either coordinate as unknown.
	 */
	private double mLatMe;
	private double mLngMe;
	private Timer mTimer = null;
	private double mLat = 0.0;
	private double mLng = 0.0;
	private String mTitleData = "";

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_daum);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Positions come from the loading activity, so without it the screen closes at once,
		// before any view is wired.
		mLoadingActivity = (LoadingActivity)LoadingActivity.mLoadingActivity;
		mMainActivity = (MainActivity2)MainActivity2.mMainActivity;
		if (mLoadingActivity == null){
			finish();
			return;
		}
		// 오더인 경우 로드뷰 버튼 숨김 처리
		if (mMainActivity.getCallBtnType().equals("order")) findViewById(R.id.location_daum_road_view_btn).setVisibility(View.GONE);

		mActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			// Expected as [lat, lng, title]. Empty or literal "null" coordinates show a popup
			// whose OK closes the screen. A parse error or a shorter array lands in the catch,
			// which only toasts, stays open and leaves the target at 0,0. Example: {"37.5",
			// "127.0", "Shop"} sets mLat 37.5, mLng 127.0 and the title "Shop".
			String[] list = getIntent().getStringArrayExtra("data");
			if (list != null
					&& !list[0].equals("") && !list[0].equals("null")
					&& !list[1].equals("") && !list[1].equals("null")
			) {

				mLat = Double.valueOf(list[0]);
				mLng = Double.valueOf(list[1]);
				if (list[2] != null) {
					mTitleData = list[2];
				}
			} else {
				showPopup(getString(R.string.no_map_data_msg));
			}
		} catch (Exception e) {
			MyUtil.showToast(getApplicationContext(), getString(R.string.no_map_data_msg));
		}

		mLatMe = mLoadingActivity.getLocationCodeX();
		mLngMe = mLoadingActivity.getLocationCodeY();

		// The map view is created in code and hosted in the layout container; nothing is drawn
		// here because init runs from onMapViewInitialized.
		mapView = new MapView(this);
		ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
		mapViewContainer.addView(mapView);
		mapView.setMapViewEventListener(this);

		findViewById(R.id.location_daum_road_view_btn).setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopTimer();
	}
	/**
	 * The own marker and line are placed first, then the target marker is added, selected and made
	 * the map centre, and the timer starts last, once the map already holds everything it updates.
	 */
	private void init(){
		addMarketMe();
		drawLine();

		mMapPoint = MapPoint.mapPointWithGeoCoord(mLat, mLng);
		MapPOIItem marker = new MapPOIItem();

		marker.setItemName(mTitleData);
		marker.setMapPoint(mMapPoint);
		marker.setMarkerType(MapPOIItem.MarkerType.BluePin); // 기본으로 제공하는 BluePin 마커 모양.
		mapView.addPOIItem(marker);
		mapView.selectPOIItem(marker, true);
		mapView.setMapCenterPoint(mMapPoint, false);

		StartTimer();

	}
	/**
	 * Removes the previous own marker before adding a new one, so repeated calls leave exactly one
	 * on the map.
	 */
	private void addMarketMe(){
		if(marker_me != null) {
			mapView.removePOIItem(marker_me);
			marker_me = null;
		}
		mMapPointMe = MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe);
		marker_me = new MapPOIItem();
		marker_me.setItemName("");
		marker_me.setMapPoint(mMapPointMe);
		marker_me.setMarkerType(MapPOIItem.MarkerType.CustomImage);
		marker_me.setCustomImageResourceId(R.drawable.ic_mark_g_me);
		marker_me.setCustomImageAutoscale(false);
		mapView.addPOIItem(marker_me);
	}
	private void drawLine(){
		if(mPolyLine != null){
			mapView.removePolyline(mPolyLine);
			mPolyLine = null;
		}

		mPolyLine = new MapPolyline();
		mPolyLine.setLineColor(Color.RED);
		mPolyLine.addPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe));
		mPolyLine.addPoint(MapPoint.mapPointWithGeoCoord(mLat, mLng));
		mapView.addPolyline(mPolyLine);


	}
	private void StartTimer(){
		StopTimer();
		mTimer = new Timer();
		// First run after 2000 ms, then every 1000 ms; StopTimer first drops any timer already
		// held in mTimer.
		mTimer.schedule(mTimerTask, 2000, 1000);
	}
	private void StopTimer(){
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Runs on the Timer thread, so the map update is posted to the UI thread; a zero coordinate
	 * skips the redraw and leaves the last marker and line in place.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {


					mLatMe  = mLoadingActivity.getLocationCodeX();
					mLngMe  = mLoadingActivity.getLocationCodeY();

					if (mLatMe != 0.0 && mLngMe != 0.0) {
						addMarketMe();
						drawLine();
					}
				}
			});
		}
	};
	/**
	 * Without the external map app an information popup is shown; otherwise the app is started
	 * with the own position and the target.
	 */
	private void CallRoadView(){

		if(MyUtil.daumMapAppCheck(this)==false){
			PopupDialog popupDialog = new PopupDialog(this);
			popupDialog.setType("RoadViewAppCheck");
			popupDialog.setTitle(getString(R.string.information_t));
			popupDialog.setContent(getString(R.string.road_app_check_fail_msg));
			popupDialog.show();

		}else {
			MyUtil.startDaumMapApp(this, mLatMe, mLngMe, mLat, mLng);
		}
	}
	private void showPopup(String msg) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(msg)
				.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}
	@Override
	public void onClick( View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.location_daum_road_view_btn:
			CallRoadView();
			break;

		}
	}

	/**
	 * The only path into init, so markers, line and timer start once the map reports it is
	 * initialized.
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
