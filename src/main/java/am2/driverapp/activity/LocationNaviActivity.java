/*
 * Shows a start point, an end point and the position reported by the loading activity on a Google
 * map, with a red line from the own position to the start and a blue one to the end. onCreate
 * parses both points from the "data" extra and requests the map asynchronously. onMapReady centres
 * on the own position, adds all markers and lines, and starts a timer. Each tick recentres on the
 * fresh position and redraws the own marker and both lines; the start and end markers stay as
 * first drawn.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Timer;
import java.util.TimerTask;

public class LocationNaviActivity extends FragmentActivity implements View.OnClickListener,  OnMapReadyCallback {

	private GoogleMap mGoogleMap;
	private LoadingActivity mLoadingActivity;
	/**
	 * Kept so the timer can remove the previous own marker and lines before drawing new ones; the
	 * start and end markers are added once and not kept.
	 */
	private Marker meMarker = null;
	private Polyline mLine = null;
	private Polyline mLine2 = null;
	private Timer mTimer = null;

	private double mLatMe;
	private double mLngMe;

	/**
	 * These stay 0.0 when missing or unparsable, and every marker and line method treats that as
	 * absent.
	 */
	private double mLatStart;
	private double mLngStart;

	private double mLatEnd;
	private double mLngEnd;


	private String mTitleStartData = "";
	private String mTitleEndData = "";

	private PopupDialog mPopupDialogRoad;

	private int mZoomLevel = 15;

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mLoadingActivity = (LoadingActivity)LoadingActivity.mLoadingActivity;
		if (mLoadingActivity == null){
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Expected as [startLat, startLng, startTitle, endLat, endLng, endTitle]; each pair is
		// checked on its own, so a missing start does not hide the end. Example:
		// {"37.5","127.0","A","","",""} sets the start and toasts that the end is missing. A parse
		// error or a short array jumps to the catch and skips whatever pair follows.
		String[] list = getIntent().getStringArrayExtra("data");
		try {
			if (list != null
					&& !list[0].equals("") && !list[0].equals("null")
					&& !list[1].equals("") && !list[1].equals("null")
			) {
				mLatStart = Double.valueOf(list[0]);
				mLngStart = Double.valueOf(list[1]);
				if (list[2] != null) {
					mTitleStartData = list[2];
				}
			} else {
				MyUtil.showToast(getApplicationContext(), getString(R.string.no_start_area_info_msg));
			}
			if (list != null
					&& !list[3].equals("") && !list[3].equals("null")
					&& !list[4].equals("") && !list[4].equals("null")
			) {
				mLatEnd = Double.valueOf(list[3]);
				mLngEnd = Double.valueOf(list[4]);
				if (list[5] != null) {
					mTitleEndData = list[5];
				}
			} else {
				MyUtil.showToast(getApplicationContext(), getString(R.string.no_end_area_info_msg));
			}
		} catch (Exception e) {
			MyUtil.showToast(getApplicationContext(), getString(R.string.no_map_data_msg));
		}
		mLatMe = mLoadingActivity.getLocationCodeX();
		mLngMe = mLoadingActivity.getLocationCodeY();

		// A zero position only toasts; onMapReady still centres the camera on it until a tick
		// brings a nonzero one.
		if (mLatMe == 0.0 || mLngMe == 0.0){
			MyUtil.showToast(getApplicationContext(), getString(R.string.no_now_location_msg));
		}


		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.location_mapview);
		
		mapFragment.getMapAsync(this);

		findViewById(R.id.location_road_view_btn).setOnClickListener(this);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;

		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatMe, mLngMe), mZoomLevel));
		addMarkerMe();
		addMarkerEnd();
		addMarkerStart();
		drawLine();

		StartTimer();
	}

	/**
	 * Moves the centre only and keeps the current zoom; it is called every tick, so any manual pan
	 * is undone within a second.
	 */
	private  void moveView(){
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatMe, mLngMe)));
	}
	private void addMarkerStart() {

		// A zero coordinate skips the marker and shows a toast instead; addMarkerEnd follows the
		// same rule.
		if(mLatStart != 0.0  && mLngStart !=0.0) {
			mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(mLatStart, mLngStart))
					.title(mTitleStartData)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_fr_1)));
		}else {
			MyUtil.showToast(getApplicationContext(), "출발지 좌표가 없습니다.");
		}

	}
	private void addMarkerEnd() {

		if(mLatEnd != 0.0  && mLngEnd !=0.0) {
			mGoogleMap.addMarker(new MarkerOptions()
					.position(new LatLng(mLatEnd, mLngEnd))
					.title(mTitleEndData)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_r_to_1)));
		}else {
			MyUtil.showToast(getApplicationContext(), "도착지 좌표가 없습니다.");
		}

	}
	private void addMarkerMe() {
		if (meMarker != null) {
			meMarker.remove();
		}
		meMarker = mGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(mLatMe, mLngMe))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_g_me)));

	}
	/**
	 * Both old lines are removed on each call, and each new line is drawn only when its target is
	 * nonzero, so a missing start or end leaves just the other line.
	 */
	private void drawLine(){

		if(mLine != null){
			mLine.remove();
		}
		if(mLine2 != null){
			mLine2.remove();
		}

		if(mLatStart != 0.0  && mLngStart !=0.0) {
			mLine = mGoogleMap.addPolyline(new PolylineOptions()
					.add(new LatLng(mLatMe, mLngMe), new LatLng(mLatStart, mLngStart))
					.width(5)
					.color(Color.RED));
		}

		if(mLatEnd != 0.0  && mLngEnd !=0.0) {
			mLine2 = mGoogleMap.addPolyline(new PolylineOptions()
					.add(new LatLng(mLatMe, mLngMe), new LatLng(mLatEnd, mLngEnd))
					.width(5)
					.color(Color.BLUE));
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StopTimer();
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
	 * Map calls are posted to the UI thread; zero coordinates skip the camera, marker and line
	 * updates.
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
						moveView();
						addMarkerMe();
						drawLine();
					}
				}
			});
		}
	};

	/**
	 * Without the external map app an information popup is shown; otherwise a two-choice dialog
	 * routes from the own position to either the start or the end.
	 */
	private void CallRoadView(){
		if(MyUtil.daumMapAppCheck(this)==false){
			PopupDialog popupDialog = new PopupDialog(this);
			popupDialog.setType("RoadViewAppCheck");
			popupDialog.setTitle(getString(R.string.information_t));
			popupDialog.setContent(getString(R.string.road_app_check_fail_msg));
			popupDialog.show();

		}else {
			mPopupDialogRoad = new PopupDialog(this,mRoadStartClickListener,mRoadEndClickListener,1);
			mPopupDialogRoad.show();
		}
	}
	/**
	 * mPopupDialogRoad is assigned before the dialog is shown; each choice launches the app and
	 * then closes that dialog.
	 */
	private View.OnClickListener mRoadStartClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MyUtil.startDaumMapApp(LocationNaviActivity.this, mLatMe, mLngMe, mLatStart, mLngStart);
			mPopupDialogRoad.dismiss();
		}
	};
	private View.OnClickListener mRoadEndClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MyUtil.startDaumMapApp(LocationNaviActivity.this, mLatMe, mLngMe, mLatEnd, mLngEnd);
			mPopupDialogRoad.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.location_road_view_btn:
			CallRoadView();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
