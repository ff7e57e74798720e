/*
 * Shows the driver's deposit and withdrawal records fetched from the server. onCreate sends a
 * request with protocol "6" plus two trimmed values from the intent's "data" string array, and
 * onReceiveData handles the reply: a "1000" reply opens an error popup, and a "6" reply's field 39
 * is unpacked into PayData rows for MyAdapter. Field 39 packs records as "]"-terminated entries of
 * three "|"-separated parts. When the field is absent or too short, the list is hidden and the
 * no-data layout is shown instead. All view changes from onReceiveData are posted through
 * runOnUiThread.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 입/출금 내역보기 ACTIVITY
 * 
 */
public class PayChangeListActivity extends Activity implements Define, NetworkReceiver {

	private LoadingActivity mLoadingActivity;
	private ListView mList;
	private MyAdapter mMyAdapter;
	private RelativeLayout mLayout;
	private NetworkInterface mInterface = null; // 네트워크 인터페이스변수
	private PopupDialog mPopupDialog; // 팝업창

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paychange_list);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The screen depends on the static LoadingActivity instance; when it is null the activity
		// closes at once and no views, adapter or request are set up.
		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		if (mLoadingActivity == null) {
			finish();
			return;
		}

		mInterface = new NetworkInterface(this);
		mPopupDialog = new PopupDialog(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 안꺼지게

		((TextView) findViewById(R.id.more_title_txt)).setText(R.string.pay_change_t_2);

		mMyAdapter = new MyAdapter(this);

		mList = (ListView) findViewById(R.id.amt_list_listview);
		mList.setAdapter(mMyAdapter);
		mLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

		// Needs intent extras holding a "data" string array with at least two entries; with no
		// extras or a shorter array this line throws.
		String[] arrData = getIntent().getExtras().getStringArray("data");
		// Request layout is protocol number first, then the two trimmed values.
		String[] Data = { "6", arrData[0].trim(), arrData[1].trim() };
		mInterface.send(Data);
	}

	@Override
	public void onReceiveData(NetworkData networkData) {
		List<String[]> protocolList = networkData.getReceiveData();
		// The first field of the first row picks the branch below.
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
		} else if (proNum.equals("6")) { // 입출금 내역
			// Record data sits in the second row, so a "6" reply must carry at least two rows.
			final String[] tempData = protocolList.get(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Needs at least 40 fields and a field 39 longer than 5 characters; for
					// example "D|10:00|memo]" (13 characters) takes the list path, while an empty
					// or blank field shows the no-data layout.
					if (tempData.length > 39 && tempData[39].length() > 5) {
						/* 입출금 내역이 비어있지 않다면 */
						mMyAdapter.clear();

						ArrayList<PayData> moneyDatas = new ArrayList<>();

						// String.split drops trailing empty strings, so "a|b|c]d|e|f]" gives two
						// entries; each entry must split into at least three parts or the next
						// lines throw.
						String[] stringArray = tempData[39].split("]");

						for (int i = 0; i < stringArray.length; i++) {
							String[] moneyData = stringArray[i].split("\\|");
							moneyDatas.add(new PayData(moneyData[0], moneyData[1], moneyData[2]));
						}

						for (PayData data : moneyDatas) {
							mMyAdapter.add(data);
						}

					} else { /* 입출금 내역이 없을 경우 */
						// The list path never makes the list visible again, so once hidden it
						// stays hidden for later replies on this screen.
						mList.setVisibility(View.GONE);
						mLayout.setVisibility(View.VISIBLE);
					}
				}
			});

		}
	}

	/** 버튼 클릭이벤트 함수 **/
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) { // 버튼이 back버튼이면
			finish(); // finish , super end!
		}
	}

	/**
	 * Rows are inflated from paychange_list_item and reused through a ViewHolder kept in each
	 * view's tag.
	 */
	private class MyAdapter extends ArrayAdapter<PayData> {
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			super(context, R.layout.paychange_list_item);
			inflater = ((Activity) context).getLayoutInflater();
		}

		private class ViewHolder {
			TextView type;
			TextView time;
			TextView note;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			PayData data = getItem(position);
			// A new row and holder are built only when no recycled view is passed in; otherwise
			// the holder from the tag skips repeated findViewById calls.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.paychange_list_item, null);
				holder.time = (TextView) v.findViewById(R.id.time);
				holder.type = (TextView) v.findViewById(R.id.name);
				holder.note = (TextView) v.findViewById(R.id.memo);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.type.setText(data.getType());
			holder.time.setText(data.getTime());
			holder.note.setText(data.getNote());
			return v;
		}
	}

	/**
	 * One record: a type code turned into a label, plus trimmed time and note text.
	 */
	private class PayData {
		private String type = null;
		private String time = null;
		private String note = null;

		public PayData(String type, String time, String note) {
			// type = D : 기사 , type = F : 가맹점 , type = A : 대리점
			if (type.trim().equals("D")) {
				this.type = "기사";
			}
			if (type.trim().equals("F")) {
				this.type = "가맹점";
			}
			if (type.trim().equals("A")) {
				this.type = "대리점";
			}
			// For any code other than D, F or A the type stays null and that row's type text shows
			// empty; a null argument throws on trim.
			this.time = time.trim();
			this.note = note.trim();
		}

		public String getType() {
			return type;
		}

		public String getTime() {
			return time;
		}

		public String getNote() {
			return note;
		}
	}

}
