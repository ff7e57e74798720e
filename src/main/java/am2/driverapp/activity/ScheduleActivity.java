/*
 * Calendar screen for a driver's schedule. Protocol "17" with driver code and date asks for one
 * day's entries, shown as a count and a comma-separated list of first field plus a shortened
 * second field; protocol "23" asks for the day numbers that YsCalendar marks. onCreate sends "17"
 * for today, onResume sends "23" for the current mDate, and the month buttons move the calendar
 * and send "23" for the first of the new month. Both send methods overwrite mDate, which the "17"
 * reply handler later prints, so the shown date is whichever was sent last.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;
import am2.driverapp.util.YsCalendar;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 스케줄러 ACTIVITY
 * 
 */
public class ScheduleActivity extends Activity implements Define, NetworkReceiver, View.OnClickListener {

	/**
	 * Set to the live instance in onCreate so code elsewhere can reach this screen.
	 */
	public static Activity mScheduleActivity;
	private LoadingActivity mLoadingActivity;
	private YsCalendar cal;
	private ArrayList<Integer> mScheduleList = new ArrayList<Integer>();

	private TextView mDateText;
	private String mDate;
	private NetworkInterface mInterface = null; // 네트워크 인터페이스변수
	private PopupDialog mPopupDialog;
	private String mDriverCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		if (mLoadingActivity == null) {
			finish();
			return;
		}

		mScheduleActivity = this;

		mInterface = new NetworkInterface(this);
		mPopupDialog = new PopupDialog(this);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 안꺼지게
		// The driver code used in every request comes from the shared LoadingActivity instance.
		mDriverCode = mLoadingActivity.getDriverCode();
		((TextView) findViewById(R.id.more_title_txt)).setText(R.string.schedule_t);

		mDateText = (TextView) findViewById(R.id.txt_date);
		cal = new YsCalendar(this, (LinearLayout) findViewById(R.id.schedule_calendar_layout));

		int paddingDp = 40;
		float density = this.getResources().getDisplayMetrics().density;
		// A 40dp margin converted to pixels: at density 2.0 this is 80 px, so a 1080 px wide
		// screen gives a 1000 px calendar.
		int paddingPixel = (int) (paddingDp * density);
		int mWidth = getResources().getDisplayMetrics().widthPixels - paddingPixel;
		int mheight = getResources().getDisplayMetrics().heightPixels;
		cal.setCalendarSize(mWidth, mheight); // 캘린더 사이즈 조절
		cal.setTextSize(); // 텍스트사이즈 표시
		// Size and text size are set before initCalendar builds the grid.
		cal.initCalendar();

		mDate = MyUtil.getShortDateString(MyUtil.getNowDate()); // 오늘 날짜 생성
		// onResume runs right after onCreate, so on start both "17" and "23" go out for today.
		SendProtocol(mDate); // 해당 날짜 서버에 보내 + 우측텍스트표시

	}

	@Override
	protected void onResume() {
		super.onResume();
		SendProtocol_List(mDate); // 캘린터 스케줄 표시

	}

	// 해당 날짜 서버에 보내
	public void SendProtocol(String mDate) {
		// Shared with the "17" reply handler, which displays this value.
		this.mDate = mDate;
		String[] Data = { "17", mDriverCode, mDate }; // 스케줄러 표시 보내기
		mInterface.send(Data);
	}

	// 캘린더에 날짜 서버에 보내
	public void SendProtocol_List(String mDate) {
		this.mDate = mDate;
		String[] Data = { "23", mDriverCode, mDate }; // 캘린더에 날짜 표시
		mInterface.send(Data);
	}

	/** 버튼 클릭이벤트 함수 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 버튼이 back버튼이면
			finish(); // finish , super end!
			break;
		case R.id.btn_prev: // 버튼이 월 -
			cal.preMonth();
			mDateText.setText(cal.getData("yyyy년 M월"));
			// Asks for marks from the first day of the shown month; mDate also becomes that day,
			// so returning to this screen re-requests the same month.
			SendProtocol_List(cal.getData("yyyy-MM-01"));
			break;
		case R.id.btn_next: // 버튼이 월 +
			cal.nextMonth();
			mDateText.setText(cal.getData("yyyy년 M월"));
			SendProtocol_List(cal.getData("yyyy-MM-01"));
			break;
		case R.id.btn_schedule_input: // 버튼이 스케줄러 입력 화면으로 넘어가기 위한 버튼
			MyUtil.startActivity(this, ScheduleInputActivity.class, mDriverCode);
			break;
		}
	}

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
		} else if (proNum.equals("17")) { // 인원수 + 기사 이름 표시

			StringBuilder builder = new StringBuilder();

			String proTel;

			int count = 0;
			// Rows from index 1 on are entries and count tracks them; rows {"A","wxyz"} and
			// {"B","pq"} give "A(wx..), B(pq)" with a count of 2.
			for (int i = 1; i < protocolList.size(); i++, count++) {

				proTel = protocolList.get(i)[1].trim();

				if (proTel.length() > 2)
					proTel = String.format("%s..", proTel.substring(0, 2));

				builder.append(String.format("%s(%s)", protocolList.get(i)[0], proTel));

				// A separator is added only when another row follows, so there is no trailing
				// comma.
				if (protocolList.size() > i + 1) {
					builder.append(", ");
				}
			}
			final String driverData = builder.toString();
			final Integer driverCount = count;

			// With no entry rows the text is empty and the name line shows empty_msg instead.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) findViewById(R.id.schedule_date_txt)).setText(mDate);
					((TextView) findViewById(R.id.schedule_count_txt)).setText(String.format(" / %d명", driverCount));
					((TextView) findViewById(R.id.schedule_name_txt)).setText(driverData.equals("") ? getString(R.string.empty_msg) : driverData);
				}
			});
		} else if (proNum.equals("23")) {
			// Refilled in full on every "23" reply; field 1 of each row must be an integer string
			// or valueOf throws before the calendar is updated.
			mScheduleList.clear();
			for (int i = 1; i < protocolList.size(); i++) {
				String[] tmp = protocolList.get(i);
				mScheduleList.add(Integer.valueOf(tmp[1]));
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calendar errors are printed and swallowed, leaving the previous marks on
					// screen.
					try {
						cal.setScheduleList(mScheduleList);
						cal.setContentext();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

}
