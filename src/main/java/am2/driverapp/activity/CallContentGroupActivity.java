package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.CallData;
import am2.driverapp.data.GroupCallAdapter;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 콜 그룹형 화면
 * 
 * 
 * */


public class CallContentGroupActivity extends Activity implements Define,NetworkReceiver, View.OnClickListener{

	public static Activity mContentActivity = null;
	private LoadingActivity mLoadingActivity;  							// 로딩액티비티
	private MainActivity2 mMainActivity;  									// 메인액티비티
	private NetworkInterface mInterface = null;	 						// 서버네트워크
	private PopupDialog mPopupDialog;									// 팝업창
	
	private Timer mTimer = null;
	private Timer mNetworkCheckTimer;									// 네트워크 Error 체크용타이머

	private ExpandableListView mGroupCallListView = null;
	private GroupCallAdapter mGroupCallAdapter = null;

	private String data;
	private String mDriverCode;			// 배차처리 로직에 넘기기 위한 운전자코드
	private String mWorkingDay; 		// 근태일자
	private String mSendCallNo ; 		// 배차 보낼 콜번호
	private String mSendCallCategory ;  // 팝업 보낼 콜카테고리
	private String mOrderType ;			// 팝업 콜타입
	private TextView mContentTitleText;  //배차 TextView
	/**
	 * Countdown start in ticks. With the 1-second timer, cancel is sent about 10 seconds after the
	 * screen opens.
	 */
	private Integer mCancelCount = 10;  //배차취소 카운트
	private Integer mTempCancelCount = 0; //배차취소 체크
	
	private String mCallType = "order";
	private String mSendCallType = "1";
	private String mStoreName = "";
	private Boolean mNetworkCheckTimerCheck = false;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_content);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The loading screen is held in a static field and can be null here; finish before
		// anything else is set up. mMainActivity is still null at this point, so the overridden
		// finish() skips the list re-search.
		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;

		if(mLoadingActivity == null) {			// 가끔 해당 액티비티가 Null일때가 있음(간헐적인 오류)
			finish();
			return;
		}

		mContentActivity = this;
		mInterface = new NetworkInterface(this);

		mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
		mPopupDialog = new PopupDialog(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 사용자가 직접 켜지 않는 이상 화면이 절대로 꺼지지 않도록 한다

		data = getIntent().getStringExtra("data");  // 넘어오는 데이터 설정

		mDriverCode = mLoadingActivity.getDriverCode();
		mWorkingDay = mLoadingActivity.getWorkingDay();

		findViewById(R.id.call_content_main_data_layout).setVisibility(View.GONE);
		findViewById(R.id.call_content_group_list_view).setVisibility(View.VISIBLE);
	
		Button CancelBtn = (Button) findViewById(R.id.call_content_cancel_btn);
		Button BaechaBtn = (Button) findViewById(R.id.call_content_baecha_btn);
		LinearLayout btnLayout = (LinearLayout) findViewById(R.id.call_content_btn_layout);
		mContentTitleText = (TextView) findViewById(R.id.call_content_title_txt);
		mGroupCallListView = (ExpandableListView) findViewById(R.id.call_content_group_list_view);

		CancelBtn.setOnClickListener(this);
		BaechaBtn.setOnClickListener(this);
		findViewById(R.id.call_content_navi_btn).setOnClickListener(this);
		
		mGroupCallListView.setGroupIndicator(null);  					// 그룹 인디케이터를 표시하지 않는다
		mGroupCallAdapter = new GroupCallAdapter(this);
		mGroupCallListView.setAdapter(mGroupCallAdapter);
		mGroupCallAdapter.setMapType(mMainActivity.getMapType());

		// Calls are separated by "###" and fields by "@@@". Only the first call sets the order
		// type, call number, category and store name; every later call reuses that order type.
		String[] dataArr = data.split("###");
		for(int i=0;i<dataArr.length;i++){

			String[] content = dataArr[i].split("@@@");
			if(i == 0){ 	// 유니언 우선 배차 , 강제 배차
				if(content[20].equals(getString(R.string.priority_baecha_t))){
					mOrderType = "11";
				}else if(content[20].equals(getString(R.string.coercion_baecha_t))){
					mOrderType = "12";
				}else{
					mOrderType = "1";
				}

				mSendCallNo = content[2];
				mSendCallCategory = content[0];
				// Category "1" takes the store name from field 3, other categories take it from
				// field 5.
				mStoreName = mSendCallCategory.equals("1")?content[3]:content[5];		// 스토어명,업체명
			}

			CallData callData;
			try{
				// Field indexes go up to 28. A shorter record throws here, and a null entry is
				// handed to the adapter in its place.
				callData = new CallData(mCallType  // data ///
						,mOrderType		 		//주문타입 (등록배차 1, 우선배차 11 , 강제배차 12)
						,content[0]				//call_category
						,content[2]				//콜번호
						,content[3] 			//출발지명
						,content[4]				//출발지주소			
						,content[5]				//도착지명
						,content[12]			//도착지주소			
						,content[13]			//고객요청사항		
						,content[14]			//배송유형		
						,content[6]				//출발지전화번호			
						,content[7]				//출발지담당자			
						,content[15]			//고객요청사항코드		
						,content[9]				//요청금액 		
						,content[10]			//오더구분			
						,content[17].trim().length()!=0?content[17]:"-"				//자동배차여부 			
						,content[11]			//메이커 이름				적용지점
						,content[8]				// 출발지 시간 									
						,content[23].equals("null")?"-":content[23]				// 차량타입 									
						,content[24]			// 도착지에 실을차량타입 									
						,content[16]			// 위치구분 									
						,content[25].equals("null")?"-":content[25]			// 위치1명   - 필요시 사용											
						,content[26].equals("null")?"-":content[26]			// 위치2명   - 필요시 사용 										
						,content[28]		// 요청층수 									
						
				);

				callData.setEndLat(content[18]);				//도착지x 좌표
				callData.setEndLng(content[19]);				//도착지y 좌표

			}catch (Exception e) {
				e.printStackTrace();
				callData = null;
			}

			// This runs even when parsing failed, so the adapter can receive null.
			mGroupCallAdapter.setData(callData);
		}
  // 유니온(강제배차,우선배차) 아닐 경우에만 배차 카운트 화면 표시, 사운드출력
		
		if(mOrderType.equals("11") || mOrderType.equals("12")){
			mContentTitleText.setText(getString(R.string.baecha_content));
			CancelBtn.setVisibility(View.GONE);
				
		}else{
			BaechaCheckSoundPlay();
			CancelBtn.setVisibility(View.VISIBLE);
			mContentTitleText.setText(String.format(getString(R.string.baecha_cancel_wait_msg), mCancelCount));

			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 1000, 1000);  // 1초뒤에 1초씩 딜레이
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMainActivity != null) mMainActivity.setCallDoubleClickCheck(false);  // 기사앱 콜더블클릭 방지 (해제)
		// The countdown and the retry timer end with the screen.
		if(mTimer != null) mTimer.cancel();
		if(mNetworkCheckTimer != null) mNetworkCheckTimer.cancel();
	}

	@Override
	public void finish() {
		// Every way out of this screen, including the early exit in onCreate, makes the main
		// screen re-search its list when it is available.
		if(mMainActivity!=null)	mMainActivity.sendProtocolOrder();  // 리스트 등록 재검색
		super.finish();
	}

	public void SendProtocol(){  				// 배차, 배차 취소 전송, 네트워크 오류시 재전송 타이머
			
		// 	프로토콜 첫번째 번호	5
		//	프로토콜 두번째 번호	배차취소 3
		//						배차 6
		
		String[] mSendData = new String[]{"5",mSendCallType,mDriverCode,mWorkingDay, mSendCallNo,mSendCallCategory};			
	
		// 보내는 프로토콜 설명 - 순서대로  "프로토콜 첫번째 번호", "프로토콜 두번째 번호"    "운전자코드", "근태일자", "콜번호", "콜카테고리"
		
		if(mInterface.isConnection()){
			mInterface.send(mSendData);  // 네트워크 send
			mMainActivity.networkErrorDialogClose();
			
			// Once a send gets through, stop any retry timer still running; a later outage starts
			// its own.
			if(mNetworkCheckTimer != null){
				mNetworkCheckTimer.cancel();
				mNetworkCheckTimer = null;
			}
			mNetworkCheckTimerCheck = false;

		}else if(mNetworkCheckTimerCheck == false){
		
			if(mNetworkCheckTimer != null){
				mNetworkCheckTimer.cancel();
				mNetworkCheckTimer = null;
			}
			
			mNetworkCheckTimer = new Timer();  
			mNetworkCheckTimer.schedule(new mNetworkCheckTimerTask(), 2000, 2000);  
		}
	}
	
	// 네트워크체크 TimerTask 
	
	class mNetworkCheckTimerTask extends TimerTask{
		
		@Override
		public void run() {
			// On the first tick the flag is still false, so SendProtocol replaces this timer with
			// a new one before the flag is set. Later ticks keep the running timer.
			MyUtil.showLogE("mNetworkCheckTimerTask");
			SendProtocol();
			
			// The network is reset once per outage: a send that gets through clears the flag.
			if(mNetworkCheckTimerCheck == false){
				mNetworkCheckTimerCheck = true;
				mInterface.resetNetwork();  // 네트워크 리셋
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyUtil.showToast(mMainActivity, getString(R.string.network_reset_msg));
				}
			});
			
		}
	}

	private void BaechaCheckSoundPlay(){  //배차카운트 사운드출력
		mMainActivity.SoundPlay(String.format(getString(R.string.ment_baecha), mStoreName));
	}

	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {  // 타이머 실행
					@Override
					public void run() {
						mContentTitleText.setText(String.format(getString(R.string.baecha_cancel_wait_msg), mCancelCount));
						// Announce every 4th tick for sound type 1, otherwise every 2nd tick. The
						// counter starts at 0, so the first tick also announces.
						int time = mMainActivity.getSoundType()==1?4:2;
						if(mTempCancelCount % time == 0) {
							BaechaCheckSoundPlay();
						}
					}
				}
				);
			mTempCancelCount++;
			mCancelCount--;

			// On timeout, stop counting, send a cancel and close whichever map screen is open.
			if (mCancelCount < 1) {  // 배차화면카운트 1미만일때 취소를 보내고 지도 화면을 종료한다. 
				mTimer.cancel();
				mSendCallType = "3";
				SendProtocol();  // 취소 프로토콜 보냄

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LocationActivity l1Activity = (LocationActivity) LocationActivity.mActivity;
						LocationNaverActivity l2Activity = (LocationNaverActivity) LocationNaverActivity.mActivity;
						LocationDaumActivity l3Activity = (LocationDaumActivity) LocationDaumActivity.mActivity;
						if(l1Activity != null) l1Activity.finish();
						if(l2Activity != null) l2Activity.finish();
						if(l3Activity != null) l3Activity.finish();
					}
				});
			}
		}
	};

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.call_content_baecha_btn){  // 배차 처리
			mSendCallType = "6";
			SendProtocol();
			// The countdown stops as soon as the driver answers. The screen itself closes only
			// after the server replies.
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}

		}else if(view.getId() == R.id.call_content_cancel_btn || view.getId() == R.id.btn_back){  // 배차대기 취소
			mSendCallType = "3";
			SendProtocol();
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  // 뒤로가기시 취소로

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				// Back does not close the screen directly. It sends a cancel and returns true, so
				// the screen stays until the "3" reply arrives.
				mSendCallType = "3";
				SendProtocol();
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceiveData(NetworkData netData) {

		
		List<String[]> receiveData = netData.getReceiveData();
	
		// The first field of the first row selects the reply kind: "1000" is a DB error, "5" is a
		// dispatch/cancel result.
		String mFirstCode = receiveData.get(0)[0];
    
		if(mFirstCode.equals("1000")){				// 	DB 오류
			final String failCommend = receiveData.get(0)[1];

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
					mPopupDialog.show();
				}
			});

		}else if(mFirstCode.equals("5")){
			String check = "";
			String mMessage ="";
			String sendingCode =receiveData.get(0)[1];  // 보내는 전문코드
 			// When the echoed code is "5", the result and message are in the second row. Otherwise
 			// the result is in the first row and a fixed cancel-failure text is shown.
 			if(sendingCode.equals("5")){   // 결과코드와 메시지가 두번째 행에 있음

				check = receiveData.get(1)[0];
				mMessage = receiveData.get(1)[1];
			}else{

				check = receiveData.get(0)[2];
				mMessage = getString(R.string.cancel_fail_msg);
				
			}
				
			// "-1" marks failure. Any other result is handled by the echoed code: "3" cancel done,
			// "4" cancel accepted, "6" dispatch done.
			if(check.equals("-1")){
				final String failMsg = mMessage;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPopupDialog.setType("ConentError");
						mPopupDialog.setTitle("Error");
						mPopupDialog.setContent(failMsg);
						mPopupDialog.show();
					}
				});
					
			}else{
				if(sendingCode.equals("3")){		       
					runOnUiThread(new Runnable() {				//취소 처리	
						@Override
						public void run() {
							MyUtil.showToast(mMainActivity, getString(R.string.baecha_cancel_ok_msg));
							mMainActivity.setCallSound(true);
							finish();
						}
					});
				}else if(sendingCode.equals("4")){		        	// 		배차취소응답처리  4
					runOnUiThread(new Runnable() {
						public void run() {
							mPopupDialog.setType("BaechaCancelOk");
							mPopupDialog.setTitle(getString(R.string.baecha_cancel_process_t));
							mPopupDialog.setContent(getString(R.string.baecha_cancel_ok_msg));
							mPopupDialog.show();		
						}
					});
					
				}else if(sendingCode.equals("6")){			    // 배차 처리
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMainActivity.BaechaBtn();
							finish();		
							}
					});
				}
			}
		}
	}

}
