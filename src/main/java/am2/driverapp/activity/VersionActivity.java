package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the installed version, asks the server for the latest Android version, and offers a store
 * link when the server version is newer.
 */
public class VersionActivity extends Activity implements Define, NetworkReceiver {
	private String mNowVersion;

	private Button mUpdateBtn;
	private TextView mNewVersionText;

	private PopupDialog mPopupDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LoadingActivity mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;

		if(mLoadingActivity == null){
			finish();
			return;
		}

		NetworkInterface mNetworkInterface = new NetworkInterface(this);
		mPopupDialog = new PopupDialog(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mNowVersion = MyUtil.getNowVersion(this);

		((TextView) findViewById(R.id.more_title_txt)).setText(getString(R.string.update_t));
		((TextView) findViewById(R.id.version_now_version_txt)).setText(mNowVersion);

		mUpdateBtn = (Button) findViewById(R.id.version_update_btn);
		mNewVersionText = (TextView) findViewById(R.id.version_new_version_txt);

		// Request code 20 for the Android platform. The reply comes back through onReceiveData.
		mNetworkInterface.send(new String[] { "20", "Android" });
	}

	@Override
	public void onReceiveData(NetworkData mNetworkData) {
		List<String[]> mResult = mNetworkData.getReceiveData();

		final String mCode = mResult.get(0)[0];
		
		if (mCode.equals("1000")) {
			final String failCommend = mResult.get(0)[1];
			runOnUiThread(new Runnable() {
				public void run() {
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
					mPopupDialog.show();
				}
			});
		} else if (mCode.equals("20")) {
			final String mNewVersion = mResult.get(0)[1];
			runOnUiThread(new Runnable() {
				public void run() {
					// Versions are compared as integers after the dots are removed. For example,
					// "1.2.3" becomes 123 and "1.2.4" becomes 124, so the update button appears.
					// Any other non-digit character makes Integer.valueOf throw
					// NumberFormatException.
					if (Integer.valueOf(mNewVersion.replace(".", "")) > Integer.valueOf(mNowVersion.replace(".", ""))) {
						mNewVersionText.setText(mNewVersion);
						mUpdateBtn.setVisibility(View.VISIBLE);
					} else {
						mNewVersionText.setText(mNowVersion);
					}
				}
			});
		}
	}

	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.version_update_btn:
			// Opens the store page for am2.driverapp through a market: URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=am2.driverapp")));
			break;
		}
	}
}
