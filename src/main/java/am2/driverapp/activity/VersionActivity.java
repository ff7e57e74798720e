/*
 * Shows the installed app version and asks the server for the latest Android version. When the
 * server's version is newer, it is shown with an update button that opens the store listing.
 * onCreate sends request "20" with "Android". onReceiveData reads the code in the first field of
 * the first row and either shows a database error popup (code 1000) or compares versions (code
 * 20), posting the view changes to the UI thread.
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
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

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

		// Without the static LoadingActivity instance the screen closes before any request is
		// sent.
		if(mLoadingActivity == null){
			finish();
			return;
		}

		// This activity is passed as the NetworkReceiver, so replies to the request below arrive
		// in onReceiveData.
		NetworkInterface mNetworkInterface = new NetworkInterface(this);
		mPopupDialog = new PopupDialog(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mNowVersion = MyUtil.getNowVersion(this);

		((TextView) findViewById(R.id.more_title_txt)).setText(getString(R.string.update_t));
		((TextView) findViewById(R.id.version_now_version_txt)).setText(mNowVersion);

		mUpdateBtn = (Button) findViewById(R.id.version_update_btn);
		mNewVersionText = (TextView) findViewById(R.id.version_new_version_txt);

		mNetworkInterface.send(new String[] { "20", "Android" });
	}

	@Override
	public void onReceiveData(NetworkData mNetworkData) {
		List<String[]> mResult = mNetworkData.getReceiveData();

		// The reply code is the first field of the first row, and replies with codes other than
		// 1000 and 20 are ignored.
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
					// Versions are compared part by part as integers, a missing part counting as 0:
					// "1.0.10" is newer than "1.0.9". Any other non-digit character makes
					// Integer.parseInt throw NumberFormatException.
					String[] newParts = mNewVersion.split("\\."), nowParts = mNowVersion.split("\\.");
					int diff = 0;
					for (int i = 0; diff == 0 && i < Math.max(newParts.length, nowParts.length); i++)
						diff = Integer.compare(i < newParts.length ? Integer.parseInt(newParts[i]) : 0,
								i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0);
					// The update button stays hidden unless the server version is strictly newer.
					// For example, "1.2" against an installed "1.1.5" stops at the second part
					// with 2 > 1 and shows the button. An equal or older server version shows the
					// installed version as the latest.
					if (diff > 0) {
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
			// The market: URI opens the app's Play Store page for updating.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=am2.driverapp")));
			break;
		}
	}
}
