package com.nhn.android.maps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.maps.mapcore.NMapDataProvider;
import com.nhn.android.maps.mapcore.NMapTileData;

/**
 * a must exist before setupMapView or onStart runs. onCreate or setMapTileDataProvider creates it.
 */
public class NMapContext {

	private final Context h;

	private NMapView c;

	private com.nhn.android.maps.mapcore.d a;

	private NMapTileData.Provider b;

	private NMapActivity.OnDataProviderListener g;

	private boolean sharedProviderStarted = false;

	private boolean f = false;

	// True while j is registered: from an onResume that had a map view to the next onPause.
	private boolean receiverRegistered = false;

	public NMapContext(Context context) {
		this.h = context;

		// Checked after the assignment. The field is final, so a null context can never be stored
		// past this point.
		if (this.h == null) {
			throw new IllegalArgumentException(
					"NMapViewContext can only be created with an instances of Context.");
		}
	}

	private void a() {
		if (a == null) {
			a = com.nhn.android.maps.mapcore.d.a();
		}

		initMapLevelAndBounds();
	}

	private void b() {
		if (a == null) {
			return;
		}

		a.d();

		// g is cleared together with the provider, so findPlacemarkAtLocation throws after
		// onDestroy.
		if (b != null) {
			g = null;
			NMapDataProvider.getInstance().quit(c);
			b = null;
		}
	}

	// NMapAttachManager 클래스가 있는지 확인한다.
	private boolean c() {
		try {
			// Looked up by name so this class needs no compile-time dependency on it. If it is
			// absent, setupMapView also calls c.b().
			Class.forName("com.nhn.android.nmapattach.main.NMapAttachManager");
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

	/**
	 * 지정된 위치의 장소정보를 찾는다.
	 *
	 * <p>
	 * <b>주의:</b> setMapDataProviderListener()로 리스너를 등록한 후에만 사용가능하다.
	 * </p>
	 *
	 * @param longitude
	 *            경도 좌표
	 * @param latitude
	 *            위도 좌표
	 */
	public void findPlacemarkAtLocation(double longitude, double latitude) {
		if (g==null) throw new IllegalStateException("findPlacemarkAtLocation() could not be invoked prior to setMapDataProviderListener().");
		NMapDataProvider.getInstance().findPlacemarkAtLocation(longitude, latitude, i);
	}

	public void initMapLevelAndBounds() {
		if (a != null) {
			a.c();
			a.a(null, null, 0);
		}
	}

	/**
	 * 지도 화면을 생성하기 위한 초기화 루틴.
	 */
	public void onCreate() {

		// Bitmap 설정이 ARGB_8888이면 윈도우 픽셀 포맷을 RGBA_8888로 맞춘다.
		if (com.nhn.android.maps.mapcore.e.a == Bitmap.Config.ARGB_8888) {
			if (h instanceof Activity) {
				((Activity)h).getWindow().setFormat(PixelFormat.RGBA_8888);
			}
		}

		a();
	}

	public void onDestroy() {
		b();
	}

	public void onPause() {
		if (this.c != null) {
			this.c.e();
		}

		// onResume returns before registering j when no map view is set.
		if (receiverRegistered) {
			h.unregisterReceiver(j);
			receiverRegistered = false;
		}
		// After -1 is set, the first connected broadcast after resume counts as a change and
		// reaches q().
		this.connectedNetworkType = -1; // reset
	}

	public void onResume() {
		if (this.c == null) {
			return;
		}

		this.c.d();

		this.c.getMapController().q();

		// j를 통해 네트워크 상태 변경을 감지한다.
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		h.registerReceiver(j,
				connectivityFilter);
		receiverRegistered = true;
	}

	public void onStart() {
		if (this.c == null) {
			return;
		}

		a.a(this.c.getMapTileRenderer());

		if (this.c.getMapProjection().b()) {
			this.c.getMapTileRenderer().a(true);
		}

		// sharedProviderStarted is true only when setupMapView installed the shared
		// NMapDataProvider. f is false on the first onStart after setup and true on later ones.
		if (sharedProviderStarted) {
			this.c.c();

			if (this.c.getNcpClientId() != null) {
				NMapDataProvider.getInstance().requestMapAppInfoWithApiKey(
						this.c.getNcpClientId(), i, this.c, f);
			}

			f = true;
		}
	}

	public void onStop() {
		if ( a != null && c != null ) {
			a.b(this.c.getMapTileRenderer());
		}
	}

	// 현재 연결된 네트워크 타입, 연결이 끊기면 -1
	private int connectedNetworkType;

	/**
	 * 네트워크 상태(연결/해제 등) 모니터링을 위한 broadcast receiver.
	 */
	private final BroadcastReceiver j = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}

			NetworkInfo network = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			int networkType = network.getType();

			// A repeat broadcast for the type already recorded is ignored. A disconnect resets
			// connectedNetworkType only for the type last seen connected.
			if (network.isConnected()) {
				// same type of connection is connected
				if (NMapContext.this.connectedNetworkType == networkType) {
					return;
				}

				NMapContext.this.connectedNetworkType = networkType;

				NMapContext.this.c.getMapController().q();
			} else if (NMapContext.this.connectedNetworkType == networkType) {
				// disconnected network
				NMapContext.this.connectedNetworkType = -1;
			}
		}
	};

	/**
	 * Bound to the Looper of the constructing thread, so NMapContext must be built on a thread
	 * that has one. c and g are read when each message arrives.
	 */
	private final Handler i = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return NMapDataProvider.getInstance().handleMessage(msg, NMapContext.this.i, NMapContext.this.c,
					NMapContext.this.g);
		}
	});

	/**
	 * 지도 원본 데이터를 제공할 데이터 제공자(Provider)를 등록한다.
	 *
	 * @param tileDataProvider
	 *            지도 원본 데이터를 제공할 데이터 제공자(Provider) 객체
	 */
	public void setMapTileDataProvider(NMapTileData.Provider tileDataProvider) {
		// 등록된 온라인 데이터 제공자(Provider)가 있다면 먼저 제거한다.
		if (this.b != null
				&& this.b instanceof NMapDataProvider) {
			NMapDataProvider.getInstance().quit(null);
			this.b = null;
		}

		// A provider that is not an NMapDataProvider makes setupMapView skip start(), so
		// sharedProviderStarted stays false.
		this.b = tileDataProvider;

		if (a == null) {
			a = com.nhn.android.maps.mapcore.d.a();
		}
		a.a(tileDataProvider);
	}

	public void setMapDataProviderListener(NMapActivity.OnDataProviderListener mapDataProviderListener) {
		this.g = mapDataProviderListener;
	}

	public void setupMapView(NMapView mapView) {
		this.c = mapView;

		// With no provider registered beforehand, the shared NMapDataProvider is started and used.
		if (b == null || b instanceof NMapDataProvider) {
			NMapDataProvider.getInstance().start(h.getApplicationContext(),
					this.c);

			// 내부에서 사용가능하도록 지도 원본 데이터를 제공할 데이터 제공자(Provider)를 등록한다.
			b = NMapDataProvider.getInstance().getTileDataProvider();
			a.a(b);

			sharedProviderStarted = true;
			f = false;
		}

		this.c.setup(a);

		if (sharedProviderStarted) {
			this.c.a();

			if (!c()) {
				this.c.b();
			}
		}
	}

}
