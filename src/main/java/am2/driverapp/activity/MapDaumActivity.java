/*
 * Shows a map with the driver's own position and the driver's dispatches, each drawn as a start
 * marker, an end marker and a line between them. onCreate reads shared LoadingActivity and
 * MainActivity2 instances, checks the network, and may build a pending order from the "data" extra
 * with a button that confirms it. When the map reports it is ready, it sends request "1008",
 * centres on the driver and starts a two-second timer that moves the driver's marker. Replies come
 * back through onReceiveData, which rebuilds mItem and redraws it with addMarker. onDestroy stops
 * the timer.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.daum.mf.map.api.CameraUpdateFactory;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

/**
 * Of the map listener callbacks, only onMapViewInitialized does work; NetworkReceiver is how
 * server replies reach onReceiveData.
 */
public class MapDaumActivity extends Activity implements Define, NetworkReceiver, MapView.MapViewEventListener {

	private LoadingActivity mLoadingActivity;
	private MainActivity2 mMainActivity;
	private PopupDialog mPopupDialog;

	private MapView mapView;

	/**
	 * Driver position read from getLocationCodeX (used as latitude) and getLocationCodeY (used as
	 * longitude); 0 means no fix yet.
	 */
	private double mLatMe, mLngMe;

	private NetworkInterface mInterface = null;

	private MapPOIItem meMarker = null;
	/**
	 * Holds two markers per mItem entry: index i*2 is the start and i*2+1 is the end; mLine holds
	 * one line per entry at index i.
	 */
	private MapPOIItem[] mMarker = null;
	private MapPolyline[] mLine = null;
	
	private Timer mTimer = null;


	/**
	 * Rebuilt on every "1008" reply; when a pending order exists it is always the last entry.
	 */
	private ArrayList<GPSData> mItem = new ArrayList<GPSData>();
	/**
	 * Set only when the activity is started with a "data" extra; it changes how addMarker colours
	 * the last entry.
	 */
	private GPSData mTempOrderData = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_daum);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		mMainActivity = (MainActivity2) MainActivity2.mMainActivity;

		// Later code calls mLoadingActivity without checking it, so the activity closes here if it
		// is not set.
		if( mLoadingActivity == null ){
			finish();
			return;
		}
		
		mPopupDialog = new PopupDialog(this);
		findViewById(R.id.location_daum_road_view_btn).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mInterface = new NetworkInterface(this);
		// Closing before the map is created means no request is ever sent without a connection.
		if( mInterface.isConnection() == false ){
			MyUtil.showToast(mMainActivity, "통신 네트워크가 불안정하여\n배차 위치는 확인 불가 합니다.");
			finish();
			return;
		}

		// The array must have at least 8 entries: 0 start name, 3 end name, 1 and 2 start
		// coordinates, 4 and 5 end coordinates, 6 and 7 passed to the confirm button.
		String[] data = getIntent().getStringArrayExtra("data");
		if( data != null ){
			mTempOrderData = new GPSData(data[0], data[3], data[1], data[2], data[4], data[5]);		
			((View) findViewById(R.id.bechaBtn).getParent()).setVisibility(View.VISIBLE);
			findViewById(R.id.bechaBtn).setOnClickListener(new BechaOnClickListener(data[6], data[7]));
		}
		
		// May still be 0 here; the timer picks up a later fix.
		mLatMe = mLoadingActivity.getLocationCodeX();
		mLngMe = mLoadingActivity.getLocationCodeY();

		mapView = new MapView(this);

		ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.map_view);
		mapViewContainer.addView(mapView);

		// Nothing is requested or drawn until the map calls onMapViewInitialized through this
		// listener.
		mapView.setMapViewEventListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so its tasks do not touch the map after the activity is gone.
		StopTimer();
	}

	/**
	 * Removes the old marker before adding a new one, so each timer tick leaves exactly one
	 * current-position marker.
	 */
	private void addMarkerMe(){

		if( meMarker != null ){
			mapView.removePOIItem(meMarker);
			meMarker = null;
		}

		meMarker = new MapPOIItem();		
		meMarker.setItemName("현재위치");
		meMarker.setMapPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe));
		meMarker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
		meMarker.setCustomImageResourceId(R.drawable.ic_mark_g_me);
		meMarker.setCustomImageAutoscale(false);
		mapView.addPOIItem(meMarker);
	}

	private void addMarker(){

		if( mMarker != null ){
			mapView.removePOIItems(mMarker);
			mMarker = null;
		}

		if( mLine != null ){
			// removeAllPolylines clears every line on the map, not only the ones in mLine.
			mapView.removeAllPolylines();
			mLine = null;
		}
		
		mMarker = new MapPOIItem[mItem.size() * 2];
		mLine = new MapPolyline[mItem.size()];

		double startMinLat = 0, startMinLng = 0;
		double startMaxLat = 0, startMaxLng = 0;

		for( int i=0; i<mItem.size(); i++ ){

			GPSData data = mItem.get(i);

			// The bounding box starts from the first entry (min from its start, max from its end)
			// and the checks below widen it with both points. Example: start (37.5, 127.0), end
			// (37.4, 127.1) begins as min (37.5, 127.0), max (37.4, 127.1) and ends as lat
			// 37.4–37.5, lng 127.0–127.1.
			if(i == 0) {
				startMinLat = data.latlng.latitude;
				startMinLng = data.latlng.longitude;
				startMaxLat = data.endLatlng.latitude;
				startMaxLng = data.endLatlng.longitude;
			}

			// start ----------------------------------------------------------------
			mMarker[i * 2] = new MapPOIItem();

			mMarker[i * 2].setItemName(data.getTitle());
			mMarker[i * 2].setMapPoint(MapPoint.mapPointWithGeoCoord(data.getLatLng().latitude, data.getLatLng().longitude));
			mMarker[i * 2].setMarkerType(MapPOIItem.MarkerType.CustomImage);
			mMarker[i * 2].setCustomImageAutoscale(false);
			// Tags run from 1: entry i gets i*2+1 for its start and i*2+2 for its end.
			mMarker[i * 2].setTag(i * 2 + 1);

			// end ----------------------------------------------------------------
			mMarker[i * 2 + 1] = new MapPOIItem();

			mMarker[i * 2 + 1].setItemName(data.getEndTitle());
			mMarker[i * 2 + 1].setMapPoint(MapPoint.mapPointWithGeoCoord(data.getEndLatLng().latitude, data.getEndLatLng().longitude));
			mMarker[i * 2 + 1].setMarkerType(MapPOIItem.MarkerType.CustomImage);
			mMarker[i * 2 + 1].setCustomImageAutoscale(false);
			mMarker[i * 2 + 1].setTag(i * 2 + 2);

			if( startMinLat > data.latlng.latitude ) startMinLat = data.latlng.latitude;
			if( startMinLat > data.endLatlng.latitude ) startMinLat = data.endLatlng.latitude;

			if( startMinLng > data.latlng.longitude ) startMinLng = data.latlng.longitude;
			if( startMinLng > data.endLatlng.longitude ) startMinLng = data.endLatlng.longitude;

			if( startMaxLat < data.latlng.latitude ) startMaxLat = data.latlng.latitude;
			if( startMaxLat < data.endLatlng.latitude ) startMaxLat = data.endLatlng.latitude;

			if( startMaxLng < data.latlng.longitude ) startMaxLng = data.latlng.longitude;
			if( startMaxLng < data.endLatlng.longitude ) startMaxLng = data.endLatlng.longitude;

			mLine[i] = new MapPolyline();

			// With no pending order, every entry is red. With one, the last entry (the pending
			// order) gets the _2 icons and a green line.
			if( mTempOrderData == null ){
				mMarker[i * 2].setCustomImageResourceId(R.drawable.ic_mark_r_fr_1);
				mMarker[i * 2 + 1].setCustomImageResourceId(R.drawable.ic_mark_r_to_1);
				mLine[i].setLineColor(Color.RED);
			}else{
				if( i == mItem.size() - 1 ){
					mMarker[i * 2].setCustomImageResourceId(R.drawable.ic_mark_r_fr_2);
					mMarker[i * 2 + 1].setCustomImageResourceId(R.drawable.ic_mark_r_to_2);
					mLine[i].setLineColor(Color.parseColor("#00cc67"));
				}else{
					mMarker[i * 2].setCustomImageResourceId(R.drawable.ic_mark_r_fr_1);
					mMarker[i * 2 + 1].setCustomImageResourceId(R.drawable.ic_mark_r_to_1);
					mLine[i].setLineColor(Color.RED);
				}
			}

			mLine[i].addPoint(MapPoint.mapPointWithGeoCoord(data.getLatLng().latitude, data.getLatLng().longitude));
			mLine[i].addPoint(MapPoint.mapPointWithGeoCoord(data.getEndLatLng().latitude, data.getEndLatLng().longitude));

			mapView.addPolyline(mLine[i]);

		}

		mapView.addPOIItems(mMarker);
		// The two corners are (max lat, min lng) and (min lat, max lng), so they span the whole
		// box, with 300 as the padding.
		mapView.moveCamera(CameraUpdateFactory.newMapPointBounds(new MapPointBounds(MapPoint.mapPointWithGeoCoord(startMaxLat, startMinLng), MapPoint.mapPointWithGeoCoord(startMinLat, startMaxLng)), 300));

	}

	@Override
	public void onMapViewInitialized(MapView mapView) {	
		// The reply to "1008" (driver code, "0") arrives in onReceiveData and fills the map.
		if( mInterface.isConnection() ){
			mInterface.send(new String[]{"1008", mLoadingActivity.getDriverCode(), "0"});
		}

		// Shows the driver at zoom level 2 before the dispatch markers arrive.
		mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe), 2, true);
		addMarkerMe();
		StartTimer();
	}

	/**
	 * Only the back button is handled; the confirm button has its own listener.
	 */
	public void onClick( View v ){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	// timer --------------------------------------------------------
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			// The Timer runs on a background thread, but MapView must be changed on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					// The map centres on the driver only when the earlier position was not
					// positive and a nonzero one now arrives. Example: 0,0 then 37.5,127.0 gives
					// one recentre, and later ticks only move the marker.
					boolean hadFix = mLatMe > 0 && mLngMe > 0;
					
					mLatMe = mLoadingActivity.getLocationCodeX();
					mLngMe = mLoadingActivity.getLocationCodeY();
					
					if( mLatMe != 0 && mLngMe != 0 ){
						if( !hadFix ){
							mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(mLatMe, mLngMe), true);
						}
						
						addMarkerMe();
					}
				}
			});
		}
	};

	/**
	 * Stops any running timer first, then runs the first tick after 2 s and repeats every 2 s.
	 */
	private void StartTimer(){
		StopTimer();
		
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 2000, 2000);
	}

	private void StopTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}
	// timer --------------------------------------------------------
	
	private class BechaOnClickListener implements View.OnClickListener{
		
		String no, category;
		
		BechaOnClickListener(String no, String category) {
			this.no = no;
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			// Sends the confirm with "1" and the order's number and category through
			// MainActivity2, then closes the map.
			mMainActivity.SendProtocol_BaechaProc("1", no, category);
			finish();
		}
	}

	@Override
	public void onReceiveData( NetworkData data ) {

		final List<String[]> listData = data.getReceiveData();
		// The first row's first column holds the packet type; for "1008", rows from index 1 are
		// data.
		String packetType = listData.get(0)[0];
		if( packetType.equals("1000")){
			// For an error reply, the failed command in row 0, column 1 is put into the
			// db_error_msg format.
			final String failCommend = listData.get(0)[1];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
					mPopupDialog.show();
				}
			});
		}else if( packetType.equals("1008") ){
			// Clears mItem on the thread that received the reply; it is refilled on the UI thread
			// below.
			mItem.clear();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// A reply with only its header row means no dispatches, yet a pending order is
					// still added and drawn.
					if( listData.size() == 1 ){
						MyUtil.showToast(mMainActivity, "배차 정보가 없습니다.");
					}

					for( int i=1; i<listData.size(); i++ ){

						String[] temp = listData.get(i);

						// Rows missing any of columns 17–20 (null, "null" or empty) are dropped,
						// since those hold the coordinates.
						if( temp[17] == null || temp[17].equals("null") || temp[17].equals("") ) continue;
						if( temp[18] == null || temp[18].equals("null") || temp[18].equals("") ) continue;
						if( temp[19] == null || temp[19].equals("null") || temp[19].equals("") ) continue;
						if( temp[20] == null || temp[20].equals("null") || temp[20].equals("") ) continue;

						mItem.add(new GPSData(temp[2], temp[5], temp[17], temp[18], temp[19], temp[20]));
					}

					if( mTempOrderData != null ){
						mItem.add(mTempOrderData);
					}

					// With no entries, addMarker is not called and any markers already drawn stay.
					if( mItem.size() > 0 ){
						addMarker();
					}
				}
			});
		}
	}
	
	/**
	 * One dispatch: start and end names with their coordinates, x as latitude and y as longitude.
	 */
	public class GPSData {

		private String name = null;
		private String endName = null;

		private LatLng latlng = null;
		private LatLng endLatlng = null;

		public GPSData(String name, String endName, String x, String y, String endX, String endY) {

			try {
				// Blank or "null" coordinates become 0.0. If parsing throws, the exception is
				// swallowed and fields not yet set stay null.
				if( x == null || x.equals("null") || x.equals("") ) x = "0.0";
				if( y == null || y.equals("null") || y.equals("") ) y = "0.0";

				if( endX == null || endX.equals("null") || endX.equals("") ) endX = "0.0";
				if( endY == null || endY.equals("null") || endY.equals("") ) endY = "0.0";

				this.name = name;
				this.endName = endName;
				this.latlng = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(x), Double.parseDouble(y));
				this.endLatlng = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(endX), Double.parseDouble(endY));
			} catch (Exception e) {
			}

		}
		public String getTitle(){
			return name;
		}
		public String getEndTitle(){
			return endName;
		}
		public com.google.android.gms.maps.model.LatLng getLatLng(){ 
			return latlng; 
		}

		public com.google.android.gms.maps.model.LatLng getEndLatLng(){ 
			return endLatlng; 
		}

	}

	/**
	 * These map callbacks do nothing; the map's own pan, zoom and tap behaviour is left as it is.
	 */
	@Override
	public void onMapViewCenterPointMoved(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewDoubleTapped(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewDragEnded(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewDragStarted(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewLongPressed(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewMoveFinished(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewSingleTapped(MapView view, MapPoint point) {
		
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView view, int zoomLevel) {
		
	}
}
