/*
 * Form for adding a schedule entry with content text and a start and end date. Both dates start at
 * tomorrow; each picker stores the chosen year, month and day in the int fields, rebuilds both
 * Date objects from those fields and updates its label. Saving needs non-empty content and an end
 * date not before the start, then sends protocol "22" with the driver code, content and the two
 * label strings. The "22" reply opens a success popup for status "1", the server's message for
 * "-1" and a generic failure otherwise, while "1000" shows the DB error popup.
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
import android.app.DatePickerDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 스케줄러 등록 ACTIVITY
 * 
 */
public class ScheduleInputActivity extends Activity implements Define, NetworkReceiver {

	private NetworkInterface mInterface = null; // 네트워크 인터페이스변수
	private PopupDialog mPopupDialog;
	private String mDriverCode;
	private TextView mDateStartText;
	private TextView mDateEndText;
	private EditText mContentEdit;

	private Integer mYearStart;
	private Integer mMonthStart;
	private Integer mDayStart;

	private Integer mYearEnd;
	private Integer mMonthEnd;
	private Integer mDayEnd;
	
	private Date mEndDate;
	private Date mStartDate;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_input);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LoadingActivity mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		if (mLoadingActivity == null) {
			finish();
			return;
		}

		mInterface = new NetworkInterface(this);
		mPopupDialog = new PopupDialog(this);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 안꺼지게

		// Driver code comes from the "data" string extra and is sent as-is in the request.
		mDriverCode = getIntent().getStringExtra("data");

		mContentEdit = ((EditText) findViewById(R.id.schedule_input_content_edit));

		mDateStartText = ((TextView) findViewById(R.id.schedule_input_date_start_txt));
		mDateEndText = ((TextView) findViewById(R.id.schedule_input_date_end_txt));

		((TextView) findViewById(R.id.more_title_txt)).setText(R.string.schedule_input_t);

		Calendar calendar = Calendar.getInstance();
		mYearStart = calendar.get(Calendar.YEAR);
		mMonthStart = calendar.get(Calendar.MONTH);
		// Month is 0-based as Calendar, Date and DatePickerDialog all expect; on the last day of a
		// month the day becomes one past the end, and the Date constructor rolls that into the
		// first of the next month.
		mDayStart = calendar.get(Calendar.DATE) + 1;

		mYearEnd = calendar.get(Calendar.YEAR);
		mMonthEnd = calendar.get(Calendar.MONTH);
		mDayEnd = calendar.get(Calendar.DATE) + 1;

		//Start Date, End Date 객체 생성 + 초기화
		mEndDate = new Date(mYearEnd - 1900, mMonthEnd, mDayEnd);
		// The deprecated constructor takes the year as an offset from 1900 and builds local
		// midnight, so before() compares whole days.
		mStartDate = new Date(mYearStart - 1900, mMonthStart, mDayStart);
		//텍스트 뷰 초기화 - 내일 날짜
		mDateStartText.setText(MyUtil.getShortDateString(new Date(mYearStart - 1900, mMonthStart, mDayStart)));
		mDateEndText.setText(MyUtil.getShortDateString(new Date(mYearEnd - 1900, mMonthEnd, mDayEnd)));
		
	}

/** 네트워크 리시버 함수 **/
	@Override
	public void onReceiveData(NetworkData networkData) {
		List<String[]> protocolList = networkData.getReceiveData();
		String proNum = protocolList.get(0)[0]; // PROTOCOL NUMBER

		if (proNum.equals("1000")) { // DB 오류
			final String failCommend = (protocolList.get(0)[1]);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
					mPopupDialog.show();
				}
			});
		} else if (proNum.equals("22")) { // 스케줄러 입력 처리 결과
			// Status sits in field 1 of the first row; "-1" also carries the server's message in
			// field 2.
			if (protocolList.get(0)[1].equals("1")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPopupDialog.setType("ScheduleInputSucc");
						mPopupDialog.setTitle(getString(R.string.information_t));
						mPopupDialog.setContent(getString(R.string.schedule_input_ok_msg));
						mPopupDialog.show();
					}
				});
			} else if (protocolList.get(0)[1].equals("-1")) { // 등록 실패 msg 표시
				final String failMsg = (protocolList.get(0)[2]);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPopupDialog.setType("ScheduleInputFail");
						mPopupDialog.setTitle(getString(R.string.information_t));
						mPopupDialog.setContent(failMsg);
						mPopupDialog.show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPopupDialog.setType("ScheduleInputFail");
						mPopupDialog.setTitle("Error");
						mPopupDialog.setContent(getString(R.string.schedule_input_fail_msg));
						mPopupDialog.show();
					}
				});
			}
		}
	}

	/** 버튼 클릭 이벤트 함수 **/
	public void onClick(View v) {

		if (v.getId() == R.id.btn_back) { // 버튼이 back버튼이면
			finish(); // finish , super end!

		} else if (v.getId() == R.id.schedule_input_date_start_txt) { // 날짜 클릭이면
			// Opens on the last chosen start, or on tomorrow before any choice.
			new DatePickerDialog(ScheduleInputActivity.this, mDateListenerStart, mYearStart, mMonthStart, mDayStart).show();

		} else if (v.getId() == R.id.schedule_input_date_end_txt) { // 날짜 클릭이면
			new DatePickerDialog(ScheduleInputActivity.this, mDateListenerEnd, mYearEnd, mMonthEnd, mDayEnd).show();

		} else if (v.getId() == R.id.schedule_input_btn) { // 저장 버튼 클릭 이면
			String content = mContentEdit.getText().toString();

			// Only a fully empty string is rejected; whitespace-only content is sent.
			if (!content.equals("")) {
			/////끝날짜가 시작 날짜보다 빠른 경우
					if(mEndDate.before(mStartDate)){
						// before() is strict, so an end on the same day as the start is accepted.
						mPopupDialog.setType("ScheduleInputContentNull");
						mPopupDialog.setTitle(getString(R.string.information_t));
						mPopupDialog.setContent(getString(R.string.error_date_choice_msg));
						mPopupDialog.show();
					}else { 
						// The request carries the label text as formatted by getShortDateString,
						// not the Date objects.
						String[] Data = { "22", mDriverCode, content, mDateStartText.getText().toString(), mDateEndText.getText().toString() };
						mInterface.send(Data);
					}
				
			} else { // CONTENT NULL
				mPopupDialog.setType("ScheduleInputContentNull");
				mPopupDialog.setTitle(getString(R.string.information_t));
				mPopupDialog.setContent(getString(R.string.no_content_msg));
				mPopupDialog.show();
			}
		}
	}

	/** 출발 날짜 선택 다이얼로그 **/
	private DatePickerDialog.OnDateSetListener mDateListenerStart = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			
			mStartDate = date;
			mEndDate = null;
			// mEndDate is rebuilt from the stored end fields so both Date objects match the fields
			// that the save check relies on.
			mEndDate = new Date(mYearEnd - 1900, mMonthEnd, mDayEnd);
			
			mYearStart = year;
			mMonthStart = monthOfYear;
			mDayStart = dayOfMonth;
			mDateStartText.setText(MyUtil.getShortDateString(date));
		}
	};
	
	/*** 도착 날짜 선택 다이얼로그**/
	private DatePickerDialog.OnDateSetListener mDateListenerEnd = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			
			mStartDate = null;
			// Mirrors the start listener: mStartDate is rebuilt from the stored start fields
			// before the new end replaces mEndDate.
			mStartDate = new Date(mYearStart - 1900, mMonthStart, mDayStart);
			mEndDate = date;
			
			mYearEnd = year;
			mMonthEnd = monthOfYear;
			mDayEnd = dayOfMonth;
			mDateEndText.setText(MyUtil.getShortDateString(date));
		}
	};

}
