/*
 * Consent screen for two sets of terms: each text link opens AgreeActivity with "Type" 1 or 2, and
 * the OK button stores AGREE=1 in the default shared preferences only when both boxes are checked,
 * then finishes. finish() is overridden so every close through it reports a result to the caller:
 * RESULT_OK when AGREE is 1, otherwise RESULT_CANCELED.
 */
package am2.driverapp.activity;

import am2.driverapp.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

/** 개인정보동의 및 약관에 ACTIVITY **/
public class PolicyActivity extends Activity implements View.OnClickListener {
	private SharedPreferences mPrefs; // SharedPrefernces object
	private CheckBox mChk1, mChk2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.textView1).setOnClickListener(this);
		mChk1 = (CheckBox) findViewById(R.id.checkBox);

		findViewById(R.id.textView2).setOnClickListener(this);
		mChk2 = (CheckBox) findViewById(R.id.checkBox2);

		findViewById(R.id.okbtn).setOnClickListener(this);

	}

	@Override
	public void finish() {
		// The result has to be set before super.finish() or the caller would not receive it.
		closeActivity();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1: /* 약관 1번 */{
			Intent intent = new Intent(PolicyActivity.this, AgreeActivity.class);
			intent.putExtra("Type", 1);
			startActivity(intent);
		}
			break;

		case R.id.textView2: /* 약관 2번 */{
			Intent intent = new Intent(PolicyActivity.this, AgreeActivity.class);
			intent.putExtra("Type", 2);
			startActivity(intent);
		}
			break;

		case R.id.okbtn: /* 확인 */
			if (mChk1.isChecked() && mChk2.isChecked()) {
				// Stored before finish() so closeActivity reads 1 and returns RESULT_OK; with
				// either box unchecked nothing happens.
				mPrefs.edit().putInt("AGREE", 1).commit();
				finish();
			}
			break;
		}
	}

	public void closeActivity() {

		Intent mIntent = new Intent();
		// AGREE defaults to 0 when never stored; a 1 saved on an earlier visit still yields
		// RESULT_OK even if the boxes were not checked this time.
		if (mPrefs.getInt("AGREE", 0) == 1) {
			setResult(RESULT_OK, mIntent);
		} else {
			setResult(RESULT_CANCELED, mIntent);
		}

	}
}
