/*
 * Main driver screen with four tabs, order, baecha, complete and setting, tracked in mCallBtnType
 * and shown through button selection and layout visibility. Each tab change clears the shared
 * CallModule, which owns the list adapter and sends the matching server request. The order list is
 * refreshed by ForegroundService's timer, and its results come back as broadcasts that
 * mForegroundReceiver hands to CallModule.onReceiveData. Settings are read from a local SQLite
 * database and SharedPreferences on each resume and pushed into CallModule before refreshing.
 * Driver code, working day, location and status all come from LoadingActivity's static instance,
 * and the screen finishes at once without it.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.CallAdapter;
import am2.driverapp.data.CallModule;
import am2.driverapp.network.NetworkData;
import am2.driverapp.util.Define;
import am2.driverapp.util.ForegroundService;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;
import am2.driverapp.view.MoreView;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity2 extends Activity implements Define, View.OnClickListener, View.OnTouchListener, TextToSpeech.OnInitListener {
	/**
	 * Static handle to the running screen, assigned in onCreate only after the receiver, TTS
	 * engine and media players are set up.
	 */
	public static Activity mMainActivity = null;
	
	/**
	 * Taken from LoadingActivity.mLoadingActivity; supplies driver code, working day, location,
	 * GPS status, work type, relaxation type and the touch setting, and a null value makes
	 * onCreate finish early.
	 */
	private LoadingActivity mLoadingActivity = null;
	private PopupDialog mPopupDialog = null;
	
    private SharedPreferences mPrefs;
	/**
	 * Helper over DriverDatabase.db; onResume reads the Font, CallTime, CallRadius, Map and
	 * SoundType tables through it.
	 */
	private mDatabaseHelper helper_db;
	
	/**
	 * Holds the list rows and adapter and sends every server request made from this screen; it is
	 * built with the call-arrival MediaPlayer.
	 */
	private CallModule mCallModule = null;
	private CallAdapter mAdapter = null;

	private MediaPlayer mMpPlayer = null;//콜 도착 알림 소리
	private MediaPlayer mPopupMpPlayer = null;//팝업 알림
	private Vibrator mVibrator = null;

	private TextToSpeech mTextToSpeech = null;

	private String		mDriverCode;
	private String		mWorkingDay;
	
	private Boolean		mDriverType = false;
	/**
	 * Radius sent with order requests after being multiplied by 1000, so the default 5 goes out as
	 * 5000; a CALLALL preference of true sends 0 instead.
	 */
	private Integer		mCallRadius = 5; 	//반경
	/**
	 * Refresh interval exposed through getCallReflshTime; replaced on resume by the last CallTime
	 * row.
	 */
	private Integer		mCallTime = 3; 		//갱신
	private Integer		mFontSize = 19;		//size
	private Integer		mMapType = 0; 		//map type
	/**
	 * Decoded by SoundPlay: the units digit picks popup sound (0) or speech (1), and any value
	 * above 9 adds vibration.
	 */
	private Integer		mSoundType = 0; 	//Sound type
	/**
	 * The default here is 1, but onResume overwrites it with the ADDRESSSET preference, whose own
	 * default is 0.
	 */
	private Integer		mAddressType = 1;	//Address display
	private Boolean		mDetailType = false;//Detail display
	
	/**
	 * 1-based page of the complete list; reset to 1 by each new search or tab switch and advanced
	 * by MyOnScroll.
	 */
	private Integer 	page = 1;

	/**
	 * Call chosen for the network check; NetworkCheckTimerStop clears both fields, and
	 * mNetworkCheckTimerTask sends them once its count passes 9.
	 */
	private String 		mChoiceCallNo;
	private String 		mChoiceCallCategory;
	private Integer 	mNetworkCheckCount = 0;
	
	private String		mFontColor = "#c03c40";
	/**
	 * Either "0" or "1"; it selects the relaxation button image and is the code sent by
	 * clickMoreRelaxationBtn.
	 */
	private String		mRelaxationCode = "1";
	/**
	 * Current tab; this class assigns only "order", "baecha", "complete" and "setting", and the
	 * scroll listener, back key, touch throttle and baecha timer all branch on it.
	 */
	private String		mCallBtnType = "order";
	/**
	 * False only when the launching intent's "data" extra is exactly "false"; it blocks the order
	 * and baecha tabs.
	 */
	private Boolean		BusinessHours = true;
	
	/**
	 * True until the first onResume starts refreshing; setPushPopup sets it again so the next
	 * resume opens the order tab.
	 */
	private Boolean		mRefreshTimerFirst = true;
	private Boolean		mPathPush = false;
	/**
	 * Set once by the first refresh start or order request and mirrored into
	 * CallModule.setLoadingCheck.
	 */
	private Boolean		mLoadingCheck = false;
	/**
	 * Paging latch: set after a page request at the list end and cleared when the list is scrolled
	 * off the end, so each arrival at the bottom asks for at most one page; starting true means no
	 * page is requested until the user has scrolled away from the end once.
	 */
	private Boolean		bFooter = true; 

	private Boolean		mCallDoubleClickCheck = false;
	
	/**
	 * Each flag is cleared when its tab sends its request, and every tab switch requires all three
	 * to be true, so no tab can change again until setBtnFlag restores them.
	 */
	private Boolean		mOrderBtnFlag = true;
	private Boolean		mBaechaBtnFlag = true;
	private Boolean		mCompleteBtnFlag = true;
	
	private Boolean		mRefreshPopupCheck = false;
	private Boolean		mCallAllCountCheck = false;

	/**
	 * Gates the baecha, complete and setting buttons only; it is changed from outside through
	 * setTouch.
	 */
	private Boolean		mTouchFlag = true;
	/**
	 * ACTION_DOWN events seen in the current one-second window of the order tab; a value above 1
	 * starts a lockout.
	 */
	private Integer 	mTouchCnt = 0;
	private Timer		mTouchTimer;
	
	/**
	 * Number of lockouts started since the last mTouchTask run; getTouchFlag exposes it and
	 * touchHandler skips its reset while it is nonzero.
	 */
	private Integer 	mTouchCancel = 0;
	
	private ImageButton mOrderBtn;
	private ImageButton mBaechaBtn;
	private ImageButton mCompleteBtn;
	private ImageButton mMoreBtn;

	private TextView 	mAddressText;
	private LinearLayout mListLayout;
	private LinearLayout mMoreLayout;
	private LinearLayout mDTypeLayout;
	private ListView	mListView;
	private LinearLayout mSearchLayout;
	private EditText 	mSearchTextEdit;
	private TextView 	mDateStartText;
	private TextView 	mDateEndText;

	/**
	 * Month values are zero-based, as produced by Calendar.MONTH and expected by DatePickerDialog.
	 */
	private Integer		mYearStart;
	private Integer		mMonthStart;
	private Integer		mDayStart;

	private Integer		mYearEnd;
	private Integer		mMonthEnd;
	private Integer		mDayEnd;

	private Timer 		mLocationTimer;
	private Timer 		mRefreshTimer;
	private Timer 		mNetworkCheckTimer;
	private Timer 		mBaechaListTimer;
	
	private ImageButton mTypeMe;
	private ImageButton mTypeAll;

	private ImageView 	mCallAllBtn;
	private ImageButton mMapBtn;
	
	private boolean bShowMap = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Relies on LoadingActivity having published its instance in its static field before this
        // screen starts.
        mLoadingActivity = (LoadingActivity)LoadingActivity.mLoadingActivity;
        
        // Returns before the receiver is registered, which is why onDestroy checks
        // mLoadingActivity before unregistering.
        if(mLoadingActivity == null){
        	finish();
        	return;
        }
        
        Intent intent = getIntent();
		String mReService = intent.getStringExtra("data");
		
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A missing or blank extra is treated as "true", so only an exact "false" turns business
		// hours off.
		if(mReService == null || mReService.trim().length() == 0) mReService = "true";
		
		BusinessHours = !mReService.equals("false");

		// A failure in creating the players or fetching the vibrator is only logged and leaves the
		// affected field null.
		try{
			if(mMpPlayer == null){
				mMpPlayer = MediaPlayer.create(this, R.raw.track);
			}
			if(mPopupMpPlayer == null){
				mPopupMpPlayer = MediaPlayer.create(this, R.raw.recv);
			}
			
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The three actions handled by mForegroundReceiver: connection state, received order data
		// and a CALLALL change.
		IntentFilter filters = new IntentFilter("am2.driverapp.CallOrderData");
		filters.addAction("am2.driverapp.ReceiveOrderData");
		filters.addAction("am2.driverapp.CALLALL");

		// Only this app's broadcasts reach the receiver: from Android 13 it is marked not exported
		// (apps targeting Android 14 must pass such a flag, or registration throws), before that
		// senders need the app's signature permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(mForegroundReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(mForegroundReceiver, filters, getPackageName() + ".permission.ORDER_DATA", null);
		}

		// The activity serves as both context and init listener; initialisation completes
		// asynchronously.
		mTextToSpeech = new TextToSpeech(this, this);

		mMainActivity = this;
        
		helper_db = new mDatabaseHelper(this);

		mPopupDialog = new PopupDialog(this);
		
		mListView = (ListView)findViewById(R.id.main2_list_view);
		
		// The module must exist before its adapter is fetched here and attached to the list view
		// further down.
		mCallModule = new CallModule(this, mMpPlayer);
		mAdapter = mCallModule.getAdapter();
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mAddressText = (TextView)findViewById(R.id.main2_address_txt);
		
		try{
			TextView amttxt = (TextView)findViewById(R.id.main2_amt_txt);
			
			// The amount string from LoadingActivity is parsed as an integer; a non-numeric value
			// throws, is caught and leaves the text as in the layout.
			int amt = Integer.valueOf(mLoadingActivity.getAmt());
			
			amttxt.setText(MyUtil.intToMoney(mMainActivity, amt, true));
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		mOrderBtn = (ImageButton)findViewById(R.id.main2_order_btn);
		mOrderBtn.setSelected(true);
		mBaechaBtn = (ImageButton)findViewById(R.id.main2_baecha_btn);
		mCompleteBtn = (ImageButton)findViewById(R.id.main2_complete_btn);
		mMoreBtn = (ImageButton)findViewById(R.id.main2_more_btn);
		findViewById(R.id.main2_search_btn).setOnClickListener(this);

		mTypeMe = (ImageButton)findViewById(R.id.list_me);
		mTypeAll = (ImageButton)findViewById(R.id.list_all);
		// The "me" filter starts selected, matching the "0" filter that BaechaBtn requests.
		mTypeMe.setSelected(true);
		mTypeMe.setOnClickListener(this);
		mTypeAll.setOnClickListener(this);

		mCallAllBtn = (ImageView)findViewById(R.id.main2_call_all_btn);
		// CALLALL defaults to true; a selected button means order requests go out with radius 0.
		mCallAllBtn.setSelected(mPrefs.getBoolean("CALLALL", true));
		mCallAllBtn.setOnClickListener(this);

		mMapBtn = (ImageButton)findViewById(R.id.main2_call_map_btn);
		mMapBtn.setOnClickListener(this);

		mListLayout = (LinearLayout)findViewById(R.id.main2_list_layout);
		mMoreLayout = (LinearLayout)findViewById(R.id.main2_more_layout);
		mDTypeLayout = (LinearLayout)findViewById(R.id.main2_driver_layout);
		mSearchLayout = (LinearLayout)findViewById(R.id.main2_search_layout);
		mSearchTextEdit = (EditText)findViewById(R.id.main2_search_edit);
		mDateStartText = (TextView)findViewById(R.id.main2_date_start_txt);
		mDateEndText= (TextView)findViewById(R.id.main2_date_end_txt);
		
		mOrderBtn.setOnClickListener(this);
		mBaechaBtn.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		
		mDateStartText.setOnClickListener(this);
		mDateEndText.setOnClickListener(this);
		
		// Both ends of the search range start at today.
		Calendar calendar = Calendar.getInstance(); 
		
		mYearStart = calendar.get(Calendar.YEAR); 
		mMonthStart = calendar.get(Calendar.MONTH); 
		mDayStart = calendar.get(Calendar.DATE); 
  
		mYearEnd = calendar.get(Calendar.YEAR); 
		mMonthEnd = calendar.get(Calendar.MONTH); 
		mDayEnd = calendar.get(Calendar.DATE); 
		    
        // The deprecated Date constructor takes years since 1900, hence the subtraction; the time
        // part is midnight local time.
        mDateStartText.setText(MyUtil.getShortDateString(new Date(mYearStart - 1900, mMonthStart, mDayStart)));
        mDateEndText.setText(MyUtil.getShortDateString(new Date(mYearEnd - 1900, mMonthEnd, mDayEnd)));
        
        // The touch throttle listens on both the list and its empty placeholder, so it applies
        // whether or not rows exist.
        findViewById(R.id.no_data_layout).setOnTouchListener(this);
        mListView.setOnTouchListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new MyOnScroll());
		
        mDriverCode = mLoadingActivity.getDriverCode();
		mWorkingDay = mLoadingActivity.getWorkingDay();

		// Outside business hours a popup is shown and the setting tab layout is shown directly; no
		// list request is sent, and the order and baecha tabs stay blocked.
		if(BusinessHours == false){
	    	mPopupDialog.setType("WorkTimeEnd");
			mPopupDialog.setTitle(getString(R.string.information_t));
			mPopupDialog.setContent(getString(R.string.no_work_time_msg));
	    	mPopupDialog.show();
	    	
	    	mListLayout.setVisibility(View.GONE);
			mMoreLayout.setVisibility(View.VISIBLE);
			mDTypeLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			findViewById(R.id.loading_progress).setVisibility(View.GONE);
			findViewById(R.id.main2_refresh_img).setBackgroundResource(R.drawable.refresh_off);

			mCallBtnType = "setting";
			mCallModule.setBeforeDataCnt(0);
			mCallModule.setSettingBtnCheck(true);

			mOrderBtn.setSelected(false);
			mBaechaBtn.setSelected(false);
			mCompleteBtn.setSelected(false);
			mMoreBtn.setSelected(true);
		}

		// A relaxation type matching the relaxation_t string sets code "0", which shows the off
		// image.
		if(mLoadingActivity.getRelaxationType().equals(getString(R.string.relaxation_t))) 
		{
			setRelaxationCode("0");
		}
		
		String mAddress = mLoadingActivity.getLocationAddress();
		
		// An empty address leaves the text as it was; mLocationTimerTask applies the same check
		// every 3 seconds.
		if(!mAddress.equals("")){
			mAddressText.setText(String.format(getString(R.string.address_view), mAddress));
		}
		
		// Runs at once and then every 3000 ms on the timer's thread; the task posts its view
		// update to the UI thread.
		mLocationTimer = new Timer();
		mLocationTimer.schedule(mLocationTimerTask, 0, 3000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Each loop keeps the last row's value, and an empty table leaves the current value; a
		// non-numeric column makes Integer.valueOf throw.
		ContentValues cv[] = helper_db.selectRow("CallRadius", null, null, null, null, null, null, null);
		
		for(ContentValues c : cv){
			mCallRadius = Integer.valueOf(c.getAsString("radius"));
		}
		
		cv = helper_db.selectRow("Font", null, null, null, null, null, null, null);
		
		for(ContentValues c : cv){
			mFontSize = Integer.valueOf(c.getAsString("size"));
			mFontColor = c.getAsString("color");
		}
		
		cv = helper_db.selectRow("CallTime", null, null, null, null, null, null, null);
		
		for(ContentValues c : cv){
			mCallTime = Integer.valueOf(c.getAsString("time"));
		}
		
		cv = helper_db.selectRow("Map", null, null, null, null, null, null, null);
		
		for(ContentValues c : cv){
			mMapType = Integer.valueOf(c.getAsString("type"));
		}
		
		cv = helper_db.selectRow("SoundType", null, null, null, null, null, null, null);
		
		for(ContentValues c : cv){
			mSoundType = Integer.valueOf(c.getAsString("type"));
		}
		
		// Address and detail display settings live in preferences rather than the database.
		mAddressType = mPrefs.getInt("ADDRESSSET", 0);
		mDetailType = mPrefs.getBoolean("DETAILSET", false);

		String dongleNo = mPrefs.getString("BUSINESSNO", "");
		String cardAuthNo = mPrefs.getString("CARDID", "");
		String cardAuthTranNo = mPrefs.getString("TRANNO", "");
		String cardValidDate = mPrefs.getString("AUTHDATE", "");

		// Settings reach CallModule before any refresh starts below, so the next rows use them.
		setFontSize();
		setFontColor();
		setAddress();
		setDetail();
		
		// On the first resume the order tab is opened after a push or refreshing simply starts; on
		// later resumes refreshing restarts only when getCallOrderCheck is false.
		if(BusinessHours){
			if(mRefreshTimerFirst){
				mRefreshTimerFirst = false;
				
				// OrderBtn acts only when the current tab is not already order and all three
				// button flags are set.
				if(mPathPush){
					OrderBtn();
					mPathPush = false;
				}
				else{
					RefreshTimerStart();
				}
			}else{
				if(!mCallModule.getCallOrderCheck()){
					RefreshTimerStart();
				}
			}
			
			// Coming back to the baecha tab reloads its list through BaechaBtn, which does nothing
			// unless all three button flags are true.
			if(mCallBtnType.equals("baecha")){
				BaechaBtn();
			}
		}
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
        // Request 1000 is the map screen; clearing bShowMap lets the map button open a map again,
        // whatever the result code.
        case 1000://지도 화면 닫힘
        	bShowMap = false;
    		break;
        }
    }
	
	public String getCallBtnType(){
		return mCallBtnType;
	}
	
	public Boolean getCallDoubleClickCheck(){
		return mCallDoubleClickCheck;
	}
	
	public Boolean getRefreshPopupCheck(){
		return mRefreshPopupCheck;
	}
	
	public Integer getMapType(){
		return mMapType;
	}
	
	public Integer getSoundType(){
		return mSoundType;
	}

	public Integer getCallReflshTime(){
		return mCallTime;
	}
	
	public String getDriverCode(){
		return mDriverCode;
	}
	
	/**
	 * The card getters read preferences on every call, with "" as the default for strings, 10 for
	 * CARDAMT and 1 for DONGLESET.
	 */
	public String getBusinessNo(){
		return mPrefs.getString("BUSINESSNO", "");
	}
	
	public String getCardID(){
		return mPrefs.getString("CARDID", "");
	}
	
	public  String getTranNo(){
		return mPrefs.getString("TRANNO", "");
	}
	
	public  String getTranType(){
		return mPrefs.getString("TRANTYPE", "");
	}

	public  int getAmt(){
		return mPrefs.getInt("CARDAMT", 10);
	}
	
	public  String getAuthDate(){
		return mPrefs.getString("AUTHDATE", "");
	}
	
	public  String getRecDate(){
		return mPrefs.getString("RECDATE", "");
	}
	
	public  String getRecNo(){
		return mPrefs.getString("RECNO", "");
	}
	
	public  String getDriveNo(){
		return mPrefs.getString("DRIVENO", "");
	}
	
	public  int getDongleType(){
		return mPrefs.getInt("DONGLESET", 1);
	}

	/**
	 * Only "1" enables the driver-type layout; it is shown at once only while the baecha tab has
	 * the "me" filter selected, otherwise BaechaBtn applies it later.
	 */
	public void setDListType(String mDType){
		mDriverType = mDType.equals("1");
		
		if(mCallBtnType.equals("baecha") && mTypeMe.isSelected()){
			mDTypeLayout.setVisibility(mDriverType ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setRefreshPopupCheck(Boolean mCheck){
		mRefreshPopupCheck = mCheck;
	}
	
	/**
	 * Makes the next onResume behave as the first one and open the order tab.
	 */
	public void setPushPopup(){
		mRefreshTimerFirst = true;
		mPathPush = true;
	}
	
	public void setFontSize(){
		mCallModule.setFontSize(mFontSize);
	}
	
	public void setFontColor(){
		mCallModule.setFontColor(mFontColor);
	}
	
	public void setAddress(){ 
		mCallModule.setAddress(mAddressType); 
	}
	
	public void setDetail(){ 
		mCallModule.setDetail(mDetailType); 
	}
	
	public void setPenaltyFailPopup(){
		mCallModule.setPenaltyFailPopup(false);
	}
	
	public void setCallSound(Boolean mCheck){
		mCallModule.setCallSoundCheck(mCheck);
	}
	
	/**
	 * Re-enables tab switching after a tab request has cleared its flag.
	 */
	public void setBtnFlag(){
		mOrderBtnFlag = true;
		mBaechaBtnFlag = true;
		mCompleteBtnFlag = true;
	}
	
	public void setCallDoubleClickCheck(Boolean mCheck){
		mCallDoubleClickCheck = mCheck;
	}
	
	public void setChoiceCallData(String CallNo, String CallCategory){
		mChoiceCallNo = CallNo;
		mChoiceCallCategory = CallCategory;
	}
	
	/**
	 * The parameter shadows the field, so this. is required for the assignment to take effect.
	 */
	public void setTouch(Boolean mTouchFlag){
		this.mTouchFlag = mTouchFlag;
	}
	
	/**
	 * Each value is committed in its own synchronous edit, so all eight keys are written before
	 * the method returns.
	 */
	public void setCardData(String BusinessNo, String CardID, String TranNO, String TranType, String AuthDate, String RecDate, String RecNO, String DriveNo)
	{
		mPrefs.edit().putString("BUSINESSNO", BusinessNo).commit();
		mPrefs.edit().putString("CARDID", CardID).commit();
		mPrefs.edit().putString("TRANNO", TranNO).commit();
		mPrefs.edit().putString("TRANTYPE", TranType).commit();
		mPrefs.edit().putString("AUTHDATE", AuthDate).commit();
		mPrefs.edit().putString("RECDATE", RecDate).commit();
		mPrefs.edit().putString("RECNO", RecNO).commit();
		mPrefs.edit().putString("DRIVENO", DriveNo).commit();
	}
	
	public void setAmt(int Amt)
	{
		mPrefs.edit().putInt("CARDAMT", Amt).commit();
	}

	/**
	 * Examples: 0 plays the popup sound, 1 speaks, 10 plays the popup sound and vibrates, 11
	 * speaks and vibrates; a units digit from 2 to 9 gives vibration only when the value is above
	 * 9.
	 */
	public void SoundPlay(String mSoundText){
		if(mSoundType%10 == 0)//팝업알림
			PopupSoundPlay();
		
		if(mSoundType%10 == 1)//음성알림
			TTSSoundPlay(mSoundText);
		
		if(mSoundType > 9)//진동추가
			vibrate();
	}
	
	public void PopupSoundPlay(){//팝업알림
		mPopupMpPlayer.setVolume(1.0f, 1.0f);
		mPopupMpPlayer.start();
	}
	
	/**
	 * Empty text is skipped; QUEUE_FLUSH drops any speech still queued.
	 */
	public void TTSSoundPlay(String mSoundText){//음성알림
		
		if(mSoundText.length() > 0){
			
	    	// From Lollipop the overload taking a Bundle and utterance id is used; earlier
	    	// releases use the HashMap form.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				
	    		mTextToSpeech.speak(mSoundText, TextToSpeech.QUEUE_FLUSH, null, null);
	    		
	    	}else{
				
	    		mTextToSpeech.speak(mSoundText, TextToSpeech.QUEUE_FLUSH, null);
	    		
	    	}
		}
	}
	
	/**
	 * Vibrates for 1000 ms.
	 */
	public synchronized void vibrate(){
		mVibrator.vibrate(1000);
	}
	
	/**
	 * The loading flag is set once and also passed to CallModule.
	 */
	public void RefreshTimerStart(){
		if(!mLoadingCheck){
			mLoadingCheck = true;
			mCallModule.setLoadingCheck(true);
		}
		
		// Stopping first keeps the service from running two refresh timers; if ForegroundService
		// has no live instance, no order refresh runs.
		RefreshTimerStop();
		
		// 주문 목록 갱신은 ForegroundService 타이머가 담당
		if(ForegroundService.mThis != null)
			ForegroundService.mThis.startTimer(mDriverCode, mWorkingDay);
		
		mRefreshTimer = new Timer();
	}
	
	public void RefreshTimerStop(){
		if(ForegroundService.mThis != null)
			ForegroundService.mThis.stopTimer();
		
		if(mRefreshTimer != null){
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}
	
	/**
	 * The stop call clears mChoiceCallNo and mChoiceCallCategory, so setChoiceCallData must be
	 * called after this start for the timeout request to carry the call.
	 */
	public void NetworkCheckTimerStart(){
		NetworkCheckTimerStop();
		
		mNetworkCheckTimer = new Timer();
		// The first tick runs at once and one follows every 1000 ms; the count passes 9 on the
		// tenth tick, about 9 seconds in, and the "3" request then repeats each second until
		// stopped.
		mNetworkCheckTimer.schedule(new mNetworkCheckTimerTask(), 0, 1000);
	}
	
	public void NetworkCheckTimerStop(){
		mChoiceCallNo = "";
		mChoiceCallCategory = "";
		mNetworkCheckCount = 0;
		if(mNetworkCheckTimer != null){
			mNetworkCheckTimer.cancel();
			mNetworkCheckTimer = null;
		}
	}
	
	/**
	 * The first redraw comes 10 seconds after the start and then every 10 seconds; any earlier
	 * timer is cancelled first.
	 */
	public void BaechaListTimerStart(){
		BaechaListTimerStop();
		mBaechaListTimer = new Timer();
		mBaechaListTimer.schedule(new mBaechaListTimerTask(), 10 * 1000, 10 * 1000);//10sec
	}
	
	public void BaechaListTimerStop(){
		if(mBaechaListTimer != null){
			mBaechaListTimer.cancel();
			mBaechaListTimer = null;
		}
	}
	
	public void networkErrorDialogClose(){
		mCallModule.networkErrorDialogClose();
	}
	
	/**
	 * The baecha redraw timer stops even when the switch is refused; the order tab opens only when
	 * all flags are set and it is not already current.
	 */
	public void OrderBtn(){
		BaechaListTimerStop();
		
		// Order: clear the rows, mark order mode, lock this tab, start the service refresh, then
		// add, redraw and request driver info.
		if(mOrderBtnFlag && mBaechaBtnFlag && mCompleteBtnFlag && !mCallBtnType.equals("order")){
			if(BusinessHours){//영업중
				mCallBtnType = "order";
				mCallModule.setSettingBtnCheck(false);
				setCallSound(true);
				mOrderBtn.setSelected(true);
				mBaechaBtn.setSelected(false);
				mCompleteBtn.setSelected(false);
				mMoreBtn.setSelected(false);
				
				mCallAllBtn.setVisibility(View.VISIBLE);
				mMapBtn.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				mMoreLayout.setVisibility(View.GONE);
				mDTypeLayout.setVisibility(View.GONE);
				mSearchLayout.setVisibility(View.GONE);
				
				// Clearing before setCallOrderCheck(true) keeps rows from the previous tab out of
				// the order list.
				mCallModule.clear();
				mCallModule.setCallOrderCheck(true);
				mOrderBtnFlag = false;
				RefreshTimerStart();
				mCallModule.add();
				mCallModule.notifyDataSetChanged();
				mCallModule.SendProtocol_Info(mDriverCode);
				
			}else{
					
				MyUtil.showToast(this, getString(R.string.no_work_time_msg2));
			}
		}
	}
	
	/**
	 * The current tab is not checked, so selecting baecha again reloads its list; the filter is
	 * reset to "me".
	 */
	public void BaechaBtn(){
		if(mOrderBtnFlag && mBaechaBtnFlag && mCompleteBtnFlag){
			if(BusinessHours){//영업중
				findViewById(R.id.loading_progress).setVisibility(View.GONE);
				
				mCallBtnType = "baecha";
				mCallModule.setBeforeDataCnt(0);
				mCallModule.setSettingBtnCheck(false);
				mOrderBtn.setSelected(false);
				mBaechaBtn.setSelected(true);
				mCompleteBtn.setSelected(false);
				mMoreBtn.setSelected(false);
				
				mCallAllBtn.setVisibility(View.GONE);
				mMapBtn.setVisibility(View.VISIBLE);
				mListLayout.setVisibility(View.VISIBLE);
				mMoreLayout.setVisibility(View.GONE);
				mDTypeLayout.setVisibility(mDriverType ? View.VISIBLE : View.GONE);

				mTypeMe.setSelected(true);
				mTypeAll.setSelected(false);

				mSearchLayout.setVisibility(View.GONE);

				mCallModule.clear();
				mCallModule.setCallOrderCheck(false);
				mBaechaBtnFlag = false;
				// Filter "0" is sent for the "me" button and "100" for the all button.
				mCallModule.sendProtocol_BaechaList("baecha", mDriverCode, "0");
				mCallModule.SendProtocol_Info(mDriverCode);

				if(!mLoadingCheck){
					mCallModule.setLoadingCheck(true);
				}

			}else{
				
				MyUtil.showToast(this, getString(R.string.no_work_time_msg2));
			}
		}
	}
	
	/**
	 * Unlike order and baecha, this tab opens outside business hours as well.
	 */
	public void CompleteBtn(){
		BaechaListTimerStop();
		
		if(mOrderBtnFlag && mBaechaBtnFlag && mCompleteBtnFlag){
			findViewById(R.id.loading_progress).setVisibility(View.GONE);
			
			mCallBtnType = "complete";
			mCallModule.setBeforeDataCnt(0);
			mCallModule.setSettingBtnCheck(false);
			mOrderBtn.setSelected(false);
			mBaechaBtn.setSelected(false);
			mCompleteBtn.setSelected(true);
			mMoreBtn.setSelected(false);
			
			mCallAllBtn.setVisibility(View.GONE);
			mMapBtn.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);
			mMoreLayout.setVisibility(View.GONE);
			mDTypeLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			mCompleteBtnFlag = false;
			
			mCallModule.clear();
			mCallModule.setCallOrderCheck(false);

			// A new complete list always starts at page 1, using the shown dates and search text.
			page = 1;
			mCallModule.sendProtocol_CompleteList("complete", mDriverCode, page, mDateStartText.getText().toString(), mDateEndText.getText().toString(), mSearchTextEdit.getText().toString());

			if(!mLoadingCheck){
				mCallModule.setLoadingCheck(true);
			}
		}
	}
	
	public void WorkEnd(){
		mCallModule.SendProtocol_WorkEnd(mDriverCode, mWorkingDay);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mLocationTimer != null){
			mLocationTimer.cancel();
		}
		
		// onCreate registers it only after LoadingActivity's instance was found.
		if(mLoadingActivity != null){
			unregisterReceiver(mForegroundReceiver);
		}

		RefreshTimerStop();
		setRefreshPopupCheck(false);

		BaechaListTimerStop();
		NetworkCheckTimerStop();

		// TTS is shut down here, where every way out of the screen ends, finished or not.
		if(mTextToSpeech != null){
			mTextToSpeech.shutdown();
		}
	}
	
	/**
	 * Shows the GPS popup on the UI thread and sends nothing while LoadingActivity reports that
	 * the GPS check has not ended.
	 */
	public void sendProtocolOrder(){
		
		if(!(mLoadingActivity.gpsCheckEnd())){//GPS 체크
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					mPopupDialog.setType("GPSCheckFailEnd");
					mPopupDialog.setTitle(getString(R.string.gps_check_t));
					mPopupDialog.setContent(getString(R.string.gps_check_msg2));
					mPopupDialog.show();
				}
			});
	
			return;
		}
		
		// The coordinates go out both as received and converted by MyUtil.WGS2TM.
		double mLatitude = mLoadingActivity.getLocationCodeX();
		double mLongitude = mLoadingActivity.getLocationCodeY();
		long[] kTM = MyUtil.WGS2TM(mLatitude, mLongitude);
		
		// This block runs only while mLoadingCheck is false, and both this method and
		// RefreshTimerStart set it, so it runs at most once; only there do coordinates of exactly
		// 0,0 force CALLALL on so the whole area is requested.
		if(!mLoadingCheck){
			mLoadingCheck = true;
			mCallModule.setLoadingCheck(true);
			if(mLatitude == 0.00 && mLongitude == 0.00){
				if(!mCallAllCountCheck){
					mPrefs.edit().putBoolean("CALLALL", true).apply();
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mCallAllBtn.setSelected(true);
						}
					});
				}
			}
			mCallAllCountCheck = true;
		}
		
		// With CALLALL on the radius is 0; otherwise mCallRadius 3 goes out as 3000.
		int radius = mPrefs.getBoolean("CALLALL", true) ? 0 : mCallRadius;
		mCallModule.sendProtocol_OrderList("order", mDriverCode, radius * 1000, kTM[0], kTM[1], mLatitude, mLongitude, mWorkingDay);
	}
	
	/**
	 * Reloads the "me" baecha list without changing the filter buttons.
	 */
	public void SendProtocol_BaechaProc(){
		mCallModule.clear();
		mCallModule.sendProtocol_BaechaList("baecha", mDriverCode, "0");
	}
	
	public void SendProtocol_BaechaProc(String mActionCode, String mCallNo, String mCallCategory){
		mCallModule.SendProtocol_BaechaProc(mActionCode, mCallNo, mCallCategory, mDriverCode, mWorkingDay);
	}
	
	public void SendProtocol_Penalty(String mCat){
		mCallModule.SendProtocol_Penalty(mDriverCode, mCat);
	}
	
	public void SendProtocol_PushReadAll(String mCat){
		mCallModule.SendProtocol_PushReadAll(mDriverCode, mCat);
	}
	
	/**
	 * Only "0" and "1" change the image, and mMoreLayout must be a MoreView in the layout for the
	 * cast to succeed.
	 */
	public void setRelaxationCode(String mCode){
		mRelaxationCode = mCode;
		
		if("0".equals(mRelaxationCode)){
			((MoreView)mMoreLayout).setRelaxationBtn(R.drawable.more_relaxation_off_btn);
		}else if("1".equals(mRelaxationCode)){
			((MoreView)mMoreLayout).setRelaxationBtn(R.drawable.more_relaxation_on_btn);
		}
	}
	
	/**
	 * Flips between "0" and "1"; any other stored value is left as it is.
	 */
	public void updateRelaxationCode(){
		if("0".equals(mRelaxationCode)){
			setRelaxationCode("1");
		}else if("1".equals(mRelaxationCode)){
			setRelaxationCode("0");
		}
	}

	/**
	 * Active only on the order tab when LoadingActivity's touch setting is "1"; false is returned
	 * so the list still handles each touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(mCallBtnType == "order"){
			if(mLoadingActivity.getTouch().equals("1")){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Each press schedules a reset of the count one second later, so a second
					// press inside that second triggers the lockout.
					mTouchCnt++;
					Handler handle = new Handler();
					handle.postDelayed(new touchHandler(), 1000);
					
					// 1초 안에 반복 터치하면 10초간 터치 중지
					if(mTouchCnt>1){
						// Each repeat cancels any pending lockout timer and starts a new 10-second
						// one, so repeated touches extend the lockout.
						MyUtil.showToastLast(this, "반복 터치로 인해 "+"10초"+"간 터치가 중지됩니다.");
						++mTouchCancel;
						if(mTouchTimer != null){
							mTouchTimer.cancel();
							mTouchTimer = null;
						}
						mTouchTimer = new Timer();
						mTouchTimer.schedule(new mTouchTask(), 10 * 1000);
					}
						
				}
			}
		}
		
		
		return false;
	}
	
	/**
	 * Nonzero while a lockout is running.
	 */
	public int getTouchFlag(){
		return mTouchCancel;
	}
	
	/**
	 * Runs on the main thread one second after each press.
	 */
	class touchHandler implements Runnable{
		
		@Override
		public void run() {
			// During a lockout the count is left for mTouchTask to reset.
			if(mTouchCancel < 1)
				mTouchCnt = 0;
		}
	}
	
	public void ReflashStartAnimation(){}
	

	/**
	 * Runs on the timer's thread, so the view update is posted to the UI thread.
	 */
	private TimerTask		mLocationTimerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String mAddress = mLoadingActivity.getLocationAddress();
					
					if(!mAddress.equals("")){
						mAddressText.setText(String.format(getString(R.string.address_view), mAddress));
					}
				}
				
			});
		}
	};

	
	/**
	 * The order button is not gated by mTouchFlag; every other tab button is.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.main2_order_btn){
			OrderBtn();
		}
		else if(v.getId() == R.id.main2_baecha_btn ){
				// With mTouchFlag false the baecha and complete buttons are ignored.
				if(mTouchFlag == true)
					BaechaBtn();
		}
		else if(v.getId() == R.id.main2_complete_btn ){
			if(mTouchFlag == true)
				CompleteBtn();
		}
		else if(v.getId() == R.id.main2_more_btn){
			
			// The setting tab sends only a driver info request and hides the list, the map and
			// call-all buttons and the empty placeholder.
			if(mTouchFlag != true)
				return;
			
			BaechaListTimerStop();
			
			findViewById(R.id.loading_progress).setVisibility(View.GONE);
			
			mCallModule.setCallType("setting");
			mCallModule.setCallOrderCheck(false);
			mCallModule.SendProtocol_Info(mDriverCode);
			
			mCallBtnType = "setting";
			mCallModule.setBeforeDataCnt(0);
			mCallModule.setSettingBtnCheck(true);

			mOrderBtn.setSelected(false);
			mBaechaBtn.setSelected(false);
			mCompleteBtn.setSelected(false);
			mMoreBtn.setSelected(true);
			
			findViewById(R.id.no_data_layout).setVisibility(View.GONE);

			mCallAllBtn.setVisibility(View.GONE);
			mMapBtn.setVisibility(View.GONE);
			mListLayout.setVisibility(View.GONE);
			mMoreLayout.setVisibility(View.VISIBLE);
			mDTypeLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
		}else if(v.getId() == R.id.list_me){
			mTypeMe.setSelected(true);
			mTypeAll.setSelected(false);

			// Switching filters drops the current rows before the new list is requested.
			mCallModule.clear();
			mCallModule.sendProtocol_BaechaList("baecha", mDriverCode, "0");
		}else if(v.getId() == R.id.list_all){
			mTypeMe.setSelected(false);
			mTypeAll.setSelected(true);

			mCallModule.clear();
			mCallModule.sendProtocol_BaechaList("baecha", mDriverCode, "100");
		}else if(v.getId() == R.id.main2_search_btn){
			// A search drops the current rows, restarts at page 1 and hides the keyboard.
			mCallModule.clear();
			
			page = 1;
			mCallModule.sendProtocol_CompleteList("complete", mDriverCode, page, mDateStartText.getText().toString(), mDateEndText.getText().toString(), mSearchTextEdit.getText().toString());
			MyUtil.hideSoftKeybord((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE), mSearchTextEdit);
		}else if(v.getId() == R.id.main2_date_start_txt){
			// Each picker opens on the stored date, and its listener checks the range.
			new DatePickerDialog(this, mDateListenerStart, mYearStart,mMonthStart, mDayStart).show(); 
		}else if(v.getId() == R.id.main2_date_end_txt){
			new DatePickerDialog(this, mDateListenerEnd, mYearEnd,mMonthEnd, mDayEnd).show(); 
		}else if(v.getId() == R.id.main2_call_all_btn){
			// Flips the CALLALL preference asynchronously; the next order request picks it up.
			if(mCallAllBtn.isSelected()){
				mPrefs.edit().putBoolean("CALLALL", false).apply();
				mCallAllBtn.setSelected(false);
			}else{
				mPrefs.edit().putBoolean("CALLALL", true).apply();
				mCallAllBtn.setSelected(true);
			}
		}else if(v.getId() == R.id.main2_call_map_btn){
			
			// bShowMap stops a second map screen from opening until onActivityResult receives
			// request 1000.
			if(!bShowMap) {
				
				bShowMap = true;
				
				
				// Map type 1 or 2 picks its own activity, and any other value, including 0, opens
				// MapActivity.
				switch(getMapType()) {
					
				default:{ //google
					
					Intent mapIntent = new Intent(this, MapActivity.class);
					startActivityForResult(mapIntent, 1000);
					break;
				}
				case 1:{ //naver
				
					Intent mapIntent = new Intent(this, MapNaverActivity.class);
					startActivityForResult(mapIntent, 1000);
					break;
				}
				case 2:{ //daum
				
					Intent mapIntent = new Intent(this, MapDaumActivity.class);
					startActivityForResult(mapIntent, 1000);
					break;
				}}
			}
		}
	}
	
	/**
	 * Only pages the complete tab; the other tabs ignore scrolling.
	 */
	private class MyOnScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 완료 목록 끝에 닿으면 다음 페이지 요청
			if(mCallBtnType.equals("complete")){
				// The end is reached when the last visible row is the last item; with an empty
				// list both sides are 0, which also counts as the end.
				if((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// The latch keeps repeated scroll callbacks at the bottom from sending the
					// same page more than once.
					if(!bFooter){
						bFooter = true; 
						
						// A last load of 9 or fewer rows is taken as the final page, so no further
						// page is requested.
						if(mCallModule.getCompleteDataCnt() > 9){
							page ++;
							
							mCallModule.sendProtocol_CompleteList("complete", mDriverCode, page, mDateStartText.getText().toString(), mDateEndText.getText().toString(), mSearchTextEdit.getText().toString());
						}
					}
				}else{
					bFooter = false;
				}
			} 
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}
	
	/**
	 * A start date on or before the stored end date is accepted; otherwise a toast is shown and
	 * the old date kept.
	 */
	private DatePickerDialog.OnDateSetListener mDateListenerStart =
          new DatePickerDialog.OnDateSetListener() {
              public void onDateSet(DatePicker view, int year,
                      int monthOfYear, int dayOfMonth) {
            	  
            	  // Both dates are built at local midnight, so equals matches a same-day range.
            	  Date mStartDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            	  Date mEndDate = new Date(mYearEnd - 1900, mMonthEnd, mDayEnd);
            	  
            	  if(mStartDate.before(mEndDate) || mStartDate.equals(mEndDate)){
            		  
            		  mYearStart = year;
                      mMonthStart = monthOfYear;
                      mDayStart = dayOfMonth;
                      mDateStartText.setText(MyUtil.getShortDateString(mStartDate));
            	  }else{
            		  MyUtil.showToast(getApplicationContext(), getString(R.string.error_date_choice_msg));  
            	  }
              }
    };

    /**
     * Mirrors the start listener: an end date before the stored start date is rejected.
     */
    private DatePickerDialog.OnDateSetListener mDateListenerEnd =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                	
	              	Date mStartDate = new Date(mYearStart - 1900, mMonthStart, mDayStart);
  	            	Date mEndDate = new Date(year - 1900, monthOfYear, dayOfMonth);
  	            	  
	              	if(mStartDate.before(mEndDate) || mStartDate.equals(mEndDate)){
	              		mYearEnd = year;
                        mMonthEnd = monthOfYear;
                        mDayEnd = dayOfMonth;
                        mDateEndText.setText(MyUtil.getShortDateString(mEndDate));
	              	}else{
	              		MyUtil.showToast(getApplicationContext(), getString(R.string.error_date_choice_msg));  
	              	}
                }
        };
        
	/**
	 * Back is consumed and shows the close popup instead; on the order tab the service refresh
	 * stops first and the popup type is "AppCloseOrder".
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){		                           
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				
				if(mCallBtnType.equals("order")){
					RefreshTimerStop();
					
					mPopupDialog.setType("AppCloseOrder");
				}
				else{
					mPopupDialog.setType("AppClose");
				}
				
				mPopupDialog.setTitle(getString(R.string.app_close_popup_t));
				mPopupDialog.setContent(getString(R.string.app_close_popup_msg));
				mPopupDialog.show();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Work type "2" or a relaxation type equal to close_day_t shows a toast instead of the close
	 * popup.
	 */
	public void clickMoreCloseBtn(){
		
		if(mLoadingActivity.getWorkType().equals("2") || mLoadingActivity.getRelaxationType().equals(getString(R.string.close_day_t)) ){

			MyUtil.showToast(this, getString(R.string.no_work_time_msg2));
		}else{
			mPopupDialog.setType("WorkClose");
			mPopupDialog.setTitle(getString(R.string.app_close_popup_t));
			mPopupDialog.setContent(getString(R.string.work_end_msg));
			mPopupDialog.show();
		}
	}
	
	/**
	 * Same guard as the close button; the stored relaxation code is sent unchanged.
	 */
	public void clickMoreRelaxationBtn(){
		if(mLoadingActivity.getWorkType().equals("2") || mLoadingActivity.getRelaxationType().equals(getString(R.string.close_day_t)) ){

			MyUtil.showToast(this, getString(R.string.no_work_time_msg2));
		}else{
			mCallModule.SendProtocol_Relaxation(mDriverCode, mRelaxationCode);
		}
	}
	
	@Override
	public void onInit(int status) {}
		
	/**
	 * Registered dynamically, so onReceive runs on the main thread and can change views directly.
	 */
	private BroadcastReceiver mForegroundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// When connected the frame animation is stopped and restarted so it plays from its
			// first frame; otherwise the refresh icon is turned off.
			if("am2.driverapp.CallOrderData".equals(action)){
	    		if(intent.getBooleanExtra("isConnection", false)){
		    		ImageView mImg = (ImageView)findViewById(R.id.main2_refresh_img);
		    		mImg.setBackgroundResource(R.drawable.refresh_animation);
		    		AnimationDrawable mAnim = (AnimationDrawable) mImg.getBackground();
		    		mAnim.stop();
		    		mAnim.start();
	    		}else{
	    			findViewById(R.id.main2_refresh_img).setBackgroundResource(R.drawable.refresh_off);
	    		}
	    	}else if("am2.driverapp.ReceiveOrderData".equals(action)){
	    		// The serialized list is wrapped in a NetworkData with null as its first argument
	    		// before CallModule parses it.
	    		mCallModule.onReceiveData(new NetworkData(null, (ArrayList)intent.getSerializableExtra("receiveData")));
			}else if("am2.driverapp.CALLALL".equals(action)){
				// Keeps the button in step with a CALLALL change made elsewhere, with false as the
				// default here.
				mCallAllBtn.setSelected(mPrefs.getBoolean("CALLALL", false));
			}
	    }
	};	
	
	/**
	 * Runs sendProtocolOrder on the timer's thread, which is why that method posts its UI work.
	 */
	private class mRefreshTimerTask extends TimerTask {
		@Override
		public void run() {
				sendProtocolOrder();
		}
	}
	
	/**
	 * Counts one tick per second since NetworkCheckTimerStart.
	 */
	private class mNetworkCheckTimerTask extends TimerTask {
		@Override
		public void run() {
				
			mNetworkCheckCount++;
			MyUtil.showLogE("mNetworkCheckCount==>>" + mNetworkCheckCount);
			
			// From the tenth tick on, action "3" is sent for the chosen call on every tick until
			// the timer is stopped.
			if(mNetworkCheckCount > 9){
				mCallModule.SendProtocol_BaechaProc("3", mChoiceCallNo, mChoiceCallCategory, mDriverCode, mWorkingDay);
			}
		}
	}
	
	/**
	 * Redraws only while the baecha tab is current, on the UI thread.
	 */
	private class mBaechaListTimerTask extends TimerTask {
		@Override
		public void run() {
				
			if(mCallBtnType.equals("baecha")){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mCallModule.notifyDataSetChanged();
					}
					
				});
				
			}
		}
	}
	
	/**
	 * Version 3 of the database; both creation and upgrade call DBCreateTable after the superclass
	 * handler.
	 */
	private class mDatabaseHelper extends DatabaseHelper{
		private static final int version = 3;
		
		/**
		 * The null argument passes no cursor factory.
		 */
		mDatabaseHelper(Context context) {
			super(context, "DriverDatabase.db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			super.onCreate(db);
			DBCreateTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			super.onUpgrade(db, oldVersion, newVersion);
			DBCreateTable(db);
		}
		
		/**
		 * Pairs each column name from Define with the type at the same index, so each type array
		 * must be at least as long as its name array.
		 */
		private void DBCreateTable(SQLiteDatabase db){
			String COL_TITLE[][];
			String COL_TITLE2[][];
			String COL_TITLE3[][];
			String COL_TITLE4[][];
			String COL_TITLE5[][];
			
			List<String[]> td1 = new ArrayList<String[]>();
			// Each table's rows take the form {name, type}, which is the array shape createTable
			// receives.
			for(int i = 0; i < FontColumn.length; i++){
				td1.add(new String[]{FontColumn[i], FontColumnType[i]});
			}
			COL_TITLE = td1.toArray(new String[0][]);
			
			List<String[]> td2 = new ArrayList<String[]>();
			for(int i = 0; i < CallTimeColumn.length; i++){
				td2.add(new String[]{CallTimeColumn[i], CallTimeColumnType[i]});
			}
			COL_TITLE2 = td2.toArray(new String[0][]);
			
			List<String[]> td3 = new ArrayList<String[]>();
			for(int i = 0; i < CallRadiusColumn.length; i++){
				td3.add(new String[]{CallRadiusColumn[i], CallRadiusColumnType[i]});
			}
			COL_TITLE3 = td3.toArray(new String[0][]);
			
			List<String[]> td4 = new ArrayList<String[]>();
			for(int i = 0; i < MapTypeColumn.length; i++){
				td4.add(new String[]{MapTypeColumn[i], MapTypeColumnType[i]});
			}
			COL_TITLE4 = td4.toArray(new String[0][]);
			
			List<String[]> td5 = new ArrayList<String[]>();
			for(int i = 0; i < SoundTypeColumn.length; i++){
				td5.add(new String[]{SoundTypeColumn[i], SoundTypeColumnType[i]});
			}
			COL_TITLE5 = td5.toArray(new String[0][]);
			
			
			// All five tables share one try, so an exception from one table skips the ones after
			// it and is only logged.
			try {
				createTable(db, "Font", COL_TITLE);
				createTable(db, "CallTime", COL_TITLE2);
				createTable(db, "CallRadius", COL_TITLE3);//radius
				createTable(db, "Map", COL_TITLE4);//Map type
				createTable(db, "SoundType", COL_TITLE5);//Sound type
				
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Fires once, 10 seconds after the last repeat touch, on the timer's thread.
	 */
	private class mTouchTask extends TimerTask {
		@Override
		public void run() {
			// Ends the lockout: the timer is released and both counters reset, so the next press
			// starts a fresh window.
			mTouchTimer.cancel();
			mTouchTimer = null;
			mTouchCnt = 0;
			mTouchCancel = 0;
		}
	}

	
}
