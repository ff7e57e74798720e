/*
 * Keeps mMonth on the first day of the shown month and maps it onto 42 reusable cells.
 * initCalendar builds the views once, setContentext refills their texts, tags and marks, and
 * preMonth and nextMonth move the month and refill. setCalendarSize and setTextSize must run
 * before initCalendar, because addCell reads the sizes as it creates each view. The day number
 * stored as each cell's tag is what onClick turns back into a date for
 * ScheduleActivity.SendProtocol.
 */
package am2.driverapp.util;

import am2.driverapp.R;
import am2.driverapp.activity.ScheduleActivity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month calendar of ScheduleActivity, built in code inside the given layout: a row of weekday
 * names, then six week rows of day cells starting on Sunday. Days in the schedule list get a
 * coloured background, and tapping a day asks the activity for that day's schedule.
 */
public class YsCalendar implements View.OnClickListener {

	private ScheduleActivity mActivity;
	private LinearLayout mLayout;
	private Calendar mMonth; // 표시 중인 달의 1일
	private ArrayList<Integer> mScheduleList = new ArrayList<Integer>();
	/**
	 * Six rows of seven are enough for any month: a 31-day month starting on Saturday ends in cell
	 * 36.
	 */
	private TextView[] mDayTexts = new TextView[42];
	private int mCellWidth, mCellHeight;
	private float mTextSize;

	public YsCalendar(ScheduleActivity activity, LinearLayout layout) {
		mActivity = activity;
		mLayout = layout;
		mMonth = Calendar.getInstance();
		// Staying on day 1 keeps add(MONTH) from clamping; starting from the 31st, one month on
		// would land on the last day of a shorter month.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
	}

	// 캘린더 폭을 7칸으로 나눈다 (칸 높이는 화면 높이의 1/12을 넘지 않게)
	public void setCalendarSize(int width, int height) {
		mCellWidth = width / 7;
		// Example: width 700 and height 960 give cells 100 pixels wide and 80 high.
		mCellHeight = Math.min(mCellWidth, height / 12);
	}

	public void setTextSize() {
		// One third of the cell height in pixels; a height of 80 gives 26.67.
		mTextSize = mCellHeight / 3f;
	}

	// 요일 줄과 날짜 칸을 만들고 이번 달을 표시
	public void initCalendar() {
		// Clearing first means a repeated call rebuilds the rows rather than adding to them.
		mLayout.removeAllViews();
		String[] weekNames = mActivity.getResources().getStringArray(R.array.schedule_week_names);

		LinearLayout row = addRow();
		for (int i = 0; i < 7; i++) {
			TextView text = addCell(row, i);
			text.setText(weekNames[i]);
		}
		for (int i = 0; i < mDayTexts.length; i++) {
			if (i % 7 == 0)
				row = addRow();
			mDayTexts[i] = addCell(row, i % 7);
			mDayTexts[i].setOnClickListener(this);
		}

		setContentext();
		((TextView) mActivity.findViewById(R.id.txt_date)).setText(getData("yyyy년 M월"));
	}

	public void preMonth() {
		mMonth.add(Calendar.MONTH, -1);
		// The old month's marks are dropped. The new month's marks appear only after
		// setScheduleList followed by setContentext.
		mScheduleList.clear();
		setContentext();
	}

	public void nextMonth() {
		mMonth.add(Calendar.MONTH, 1);
		mScheduleList.clear();
		setContentext();
	}

	// 표시 중인 달의 1일을 pattern으로 변환
	public String getData(String pattern) {
		return new SimpleDateFormat(pattern).format(mMonth.getTime());
	}

	// 스케줄이 있는 날짜(일) 목록
	public void setScheduleList(ArrayList<Integer> list) {
		// Copies the list, so later changes to the caller's list do not reach the calendar;
		// nothing is redrawn here.
		mScheduleList = new ArrayList<Integer>(list);
	}

	// 날짜 칸을 다시 채운다
	public void setContentext() {
		// Offset of day 1 from Sunday. A month starting on Wednesday (DAY_OF_WEEK 4) gives 3,
		// leaving cells 0 to 2 blank and putting day 1 in cell 3.
		int first = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int last = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		int markColor = mActivity.getResources().getColor(R.color.schedule_mark);

		for (int i = 0; i < mDayTexts.length; i++) {
			int day = i - first + 1;
			if (day < 1 || day > last) {
				mDayTexts[i].setText("");
				// A null tag marks the cell as empty, so onClick ignores it.
				mDayTexts[i].setTag(null);
				mDayTexts[i].setBackgroundColor(Color.TRANSPARENT);
			} else {
				mDayTexts[i].setText(String.valueOf(day));
				mDayTexts[i].setTag(day);
				mDayTexts[i].setBackgroundColor(mScheduleList.contains(day) ? markColor : Color.TRANSPARENT);
			}
		}
	}

	// 날짜를 누르면 그 날의 스케줄을 요청
	@Override
	public void onClick(View v) {
		if (v.getTag() == null)
			return;

		// Cloned so that the shown month stays on day 1.
		Calendar day = (Calendar) mMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
		mActivity.SendProtocol(MyUtil.getShortDateString(day.getTime()));
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.addView(row);
		return row;
	}

	private TextView addCell(LinearLayout row, int column) {
		TextView text = new TextView(mActivity);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// Column 0 is Sunday and 6 is Saturday, for the header row and the day rows alike.
		text.setTextColor(mActivity.getResources().getColor(column == 0 ? R.color.schedule_sunday
				: column == 6 ? R.color.schedule_saturday : R.color.schedule_day));
		row.addView(text, new LinearLayout.LayoutParams(mCellWidth, mCellHeight));
		return text;
	}
}
