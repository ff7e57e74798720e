/*
 * Lets the driver edit display, call and sound settings, and saves them when the screen is left.
 * onCreate reads the saved values from five single-value tables in the local SQLite database and
 * from three shared preferences, then puts them into the views. The click, seekbar and spinner
 * listeners after that only change the Choice fields in memory. closeActivity runs from the back
 * key or the back button. It writes every table through DBDataChange and saves the preferences,
 * and it finishes only when all five table writes succeed.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.midadex.database.DatabaseHelper;

/**
 * The Choice fields hold the values waiting to be saved. Each DBRowCount field records how many
 * rows its table had at load, so a save knows whether to update or insert.
 */
public class SettingActivity extends Activity implements Define, View.OnClickListener {
	private LoadingActivity mLoadingActivity;
	private SharedPreferences mPrefs;

	private Boolean ChoiceDetail = false;
	private Integer ChoiceDongle = 1;

	private mDatabaseHelper helper_db;
	private SeekBar mFontSeekBar, mRadiusSeekBar;
	private TextView mFontResultText;
	private Switch mSwitch;

	/**
	 * These are the values used when a table is empty. Size 19 and the red colour are also the
	 * font seekbar's zero point and the first colour button's value.
	 */
	private Integer ChoiceSize = 19;
	private Integer ChoiceTime = 3;
	private Integer ChoiceCallRadius = 5;
	/**
	 * DBProcessCount counts the table writes that succeed during one save, and DBProcessErrorCode
	 * collects a code for each write that fails.
	 */
	private Integer DBRowCountFont = 0, DBRowCountTime = 0, DBRowCountRadius = 0, DBRowCountMap = 0,
			DBRowCountSoundType = 0, DBProcessCount = 0;
	private String ChoiceColor = "#c03c40";
	private Integer ChoiceMap = 0, ChoiceSoundType = 0, ChoiceAddressType = 0;
	private String DBProcessErrorCode = "";

	/**
	 * Spinner position i is stored as mDongleValue[i], so position 2 saves 3 and the default value
	 * 1 sits at position 1.
	 */
	private Integer[] mDongleValue = new Integer[] { 0, 1, 3, 5, 6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;

		// Without the static LoadingActivity instance the screen closes at once and nothing else
		// in onCreate runs.
		if(mLoadingActivity == null){
			finish();
			return;
		}

		helper_db = new mDatabaseHelper(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// get font data from database

		for (ContentValues fontValue : helper_db.selectRow("Font", null, null, null, null, null, null, null)) {
			// If a table holds several rows, the last row read wins. The count is kept so that
			// DBDataChange updates the table instead of inserting another row.
			ChoiceSize = Integer.valueOf(fontValue.getAsString("size"));
			ChoiceColor = fontValue.getAsString("color");

			DBRowCountFont++;
		}

		// get CallTime data from database
		for (ContentValues time : helper_db.selectRow("CallTime", null, null, null, null, null, null, null)) {
			ChoiceTime = Integer.valueOf(time.getAsString("time"));
			DBRowCountTime++;
		}

		// get CallRadius data from database
		for (ContentValues data : helper_db.selectRow("CallRadius", null, null, null, null, null, null, null)) {
			ChoiceCallRadius = Integer.valueOf(data.getAsString("radius"));
			DBRowCountRadius++;
		}

		// get Map data from database
		for (ContentValues data : helper_db.selectRow("Map", null, null, null, null, null, null, null)) {
			ChoiceMap = Integer.valueOf(data.getAsString("type"));
			DBRowCountMap++;
		}

		// get SoundType data from database
		for (ContentValues soundType : helper_db.selectRow("SoundType", null, null, null, null, null, null, null)) {
			ChoiceSoundType = Integer.valueOf(soundType.getAsString("type"));
			DBRowCountSoundType++;
		}

		// Address type, detail display and dongle live in shared preferences rather than in the
		// database, with defaults 0, false and 1.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		ChoiceDetail = mPrefs.getBoolean("DETAILSET", false);
		ChoiceAddressType = mPrefs.getInt("ADDRESSSET", 0);
		ChoiceDongle = mPrefs.getInt("DONGLESET", 1);

		((TextView) findViewById(R.id.more_title_txt)).setText(getString(R.string.setting_t));

		findViewById(R.id.setting_call_sound_type_0).setOnClickListener(this);
		findViewById(R.id.setting_call_sound_type_1).setOnClickListener(this);
		findViewById(R.id.setting_call_sound_type_2).setOnClickListener(this);
		mSwitch = (Switch) findViewById(R.id.switch1);
		mSwitch.setOnClickListener(this);
		findViewById(R.id.setting_address_name).setOnClickListener(this);
		findViewById(R.id.setting_address_jibun).setOnClickListener(this);
		findViewById(R.id.setting_address_road).setOnClickListener(this);

		findViewById(R.id.setting_detail_on).setOnClickListener(this);
		findViewById(R.id.setting_detail_off).setOnClickListener(this);

		mFontResultText = (TextView) findViewById(R.id.setting_font_result_txt);

		mFontSeekBar = (SeekBar) findViewById(R.id.setting_fontsize_seekbar);
		mRadiusSeekBar = (SeekBar) findViewById(R.id.call_setting_seekbar);

		mFontResultText.setTextSize(ChoiceSize);
		mFontResultText.setTextColor(Color.parseColor(ChoiceColor));

		// Progress is stored as an offset from the minimum, and the listeners add the same offsets
		// back. A saved size of 25 gives progress 6, and a radius of 5 gives progress 4.
		mFontSeekBar.setProgress(ChoiceSize - 19);
		mRadiusSeekBar.setProgress(ChoiceCallRadius - 1);

		mFontSeekBar.setOnSeekBarChangeListener(new mFontOnSeekBarChangeListener());
		mRadiusSeekBar.setOnSeekBarChangeListener(new mRadiusOnSeekBarChangeListener());

		Spinner mMapChoice = (Spinner) findViewById(R.id.setting_map_choice);
		mMapChoice.setAdapter(ArrayAdapter.createFromResource(this, R.array.mapChoiceArray, android.R.layout.simple_spinner_dropdown_item));
		// The stored map type is used directly as the spinner position, and the listener stores
		// the position back as the type.
		mMapChoice.setSelection(ChoiceMap);
		mMapChoice.setOnItemSelectedListener(new mMapChoiceOnItemSelectedListener());

		// The sound type keeps the chosen tone in its ones digit (0, 1 or 2) and the switch state
		// in its tens digit. For example, 12 checks the third button with the switch on, and 1
		// checks the second with it off. Any other ones digit falls back to the first button.
		if (ChoiceSoundType % 10 == 1) {
			((RadioButton) findViewById(R.id.setting_call_sound_type_0)).setChecked(false);
			((RadioButton) findViewById(R.id.setting_call_sound_type_1)).setChecked(true);
			((RadioButton) findViewById(R.id.setting_call_sound_type_2)).setChecked(false);
		} else if (ChoiceSoundType % 10 == 2) {
			((RadioButton) findViewById(R.id.setting_call_sound_type_0)).setChecked(false);
			((RadioButton) findViewById(R.id.setting_call_sound_type_1)).setChecked(false);
			((RadioButton) findViewById(R.id.setting_call_sound_type_2)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.setting_call_sound_type_0)).setChecked(true);
			((RadioButton) findViewById(R.id.setting_call_sound_type_1)).setChecked(false);
			((RadioButton) findViewById(R.id.setting_call_sound_type_2)).setChecked(false);
		}

		mSwitch.setChecked(ChoiceSoundType > 9);

		((RadioButton) findViewById(R.id.setting_address_name)).setChecked(ChoiceAddressType == 0);
		((RadioButton) findViewById(R.id.setting_address_jibun)).setChecked(ChoiceAddressType == 1);
		((RadioButton) findViewById(R.id.setting_address_road)).setChecked(ChoiceAddressType == 2);

		((RadioButton) findViewById(R.id.setting_detail_on)).setChecked(ChoiceDetail);
		((RadioButton) findViewById(R.id.setting_detail_off)).setChecked(!ChoiceDetail);

		Spinner mDongleChoice = (Spinner) findViewById(R.id.setting_dongle_choice);
		mDongleChoice.setAdapter(ArrayAdapter.createFromResource(this, R.array.dongleArray, android.R.layout.simple_spinner_dropdown_item));
		// This finds the spinner position of the saved dongle value. A value not in mDongleValue
		// leaves the spinner at its initial selection.
		for (int i = 0; i < mDongleValue.length; i++) {
			if (mDongleValue[i] == ChoiceDongle) {
				mDongleChoice.setSelection(i);
				break;
			}
		}
		mDongleChoice.setOnItemSelectedListener(new mDongleChoiceOnItemSelectedListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves through closeActivity instead of closing directly, and returning true
		// stops the default finish. If a save fails, the screen stays open.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View mView) {
		if (mView.getId() == R.id.btn_back) {
			closeActivity();
		} else if (mView.getId() == R.id.setting_color_red) {
			// Each colour button only changes ChoiceColor and the preview text. The colour reaches
			// the Font table together with the size when the screen closes.
			ChoiceColor = "#c03c40";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_orange) {
			ChoiceColor = "#ed992d";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_yellow) {
			ChoiceColor = "#f5ce4f";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_green) {
			ChoiceColor = "#addc6d";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_blue1) {
			ChoiceColor = "#527b95";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_blue2) {
			ChoiceColor = "#494f93";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_purple) {
			ChoiceColor = "#4d2863";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_color_black) {
			ChoiceColor = "#494949";
			mFontResultText.setTextColor(Color.parseColor(ChoiceColor));
		} else if (mView.getId() == R.id.setting_call_sound_type_0) {
			// Picking a tone keeps the current switch state in the tens digit.
			ChoiceSoundType = (mSwitch.isChecked() ? 10 : 0);
		} else if (mView.getId() == R.id.setting_call_sound_type_1) {
			ChoiceSoundType = (mSwitch.isChecked() ? 11 : 1);
		} else if (mView.getId() == R.id.setting_call_sound_type_2) {
			ChoiceSoundType = (mSwitch.isChecked() ? 12 : 2);
		} else if (mView.getId() == R.id.switch1) {
			// The switch has already toggled when the click arrives. Turning it on adds 10 (2
			// becomes 12), and turning it off keeps only the ones digit (12 becomes 2).
			ChoiceSoundType = (mSwitch.isChecked() ? (ChoiceSoundType + 10) : (ChoiceSoundType % 10));
		} else if (mView.getId() == R.id.setting_address_name) {
			// Address and detail choices are saved to shared preferences in closeActivity, not to
			// the database.
			ChoiceAddressType = 0;
		} else if (mView.getId() == R.id.setting_address_jibun) {
			ChoiceAddressType = 1;
		} else if (mView.getId() == R.id.setting_address_road) {
			ChoiceAddressType = 2;
		} else if (mView.getId() == R.id.setting_detail_on) {
			ChoiceDetail = true;
		} else if (mView.getId() == R.id.setting_detail_off) {
			ChoiceDetail = false;
		}
	}

	/**
	 * Writes one setting to its table. It updates the table if rows existed at load and inserts
	 * otherwise, counting successes and recording failures for closeActivity.
	 */
	private void DBDataChange(String mData) {
		ContentValues cValeus = new ContentValues();
		int mDBRowCount = 0;
		String mTable = "", mNum = "";

		// mNum is the table's digit in error codes: 1 Font, 2 CallTime, 3 CallRadius, 4 Map, 5
		// SoundType.
		switch (mData) {
			case "font":
				cValeus.put("size", ChoiceSize);
				cValeus.put("color", ChoiceColor);
				mDBRowCount = DBRowCountFont;
				mTable = "Font";
				mNum = "1";

				break;
			case "time":
				cValeus.put("time", ChoiceTime);
				mDBRowCount = DBRowCountTime;
				mTable = "CallTime";
				mNum = "2";

				break;
			case "radius":
				cValeus.put("radius", ChoiceCallRadius);
				mDBRowCount = DBRowCountRadius;
				mTable = "CallRadius";
				mNum = "3";

				break;
			case "map":
				cValeus.put("type", ChoiceMap);
				mDBRowCount = DBRowCountMap;
				mTable = "Map";
				mNum = "4";

				break;
			case "sound_type":
				cValeus.put("type", ChoiceSoundType);
				mDBRowCount = DBRowCountSoundType;
				mTable = "SoundType";
				mNum = "5";

				break;
		}

		if (mDBRowCount > 0) {
			// The update passes no selection arguments, and the table holds a single setting row.
			if (helper_db.updateRow(mTable, cValeus, null, null)) {
				DBProcessCount++;
			} else {
				// Each failure appends the table digit followed by 1 for a failed insert or 2 for
				// a failed update, separated by " - ". A failed Font insert and a failed Map
				// update give "11 - 42".
				DBProcessErrorCode = (DBProcessErrorCode.equals("") ? DBProcessErrorCode + mNum + "2" : DBProcessErrorCode + " - " + mNum
						+ "2");
			}
		} else {
			if (helper_db.insertRow(mTable, cValeus)) {
				DBProcessCount++;
			} else {
				DBProcessErrorCode = (DBProcessErrorCode.equals("") ? DBProcessErrorCode + mNum + "1" : DBProcessErrorCode + " - " + mNum
						+ "1");
			}
		}
	}

	private void closeActivity() {
		// Resetting both fields makes each close attempt report only its own results, so a failed
		// save can simply be retried.
		DBProcessCount = 0;
		DBProcessErrorCode = "";
		DBDataChange("font");
		DBDataChange("time");
		DBDataChange("radius");
		DBDataChange("map");
		DBDataChange("sound_type");

		// The preferences are saved whether or not the table writes succeed.
		SharedPreferences.Editor mEdit = mPrefs.edit();

		mEdit.putInt("ADDRESSSET", ChoiceAddressType);
		mEdit.putBoolean("DETAILSET", ChoiceDetail);
		mEdit.putInt("DONGLESET", ChoiceDongle);
		mEdit.apply();

		// Five is the number of DBDataChange calls above, so any single failure keeps the screen
		// open and shows the collected codes.
		if (DBProcessCount < 5) {
			MyUtil.showToast(SettingActivity.this, String.format(getString(R.string.setting_fail_msg), DBProcessErrorCode));
		} else {
			MyUtil.showToast(SettingActivity.this, getString(R.string.setting_ok_msg));
			finish();
		}
	}

	private class mMapChoiceOnItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> mParent, View mView, int mPosition, long mId) {
			ChoiceMap = mPosition;
		}

		public void onNothingSelected(AdapterView<?> mParent) {
		}
	}

	private class mDongleChoiceOnItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> mParent, View mView, int mPosition, long mId) {
			ChoiceDongle = mDongleValue[mPosition];
		}

		public void onNothingSelected(AdapterView<?> mParent) {
		}
	}

	private class mFontOnSeekBarChangeListener implements OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar mSeekBar, int mProgress, boolean mFromUser) {
			// Font size is progress plus 19, and the preview follows it while dragging.
			mFontResultText.setTextSize(mProgress + 19);
			ChoiceSize = (mProgress + 19);
		}

		public void onStartTrackingTouch(SeekBar mSeekBar) {
		}

		public void onStopTrackingTouch(SeekBar mSeekBar) {
		}
	}

	private class mTimeOnSeekBarChangeListener implements OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar mSeekBar, int mProgress, boolean mFromUser) {
			// Call time is progress plus 3, so progress 0 matches the default of 3.
			ChoiceTime = (mProgress + 3);
		}

		public void onStartTrackingTouch(SeekBar mSeekBar) {
		}

		public void onStopTrackingTouch(SeekBar mSeekBar) {
		}
	}

	private class mRadiusOnSeekBarChangeListener implements OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar mSeekBar, int mProgress, boolean mFromUser) {
			// Call radius is progress plus 1, so progress 0 means 1.
			ChoiceCallRadius = (mProgress + 1);
		}

		public void onStartTrackingTouch(SeekBar mSeekBar) {
		}

		public void onStopTrackingTouch(SeekBar mSeekBar) {
		}
	}

	private class mDatabaseHelper extends DatabaseHelper {
		/**
		 * The helper opens "DriverDatabase.db" at schema version 3, and its onCreate just defers
		 * to DatabaseHelper.
		 */
		private static final int version = 3;

		public mDatabaseHelper(Context context) {
			super(context, "DriverDatabase.db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			super.onCreate(db);
		}
	}
}
