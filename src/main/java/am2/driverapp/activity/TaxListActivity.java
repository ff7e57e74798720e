/*
 * Shows the driver's tax list for one calendar year, starting at the current year. TaxModule
 * provides the ListView adapter and is asked for each year's data through sendProtocol, with the
 * driver code and the year as a string. The previous and next buttons step the year by one,
 * relabel the header and send a new request.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.TaxModule;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class TaxListActivity extends Activity {
	private TaxModule mTaxModule = null;

	private TextView mDateText;

	private Integer mYear;

	private String mDriverCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_list);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LoadingActivity mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;

		// Without the static LoadingActivity instance the screen closes before any driver code is
		// read.
		if(mLoadingActivity == null){
			finish();
			return;
		}

		mTaxModule = new TaxModule(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mDriverCode = mLoadingActivity.getDriverCode();
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		
		mDateText = (TextView) findViewById(R.id.tax_list_date_txt);
		// The header shows the year followed by "년".
		mDateText.setText(mYear + "년");

		((ListView) findViewById(R.id.tax_list_listview)).setAdapter(mTaxModule.getAdapter());
		((TextView) findViewById(R.id.more_title_txt)).setText(R.string.list_tax_t);

		mTaxModule.sendProtocol(mDriverCode, String.valueOf(mYear));
	}

	public void onClick(View mView) {
		switch (mView.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tax_list_date_prev_btn:
				// The year has no bound in either direction, and each step requests that year's
				// data again.
				mYear--;
				
				mDateText.setText(mYear + "년");
				mTaxModule.sendProtocol(mDriverCode, String.valueOf(mYear));
				break;
			case R.id.tax_list_date_next_btn:
				mYear++;
				
				mDateText.setText(mYear + "년");
				mTaxModule.sendProtocol(mDriverCode, String.valueOf(mYear));
				break;
		}
	}
}
