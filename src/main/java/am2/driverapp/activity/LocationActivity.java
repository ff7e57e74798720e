/*
 * Shows a Google map for a destination whose latitude, longitude and optional title arrive as a
 * string array in the launching intent. The map is requested asynchronously in onCreate, and
 * onMapReady then centers the camera on the destination, places a titled marker there and a marker
 * for the driver's own position, and draws a red straight line between the two. A timer then
 * re-reads the driver position from the loading activity every second and redraws the own marker
 * and the line. The static mActivity lets other screens, such as the call countdown, close this
 * map. A button opens an external road view app with both positions, or shows a popup when that
 * app is absent.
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 구글지도
 * 
 * 
 * */

public class LocationActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback{

	public static Activity mActivity = null;
	private GoogleMap mGoogleMap;
	private Marker meMarker = null;
	private Polyline mLine = null;
	
	private LoadingActivity mLoadingActivity;				// 로딩액티비티
	private MainActivity2 mMainActivity;  				// 메인액티비티
	private Timer mTimer = null;
	
	private double mLat;
	private double mLng;
	private double mLatMe;
	private double mLngMe;
	private String mTitleData = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		mMainActivity = (MainActivity2) MainActivity2.mMainActivity;

		// The own position is read from the loading activity, so without it the screen closes at
		// once.
		if(mLoadingActivity == null) {
			finish();
			return;
		}
		
		// The road view button stays visible only for calls whose button type is not "order".
		if(mMainActivity.getCallBtnType().equals("order")){    //받은 콜의 버튼 타입에 따라 로드뷰 보여주기
			findViewById(R.id.location_road_view_btn).setVisibility(View.GONE);
		}
		
		mActivity = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 사용자가 직접 켜지 않는 이상 화면이 절대로 꺼지지 않도록 한다
	
		try{
			String[] data = getIntent().getStringArrayExtra("data");
			// Coordinates are parsed only when both are present and neither is empty nor the
			// literal "null"; otherwise a popup appears whose OK closes the screen. A parse error
			// or a short array lands in the catch, which only shows a toast, so any unset
			// coordinate keeps its default of 0.0.
			if(data!=null && !data[0].equals("") && !data[0].equals("null") && !data[1].equals("") && !data[1].equals("null")){   // 전달 받은 데이터값 처리
				mLat = Double.valueOf(data[0]);
				mLng = Double.valueOf(data[1]);
				if(data[2] != null){
					mTitleData = data[2];
				}
			}else{
				showPopup(getString(R.string.no_map_data_msg));
			}
		}catch (Exception e) {
			MyUtil.showToast(getApplicationContext(), getString(R.string.no_map_data_msg));
		}
		
		// Starting own position; the timer keeps it current afterwards.
		mLatMe = mLoadingActivity.getLocationCodeX();
		mLngMe = mLoadingActivity.getLocationCodeY();
		
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_mapview);
		mapFragment.getMapAsync(this);	

		findViewById(R.id.location_road_view_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopTimer();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The timer starts only here, after the map exists, because its task draws on mGoogleMap;
		// its first run comes 2 seconds after StartTimer.
		mGoogleMap = googleMap;
		moveView();
		addMarker();
		addMarkerMe();
		StartTimer();
		drawLine();
	}	

	private void moveView() {
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 15.0f));
	}

	private void addMarker() {
		mGoogleMap.addMarker(new MarkerOptions()
		.position(new LatLng(mLat, mLng))
		.title(mTitleData));
	}

	private void addMarkerMe() {
		// The previous own marker is removed first so each redraw leaves a single marker rather
		// than a trail.
		if(meMarker != null) meMarker.remove();
		meMarker = mGoogleMap.addMarker(new MarkerOptions()
		.position(new LatLng(mLatMe, mLngMe))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_g_me)));
	}
	
	private void drawLine() {
		// Same for the line: the old polyline is removed before the new one is added.
		if(mLine != null) mLine.remove();
		mLine = mGoogleMap.addPolyline(new PolylineOptions()
		.add(new LatLng(mLatMe, mLngMe), new LatLng(mLat, mLng))
		.width(5)
		.color(Color.RED));				
	}

	private void StartTimer(){  
		// Stopping first keeps at most one timer tied to mTimer.
		StopTimer();
		mTimer = new Timer();  
		mTimer.schedule(mTimerTask, 2000, 1000);  // 2초 후에 1초씩 딜레이
	}
	
	private void StopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Timer ticks run on a background thread, so the position read and the map drawing are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {  // 타이머 실행
				@Override
				public void run() {
					mLatMe = mLoadingActivity.getLocationCodeX();
					mLngMe = mLoadingActivity.getLocationCodeY();

					// A zero on either axis is treated as no position yet; the previous marker and
					// line are left as they are.
					if(mLatMe != 0 && mLngMe != 0){
						addMarkerMe();
						drawLine();
					}
				}
			});
		}
	};
	
	// 로드뷰 앱이 있으면 실행, 없으면 안내 팝업
	private void CallRoadView() {
		if(!MyUtil.daumMapAppCheck(LocationActivity.this)){	
			PopupDialog mPopupDialog = new PopupDialog(LocationActivity.this);
			mPopupDialog.setType("RoadViewAppCheck");
			mPopupDialog.setTitle(getString(R.string.information_t));
			mPopupDialog.setContent(getString(R.string.road_app_check_fail_msg));
			mPopupDialog.show();
		}else{
			// Own position goes in as the start point and the destination as the end point.
			MyUtil.startDaumMapApp(LocationActivity.this, mLatMe, mLngMe, mLat, mLng);
		}
	}
	//-----------------------------------------------------
	//
	// 	@str = 문자열내용
	//
	//-----------------------------------------------------
	private void showPopup(String str) {
		new AlertDialog.Builder(this)
		.setMessage(str)
		.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing here means a missing destination never leaves an empty map on screen.
				finish();
			}
		})
		.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.location_road_view_btn:		// RoadView 
			try{
			CallRoadView();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
