/*
 * Shows the same target-and-own-position view on a Naver map, as two POI markers joined by a path.
 * init runs directly at the end of onCreate, once the map view, controller and overlay manager
 * exist. addMarket clears every overlay and rebuilds markers and path from the current fields, so
 * the once-a-second timer refresh simply calls it again. onDestroy cancels the timer.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class LocationNaverActivity extends NMapActivity implements View.OnClickListener{
	public static Activity mActivity;
	private LoadingActivity mLoadingActivity;
	private MainActivity2 mMainActivity;
	private NMapView mMapView;
	private NMapController mMapController;
	private NMapViewerResourceProvider mMapViewerResourceProvider;
    private NMapOverlayManager mOverlayManager;

	private double mLatMe;
	private double mLngMe;
	private double mLat = 0.0;
	private double mLng = 0.0;

	private String mTitleData = "";

	private Timer mTimer = null;

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_naver);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mLoadingActivity = (LoadingActivity)LoadingActivity.mLoadingActivity;
		mMainActivity = (MainActivity2)MainActivity2.mMainActivity;
		// Without the loading activity there is no position source, so the screen closes before
		// any view is wired.
		if (mLoadingActivity == null){
			finish();
			return;
		}
		// 오더인 경우 로드뷰 버튼 숨김 처리
		if (mMainActivity.getCallBtnType().equals("order")) findViewById(R.id.location_naver_road_view_btn).setVisibility(View.GONE);

		mActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			// Same [lat, lng, title] contract as the Daum screen: empty or "null" coordinates show
			// a closing popup, while a parse error or short array only toasts and leaves the
			// target at 0,0.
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

		// The client id comes from a string resource and is set before the controller and overlays
		// are built from this view.
		mMapView = (NMapView)findViewById(R.id.mapView);
		mMapView.setNcpClientId(getString(R.string.naver_map_key));
		mMapView.setClickable(true);
		mMapController = mMapView.getMapController();

		mMapView.setBuiltInZoomControls(true, null);
		mMapViewerResourceProvider = new NMapViewerResourceProvider(this);
        mOverlayManager = new NMapOverlayManager(this, mMapView, mMapViewerResourceProvider);

        mLatMe  = mLoadingActivity.getLocationCodeX();
        mLngMe  = mLoadingActivity.getLocationCodeY();


        findViewById(R.id.location_naver_road_view_btn).setOnClickListener(this);

        // Called here rather than from a map callback, so the first draw uses the position read
        // just above.
        init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopTimer();

	}
	private void init(){
		addMarket();
		// Longitude comes first, matching the order of the POI and path calls in addMarket.
		mMapController.setMapCenter(new NGeoPoint(mLng, mLat));
		StartTimer();


	}
	/**
	 * Clearing all overlays first makes each call a full redraw instead of stacking copies. Both
	 * the POI data and the path are sized for exactly two items: the own position, untitled with
	 * id 258, then the target with its title and id 257.
	 */
	private void addMarket(){
		mOverlayManager.clearOverlays();
		int markerId = 257;
		NMapPOIdata poiData = new NMapPOIdata(2, mMapViewerResourceProvider);
		poiData.beginPOIdata(2);
		poiData.addPOIitem(mLngMe, mLatMe,null , 258, 0);
		poiData.addPOIitem(mLng, mLat, mTitleData, markerId, 0);
		poiData.endPOIdata();

		mOverlayManager.createPOIdataOverlay(poiData, null);

		NMapPathData pathData = new NMapPathData(2);
		pathData.initPathData();
		pathData.addPathPoint(mLngMe, mLatMe, 1);
		pathData.addPathPoint(mLng, mLat, 0);
		pathData.endPathData();

		mOverlayManager.createPathDataOverlay(pathData);

		NMapPathLineStyle pathLineStyle = new NMapPathLineStyle(mMapView.getContext());
		pathLineStyle.setPataDataType(1);
		pathLineStyle.setLineColor(0xff0000, 0xff);

		pathData.setPathLineStyle(pathLineStyle);

	}
	private void StartTimer(){
		StopTimer();
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 2000, 1000);
	}
	private void StopTimer(){
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Map work is posted to the UI thread; a zero coordinate skips the rebuild, so the previous
	 * overlays stay.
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
						addMarket();
					}
				}
			});
		}
	};

	/**
	 * Same external-app check and launch as the Daum screen, from the own position to the target.
	 */
	private void CallRoadView(){

		if(MyUtil.daumMapAppCheck(this)==false){
			PopupDialog popupDialog = new PopupDialog(this);
			popupDialog.setType("RoadViewAppCheck");
			popupDialog.setTitle(getString(R.string.information_t));
			popupDialog.setContent(getString(R.string.road_app_check_fail_msg));
			popupDialog.show();

		}else {
			MyUtil.startDaumMapApp(this,mLatMe,mLngMe, mLat, mLng);
		}
	}
	/**
	 * OK dismisses and finishes the screen, so missing target data does not leave an empty map
	 * open.
	 */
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
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.location_naver_road_view_btn:
			CallRoadView();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
