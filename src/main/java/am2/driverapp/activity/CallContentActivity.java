/*
 * Shows one dispatch call on its own screen and drives it through accepting, declining, pickup and
 * completion, plus taking or cancelling its card payment. onCreate picks one of three layouts from
 * the call type in the intent ("order", "baecha" or "complete"). The last two fetch full details
 * with a protocol 6 request, and its reply fills the screen. Outgoing requests go through
 * NetworkInterface.send as string arrays whose first entry is the protocol code, and onReceiveData
 * dispatches each reply by that code, posting view work through runOnUiThread. Payment runs as a
 * chain: a 24 request loads the store's payment settings, a dialog collects the amount, PayRequest
 * hands off to an external payment app, and onActivityResult reports the outcome in a 25 request,
 * with flag fields and three timers sharing state across these steps.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.CallData;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.extra.FCreditCancelTransactionExtra;
import com.fenvilio.extra.FCreditTransactionExtra;
import com.fenvilio.extra.FCreditTransactionResultExtra;
import com.fenvilio.extra.FOptionValueExtra;
import com.tpay.TPayActivity;
import com.tpay.TPayRequest;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements NetworkReceiver so NetworkInterface delivers replies to onReceiveData, and
 * View.OnClickListener so one onClick serves every view registered with setOnClickListener(this);
 * popup dialogs use the separate listener fields further down.
 */
public class CallContentActivity extends FragmentActivity implements Define, NetworkReceiver, View.OnClickListener
{

	private LoadingActivity mLoadingActivity;
	private MainActivity2 mMainActivity;
	private NetworkInterface mInterface = null;
	private PopupDialog mPopupDialog = null;
	private PopupDialog mPopupDialogPay = null;
	private PopupDialog mPopupDialogMemo = null;
	private PopupDialog mPopupDialogDelay = null;
	
	/**
	 * Static handle to the instance on screen. PopupDailogCreate builds the shared dialog on it
	 * and some reply handlers check isFinishing on it. onDestroy clears it only while it still
	 * points at this instance, so a newer screen's handle is not wiped.
	 */
	public static Activity mContentActivity;
	
	/**
	 * mTimer drives the countdown on order offers; mNetworkCheckTimer retries SendProtocol every
	 * two seconds while the connection is down.
	 */
	private Timer mTimer = null,mNetworkCheckTimer;
	private Timer mTimeCheckTimer = null;
	/**
	 * mCancelCount is the number of ticks left before an order offer is declined automatically;
	 * mTempCancelCount counts ticks so the announcement can be repeated at a fixed interval.
	 */
	private Integer mCancelCount = 10,mTempCancelCount = 0;

	private CallData data;

	
	private TextView mSubData1Text,mSubData2Text,mSubData1TitleText,mSubData2TitleText;
	private TextView mRunTypeText,mTypeText,mTelText,mContentTitleText;
	private TextView mAmtText,mStartAreaText,mEndAreaText,mCardText,mNoteText;
	private TextView mEndAreaRoad,mEndAreaJibun;
	private TextView mNoText,mTimeText,mEndAreaTitle,mEndAreaTelText;
	private TextView mQuickRequestNameText,mQuickRequestTelText;
	private TextView mGuestPayText,mGuestTelText;
	private TextView mDriverNameText,mDriverTelText;
	
	private Button mPickupBtn,mCompleteBtn,mPayBtn,mPayTypeChangeBtn;
	
	
	private LinearLayout mBtnLayout,
						 mGuestPayLayout,
						 mGuestTelLayout,
						 mEndAreaTelLayout,
						 mQuickRequestLayout,
						 mDriverInfoLayout;
	
	/**
	 * mSendCallType is the action code placed in each protocol 5 request, set by click handlers
	 * and timers right before SendProtocol. mCallGbn comes from the first column of the 6 reply
	 * and chooses the store or agency number for protocol 33 and the elapsed-time format.
	 */
	private String mCallType,mSendCallType = "1",mCallGbn = "1",mOrderType = "",mChangePayType;
	private String mStoreName = "",mCookTime = "0",mInputTime = "0";
	private String mWorkingDay,mDriverCode;
	private String mTelNum = "",mTelNumEnd = "",mTelNumQuickRequest = "",mTelNumGuest = "";
	private String mStartLat = "",mStartLng = "",mEndLat = "",mEndLng = "";
	/**
	 * mRcvNo and mFinDt identify the call in the pay, memo and delay requests and stay empty until
	 * the 6 reply; van_t, van_code, regNo_t and cardId hold payment settings from the 24 reply.
	 */
	private String mRcvNo = "",mFinDt = "",van_t = "",van_code = "";
	private String regNo_t = "",cardId = "";
	/**
	 * payType is sent in each 24 request; result_PayType becomes the last field of the 25 request
	 * and is read back when the 25 reply arrives to choose the success or cancel toast.
	 */
	private String payType = "1";
	private String result_PayType = "1";
	private String mTranType = "CARD";
	private String mStoreNo = "0";
	private String mAgencyNo = "0";
	/**
	 * Query string built by PayRequest for van code 8; the 33 reply appends the transaction number
	 * to it before launching the app.
	 */
	private String mSmartroParam = "";
	
	
	/**
	 * Date and approval number of the last recorded payment from the 24 reply. result_FdateTime
	 * uses the string "null" to mean no approved payment, which the cancel listener and the
	 * complete flow test.
	 */
	private String result_FdateTime,result_FapprovalNo;
	
	/**
	 * Amount and installment months for the next payment, first filled by the 6 or 24 reply and
	 * then replaced by what the pay dialog returns.
	 */
	private int result_FreqSum = 0;
	private int result_FreqMonth;
	/**
	 * How many of the three payment packages the last pay-button scan found; PayRequest refuses a
	 * van code whose count is zero.
	 */
	private int appCheck = 0;
	private int appTpay = 0;
	private int appSmartro = 0;
	
	/**
	 * mPayBtnFlag turns true once the 6 reply has filled the call keys, which lets the pay button
	 * act. mNetworkCheckTimerCheck marks that the network was already reset during the current
	 * outage.
	 */
	private Boolean mPayBtnFlag = false,mNetworkCheckTimerCheck = false;
	/**
	 * When false, the next successful 25 reply clears the card data without any toast. onCreate
	 * clears it before its automatic lastquery, and the 33 reply sets it again.
	 */
	private Boolean mFlag = true;
	/**
	 * payCheckFlag marks that the next 24 reply answers a button press rather than an automatic
	 * request; mFinishPayCheckFlag marks that the press was the complete button rather than the
	 * pay button.
	 */
	private Boolean payCheckFlag = false;
	private Boolean mFinishPayCheckFlag = false;
	
	/**
	 * Option values written into each card and card-cancel intent that PayRequest builds for van
	 * codes other than 7 and 8.
	 */
	protected FOptionValueExtra mOptionValue = new FOptionValueExtra();
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on REQUEST_SMARTRO,
	 * REQUEST_CARD and REQUEST_CARD_CANCEL.
	 */
	public static final int REQUEST_VAN_DOWNLOAD = 1;
	public static final int REQUEST_CARD = 2;
	public static final int REQUEST_CARD_CANCEL = 3;
	public static final int REQUEST_CASH = 4;
	public static final int REQUEST_CASH_CANCEL = 5;
	public static final int REQUEST_UPLUS = 6;
	public static final int REQUEST_TPAY = 7;
	public static final int REQUEST_SMARTRO = 8;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_content);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The loading screen's static instance supplies the driver code and working day. Without
		// it nothing else is set up and the screen closes at once, leaving mMainActivity null,
		// which finish and onDestroy check for.
		mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
		if(mLoadingActivity == null)
		{
			finish();
			return;
		}
		
		// Must be set before PopupDailogCreate, which builds the shared dialog on this static
		// handle.
		mContentActivity = this;
		
		mInterface = new NetworkInterface(this);
		mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
		
		
		PopupDailogCreate();
		
		// Touch on the main screen is disabled while this screen is open. onStop enables it again,
		// or onDestroy when finish() below skips onStop.
		mMainActivity.setTouch(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The call arrives as a Serializable CallData under the key "data". Its call type picks
		// one of the three branches below, and any other type closes the screen with an error
		// toast.
		data = (CallData) getIntent().getSerializableExtra("data");
		if(data == null)
		{
			MyUtil.showToast(mMainActivity, getString(R.string.error_request_msg));
			finish();
			return;
		}

		mCallType = data.getCallType();
		mDriverCode = mLoadingActivity.getDriverCode();
		
		mWorkingDay = mLoadingActivity.getWorkingDay();
		mTelNum = data.getTel();

		mSubData1TitleText = (TextView) findViewById(R.id.call_content_subdata1_title_txt);
		mSubData2TitleText = (TextView) findViewById(R.id.call_content_subdata2_title_txt);
		mSubData1Text = (TextView) findViewById(R.id.call_content_subdata1_txt);
		mSubData2Text = (TextView) findViewById(R.id.call_content_subdata2_txt);
		mContentTitleText = (TextView) findViewById(R.id.call_content_title_txt);
		mRunTypeText = (TextView) findViewById(R.id.call_content_runtype_txt);
		mTypeText = (TextView) findViewById(R.id.call_content_type_txt);
		mStartAreaText = (TextView) findViewById(R.id.call_content_start_area_txt);
		mStartAreaText.setOnClickListener(this);
		mTelText = (TextView) findViewById(R.id.call_content_tel_txt);
		mEndAreaText = (TextView) findViewById(R.id.call_content_end_area_txt);
		mEndAreaText.setOnClickListener(this);
		mEndAreaJibun = (TextView) findViewById(R.id.end_area_jibuntxt);
		((View) mEndAreaJibun.getParent()).setVisibility(View.GONE);
		
		mEndAreaRoad = (TextView) findViewById(R.id.end_area_roadtxt);
		((View) mEndAreaRoad.getParent()).setVisibility(View.GONE);
		
		mAmtText = (TextView) findViewById(R.id.call_content_amt_txt);
		mCardText = (TextView) findViewById(R.id.call_content_card_txt);
		mNoteText = (TextView) findViewById(R.id.call_content_note_txt);
		mNoText = (TextView) findViewById(R.id.call_content_no_txt);
		Button mAllotBtn = (Button) findViewById(R.id.call_content_allot_btn);
		Button mCancelBtn = (Button) findViewById(R.id.call_content_cancel_btn);
		Button mBaechaBtn = (Button) findViewById(R.id.call_content_baecha_btn);
		
		mPickupBtn = (Button) findViewById(R.id.call_content_pickup_btn);
		mCompleteBtn = (Button) findViewById(R.id.call_content_complete_btn);
		mBtnLayout = (LinearLayout) findViewById(R.id.call_content_btn_layout);
		mPayBtn = (Button) findViewById(R.id.call_content_pay_btn);
		mEndAreaTitle = (TextView) findViewById(R.id.call_content_end_area_title_txt);
		mEndAreaTelText = (TextView) findViewById(R.id.call_content_end_tel_txt);
		mEndAreaTelLayout = (LinearLayout) findViewById(R.id.call_content_end_tel_layout);
		mPayTypeChangeBtn = (Button) findViewById(R.id.call_content_pay_change_btn);
		mTimeText = (TextView) findViewById(R.id.call_content_time_txt);
		LinearLayout mPayChangeList = (LinearLayout) findViewById(R.id.call_content_change_layout);
		findViewById(R.id.call_content_changelist_btn).setOnClickListener(this);
		
		mQuickRequestLayout = (LinearLayout) findViewById(R.id.call_content_request_layout);
		mQuickRequestNameText = (TextView) findViewById(R.id.call_content_request_name_txt);
		mQuickRequestTelText = (TextView) findViewById(R.id.call_content_request_tel_txt);
		
		mGuestPayLayout = (LinearLayout) findViewById(R.id.call_content_guest_pay_layout);
		mGuestTelLayout = (LinearLayout) findViewById(R.id.call_content_guest_tel_layout);
		mGuestPayText = (TextView) findViewById(R.id.call_content_guest_pay_txt);
		mGuestTelText = (TextView) findViewById(R.id.call_content_guest_tel_txt);
		
		mDriverInfoLayout = (LinearLayout) findViewById(R.id.call_content_driverinfo_layout);
		mDriverNameText = (TextView) findViewById(R.id.call_content_drivername_txt);
		mDriverTelText = (TextView) findViewById(R.id.call_content_drivertel_txt);
		mDriverTelText.setOnClickListener(this);
		
		mCancelBtn.setOnClickListener(this);
		mBaechaBtn.setOnClickListener(this);
		mAllotBtn.setOnClickListener(this);
		mPickupBtn.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
		findViewById(R.id.call_content_navi_btn).setOnClickListener(this);
		mPayTypeChangeBtn.setOnClickListener(this);

		// When the main activity holds an authorisation date longer than five characters and this
		// is not an order, the payment app is opened first with trantype=lastquery and the stored
		// business number, catid, transaction number, subtran and date. Its answer returns to
		// onActivityResult under REQUEST_SMARTRO.
		if(mMainActivity.getAuthDate().length() > 5 && !mCallType.equals("order"))
		{
			try
			{
				int amt = mMainActivity.getAmt();
				// Splits the stored total into a one-eleventh surtax and the rest using integer
				// division: a total of 11000 gives surtax 1000 and amount 10000, and 10000 gives
				// 909 and 9091.
				int surtax = amt * 10 /110;
				int amount = amt - surtax;
				
				String param = "";
				param += "mode=normal"
					+ "&trantype=lastquery"
					+ "&dongletype="+mMainActivity.getDongleType()
					+ "&amount="+amount
					+ "&totalamount="+amt
					+ "&businessno="+mMainActivity.getBusinessNo()
		    		+ "&catid="+mMainActivity.getCardID()
		    		+ "&tranno="+mMainActivity.getTranNo()
		    		+ "&subtran="+mMainActivity.getTranType()
		    		+ "&autheddate="+mMainActivity.getAuthDate();
				
				// 스마트로 PAY 실행 
		    	Uri uri = Uri.parse("smartroapp://freepaylink?" + param);
		    	Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(uri);
		        i.setPackage("com.smartro.secapps.freepay");
		        startActivityForResult(i, REQUEST_SMARTRO);
		    	
		        // With mFlag false, the 25 reply that answers this query clears the stored card
		        // data and shows no toast.
		        mFlag = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Order offers take all their fields from the CallData itself, with no server request; the
		// accept button shows and the pay-change list hides.
		if(mCallType.equals("order"))
		{
			mAllotBtn.setVisibility(View.VISIBLE);
			mPayChangeList.setVisibility(View.GONE);
			mOrderType = data.getOrderType();
			
			// Category "1" hides the run type and shows the minutes from data.getTime; other
			// categories show run type, requester and destination phone instead.
			if(data.getCategory().equals("1"))
			{
				mRunTypeText.setVisibility(View.GONE);
				mTimeText.setText(String.format("(" + getString(R.string.str_minute) + ")", data.getTime()));
			}
			else
			{
				String mRuntypeTxt = String.format("%s(%s)",data.getRunType().equals("1") ? getString(R.string.call_run_type_1) : getString(R.string.call_run_type_2),
														data.getFastuse().equals("1") ? getString(R.string.call_fastuse_2) : getString(R.string.call_fastuse_1));
				mRunTypeText.setText(mRuntypeTxt);
				mRunTypeText.setVisibility(View.VISIBLE);
				
				// The strings "null" and "" both count as missing and become "-". The requester
				// row hides when name and phone are both missing; otherwise each half hides on its
				// own.
				String mQuickRequestName = (data.getQuickRequestName().equals("null") || data.getQuickRequestName().equals("")) ? "-" : data.getQuickRequestName();
				mTelNumQuickRequest = (data.getQuickRequestTel().equals("null") || data.getQuickRequestTel().equals("")) ? "-" : data.getQuickRequestTel();
				
				if(mQuickRequestName.equals("-") && mTelNumQuickRequest.equals("-"))
				{
					mQuickRequestLayout.setVisibility(View.GONE);
				}
				else
				{
					mQuickRequestLayout.setVisibility(View.VISIBLE);
					if(mQuickRequestName.equals("-"))
					{
						mQuickRequestNameText.setVisibility(View.GONE);
					}
					else
					{
						mQuickRequestNameText.setText(mQuickRequestName);
						mQuickRequestNameText.setVisibility(View.VISIBLE);
					}
					
					if(mTelNumQuickRequest.equals("-"))
					{
						mQuickRequestTelText.setVisibility(View.GONE);
					}
					else
					{
						mQuickRequestTelText.setText(PhoneNumberUtils.formatNumber(mTelNumQuickRequest));
						mQuickRequestTelText.setVisibility(View.VISIBLE);
					}
				}
				
				mEndAreaTitle.setText("도착지");
				// Numbers shorter than six characters are hidden, but only for display: mTelNumEnd
				// is set back to the raw value right after the check.
				mTelNumEnd = (data.getEndTel().length() < 6) ? "-" : data.getEndTel();
				if(!mTelNumEnd.equals("-"))
				{
					mEndAreaTelText.setText(PhoneNumberUtils.formatNumber(mTelNumEnd));
					mEndAreaTelLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mEndAreaTelLayout.setVisibility(View.GONE);
				}
				mTelNumEnd = data.getEndTel();
			}
			
			// A positive share value prefixes the type label. The order type then appends one of
			// three labels, and any code other than 11 and 12 takes the third.
			mTypeText.setText(data.getShare() > 0 ? "타사 " : "");
			if(data.getOrderType().equals("11"))            //  퀵배차
			{
				mTypeText.append(getString(R.string.call_baecha_type_1));
			}
			else if(data.getOrderType().equals("12"))       //  조건배차
			{
				mTypeText.append(getString(R.string.call_baecha_type_2));
			}
			else											//	물건배차
			{
				mTypeText.append(getString(R.string.call_baecha_type_3));
			}
			
			mStartAreaText.setText(Html.fromHtml(String.format("<u>%s %s</u>",data.getStartArea(),data.getStartAreaDetail())));
			mTelText.setText(data.getTel().equals("null") ? "-" : data.getTel());
			// The lot-number and road-address rows that follow show only when their text is longer
			// than six characters; the visibility is set on each text's parent so the whole row
			// hides.
			mEndAreaText.setText(Html.fromHtml(String.format("<u>%s %s</u>",data.getEndArea(),data.getEndAreaDetail())));
			
			((View) mEndAreaJibun.getParent()).setVisibility(data.getEndAreaJibun().length() > 6 ? View.VISIBLE : View.GONE);
			mEndAreaJibun.setText(data.getEndAreaJibun());
			
			((View) mEndAreaRoad.getParent()).setVisibility(data.getEndAreaRoad().length() > 6 ? View.VISIBLE : View.GONE);
			mEndAreaRoad.setText(data.getEndAreaRoad());
			
			mAmtText.setText(MyUtil.intToMoney(mContentActivity, data.getAmt(), true));

			mGuestPayLayout.setVisibility(View.VISIBLE);
			mGuestPayText.setText(MyUtil.intToMoney(this, data.getPrice(), true));
			
			mNoteText.setText(data.getNote().equals("null") ? "-" : data.getNote());
			
			mStartLat = data.getLat();
			mStartLng = data.getLng();
			mEndLat = data.getEndLat();
			mEndLng = data.getEndLng();
			
			if(data.getCarduse().equals("1"))
			{
				mCardText.setText(R.string.call_pay_type_1);
			}
			else if(data.getCarduse().equals("2"))
			{
				mCardText.setText(R.string.call_pay_type_3);
			}
			else
			{
				mCardText.setText(R.string.call_pay_type_2);
			}
			
			// Order types 11 and 12 get a title and no decline button. Every other order plays the
			// announcement and starts the countdown in mTimerTask, which declines the order when
			// it runs out.
			if(data.getOrderType().equals("11") || data.getOrderType().equals("12"))//  퀵배차 or 조건배차일 경우
			{
				String typeStr = "";
				if(data.getCategory().equals("1"))  //  콜배차일 경우
				{
					typeStr = getString(R.string.call_category_1);
				}
				else                                //  픽업배차일 경우
				{
					typeStr = getString(R.string.call_category_2);
				}
				mContentTitleText.setText(String.format(getString(R.string.baecha_content2),typeStr));
				mCancelBtn.setVisibility(View.GONE);
			}
			else
			{
				// The name spoken in the announcement: the store name for category 1, otherwise
				// the start area.
				mStoreName = data.getCategory().equals("1") ? data.getStoreName() : data.getStartArea();
				
				BaechaCheckSoundPlay();
				
				mCancelBtn.setVisibility(View.VISIBLE);
				mContentTitleText.setText(String.format(getString(R.string.baecha_cancel_wait_msg),mCancelCount));
				
				mTimer = new Timer();
				// First tick after one second, then one per second.
				mTimer.schedule(mTimerTask, 1000, 1000);
			}
			
			mSubData1TitleText.setText(R.string.time_t);
			mSubData2TitleText.setText(R.string.passtime_t);
			mNoText.setVisibility(View.GONE);
		}
		else if(mCallType.equals("baecha"))
		{
		    // Only dispatched and completed calls make the phone numbers tappable; order screens
		    // leave them without listeners, so those clicks never reach onClick.
		    mTelText.setOnClickListener(this);
		    mGuestTelText.setOnClickListener(this);
		    mEndAreaTelText.setOnClickListener(this);
		    mQuickRequestTelText.setOnClickListener(this);
		    mNoteText.setOnClickListener(this);
		    findViewById(R.id.call_content_msg_btn).setOnClickListener(this);
		    
			mCancelBtn.setVisibility(View.GONE);
			mBaechaBtn.setVisibility(View.GONE);
			mAllotBtn.setVisibility(View.GONE);
			mNoText.setVisibility(View.VISIBLE);
			mPayChangeList.setVisibility(View.VISIBLE);
			
			// Protocol 6 asks for the call's full details by working day and call number. The
			// reply fills the fields, stores the call keys and enables the pay button.
			String[] sendData = { "6", mWorkingDay, data.getCallNo() };
			mInterface.send(sendData);
			
			findViewById(R.id.call_content_navi_btn).setVisibility(View.VISIBLE);

			mTimeCheckTimer = new Timer();
			mTimeCheckTimer.schedule(mTimeCheckTimerTask, 10000, 10000);    //  10초에 한번씩 경과시간 갱신
		}
		else if(mCallType.equals("complete"))
		{
			findViewById(R.id.call_content_subdata_layout).setVisibility(View.VISIBLE);
		    mTelText.setOnClickListener(this);
		    mGuestTelText.setOnClickListener(this);
		    mEndAreaTelText.setOnClickListener(this);
			mCancelBtn.setVisibility(View.GONE);
			mBaechaBtn.setVisibility(View.GONE);
			mAllotBtn.setVisibility(View.GONE);
			mBtnLayout.setVisibility(View.GONE);
			mPayChangeList.setVisibility(View.VISIBLE);
			
			// Completed calls are looked up by the call's own date instead of the working day, and
			// their action buttons stay hidden.
			String[] sendData = { "6", data.getDate(), data.getCallNo() };
			mInterface.send(sendData);
			
			mNoText.setVisibility(View.VISIBLE);
		}
		else
		{
			// Unknown call types close here before any timer or request is started.
			MyUtil.showToast(mMainActivity, getString(R.string.error_request_msg));
			finish();
		}

	}

	/**
	 * Countdown for order offers. Each tick posts the current count and maybe the announcement to
	 * the UI thread, then decrements on the timer thread. Starting from 10, the tenth tick takes
	 * the count from 1 to 0, so about ten seconds after onCreate the order is declined with action
	 * code 3 and any open location screen of the three kinds is closed.
	 */
	private TimerTask mTimerTask = new TimerTask()
	{
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					mContentTitleText.setText(String.format(getString(R.string.baecha_cancel_wait_msg),mCancelCount));
					
					// With sound type 1 the announcement repeats every fourth tick, otherwise
					// every second tick.
					int soundInterval = mMainActivity.getSoundType() == 1 ? 4 : 2;
					if(mTempCancelCount % soundInterval == 0)
					{
						BaechaCheckSoundPlay();
					}
				}
			});
			
			mTempCancelCount++;
			
			mCancelCount = mCancelCount - 1;
			if(mCancelCount < 1)
			{
				// The timer is cancelled first so the decline is sent only once.
				mTimer.cancel();
				mSendCallType = "3";
				SendProtocol();
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						LocationActivity mActivity = (LocationActivity) LocationActivity.mActivity;
						LocationNaverActivity mActivity2 = (LocationNaverActivity) LocationNaverActivity.mActivity;
						LocationDaumActivity mActivity3 = (LocationDaumActivity) LocationDaumActivity.mActivity;
						
						if(mActivity != null)
						{
							mActivity.finish();
						}
						
						if(mActivity2 != null)
						{
							mActivity2.finish();
						}
						
						if(mActivity3 != null)
						{
							mActivity3.finish();
						}
					}
				});
				
			}
		}
	};
	
	/**
	 * Retry task that SendProtocol schedules every two seconds while offline. It resends the
	 * current protocol 5 request, resets the network the first time in each outage, and shows the
	 * reset toast on every tick.
	 */
	class mNetworkCheckTimerTask extends TimerTask
	{
	    public void run() 
	    {
	    	MyUtil.showLogE("mNetworkCheckTimerTask");
	    	SendProtocol();
	    	
	    	if(mNetworkCheckTimerCheck == false)
	    	{
	    		mNetworkCheckTimerCheck = true;
	    		mInterface.resetNetwork();
	    	}
	    	
            runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    MyUtil.showToast(mMainActivity, getString(R.string.network_reset_msg));
                }
            });
	    }
	}
	
	/**
	 * Redraws the elapsed-time text on the UI thread; it is scheduled only for dispatched calls.
	 */
	private TimerTask mTimeCheckTimerTask = new TimerTask()
	{
		public void run()
		{
			runOnUiThread(new Runnable() 
			{
				public void run()
				{
					setPassTime();
				}
			});
		}
	};

	@Override
	protected void onStop()
	{
		super.onStop();
		// Gives touch back to the main screen whenever this screen leaves the foreground, not only
		// when it closes.
		mMainActivity.setTouch(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(mMainActivity != null)
		{
		    // Releases the main activity's double-click guard so that another call can be opened.
		    mMainActivity.setCallDoubleClickCheck(false);
		    mMainActivity.setTouch(true);
		}
		
		if(mTimeCheckTimer != null)
		{
		    mTimeCheckTimer.cancel();
		    mTimeCheckTimer = null;
		}
		// The countdown and the retry timer end with the screen.
		if(mTimer != null)
		{
		    mTimer.cancel();
		}
		if(mNetworkCheckTimer != null)
		{
		    mNetworkCheckTimer.cancel();
		}
		if(mContentActivity == this)
		{
		    mContentActivity = null;
		}
	}
	
	/**
	 * Every way of closing an order screen passes through here, so sendProtocolOrder runs whether
	 * the close came from a button, the countdown or a reply. mCallType is null when onCreate
	 * finished early, hence the null check.
	 */
	public void finish()
	{
		if(mMainActivity != null)
		{
			if(mCallType != null && mCallType.equals("order"))
			{
				mMainActivity.sendProtocolOrder();
				
			}
		}
		super.finish();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The payment app's answer is handled before the resultCode check because its outcome is
		// read from the extras. A missing or empty approvalno counts as failure and clears the
		// stored card data.
		if(requestCode == REQUEST_SMARTRO)
		{
			if(data == null)
			{
				MyUtil.showToast(getApplicationContext(), "Smartro Data Error!");
				return;
			}
			
			try
			{
				String rt = data.getStringExtra("approvalno");
				if(rt == null || rt.equals(""))
				{
					//결제  실패 
					mMainActivity.setCardData("","","","","","","","");
					return;
				}
			} 
			catch (Exception e)
			{
				mMainActivity.setCardData("","","","","","","","");
				e.printStackTrace();
				return;
			}
			
			// The transaction kind may arrive in trantype or in subtran; a value of card or
			// card_cancel in either field counts.
			String tmpTrantype = "";
			if(data.getStringExtra("subtran") != null)
			{
				tmpTrantype =  data.getStringExtra("subtran").trim();
			}
			
    		// resultval "0" means success. A payment sends its approvaldate and a cancel its
    		// autheddate, joined to the approval number as "number/date", and acquirer, issuer,
    		// card number and merchant go together in one slash-joined field.
    		if(data.getStringExtra("resultval").equals("0"))
    		{
    			if(data.getStringExtra("trantype").equals("card")
    					|| data.getStringExtra("trantype").equals("card_cancel")
    					|| tmpTrantype.equals("card")
    					|| tmpTrantype.equals("card_cancel"))
    			{
        			String de = "";
    				if(data.getStringExtra("trantype").equals("card") || tmpTrantype.equals("card"))
    				{
    					//결제 성공시 결제데이타서버전송
    					payType = "2";
    					result_PayType = "1";//결제 성공
    					de = "approvaldate";
    				}
    				else if(data.getStringExtra("trantype").equals("card_cancel") || tmpTrantype.equals("card_cancel"))
    				{
    					//결제 취소 시 결제데이타서버전송
    					payType = "1";
    					result_PayType = "2";//결제 취소
    					de = "autheddate";
    				}
    				else
    				{
    					de = "";
    				}
    				
    				// The receipt date, receipt number and driver come from the main activity
    				// rather than this screen's fields, which are still empty when the onCreate
    				// lastquery returns before any 6 reply.
    				String[] sendData_payResultRequest = { "25",mMainActivity.getRecDate(), mMainActivity.getRecNo(), mMainActivity.getDriveNo(),
    						data.getStringExtra("approvalno")+"/"+data.getStringExtra(de),
    						data.getStringExtra("totalamount"),
    						data.getStringExtra("installment"),
    						data.getStringExtra("acquiername").trim() + "/" + data.getStringExtra("issuername").trim() + "/" + data.getStringExtra("cardno").trim() + "/"+ data.getStringExtra("merchantno").trim(),
    						result_PayType
    						};
    				
    				mInterface.send(sendData_payResultRequest);
    			}
    		}
		}
		
		// Past this point only successful results of the other request codes are handled.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		
		switch(requestCode)
		{
			case REQUEST_CARD:
			case REQUEST_CARD_CANCEL:
				// Results from the FCredit intents: a zero result code with both approval number
				// and issuer present is reported in a 25 request; any other outcome is only logged
				// with its code and message.
				FCreditTransactionResultExtra FCTResult = new FCreditTransactionResultExtra();
				FCTResult.fetch(data);
				if(FCTResult.FresCode == 0)
				{
					//결제 성공 시 서버에 결과 전송
					if(!FCTResult.FapprovalNo.equals("") && !FCTResult.FissuerName.equals(""))
					{
						// The two fields flip with the direction: a payment records payType 2 and
						// result_PayType 1, a cancel records 1 and 2.
						if(requestCode == REQUEST_CARD)
						{
							payType = "2";
							result_PayType = "1";//결제 성공
						}
						else if(requestCode == REQUEST_CARD_CANCEL)
						{
							payType = "1";
							result_PayType = "2";//결제 취소
						}
						
						String[] sendData_payResultRequest = { "25",mFinDt, mRcvNo, mDriverCode, FCTResult.FapprovalNo, String.valueOf(FCTResult.FreqSum),
				    			String.valueOf(FCTResult.FreqMonth), FCTResult.FissuerName, result_PayType};
		    			mInterface.send(sendData_payResultRequest);
					}
				}
				else
				{
					MyUtil.showLog(String.format("FAILED => %04d %s", FCTResult.FresCode, FCTResult.FresMsg));
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts a card payment or a cancel through the route for van_code from the last 24 reply,
	 * using the amount and months from the pay dialog. Van code 8 first asks protocol 33 for a
	 * transaction number, code 7 uses TPayRequest or TPayActivity, and any other code builds an
	 * FCredit intent answered in onActivityResult.
	 */
	private void PayRequest(String requestType)
	{
		// Stops with a notice when the needed app is missing: code 8 and code 7 each need their
		// own package and codes 1 to 5 need the third, and the dialog type tells PopupDialog which
		// one was missing. Codes outside these ranges skip the check.
		if((van_code.equals("8") && appSmartro == 0)
				|| (van_code.equals("7") && appTpay == 0)
				|| (Integer.parseInt(van_code) > 0 && Integer.parseInt(van_code) < 6 && appCheck == 0))
		{
			PopupDailogCreate();
			if(van_code.equals("8"))
			{
				mPopupDialog.setType("SmartroAppChecked");
			}
			else if(van_code.equals("7"))
			{
				mPopupDialog.setType("TPayAppChecked");
			}
			else
			{
				mPopupDialog.setType("CheckBillAppChecked");
			}
			
			mPopupDialog.setTitle(getString(R.string.information_t));
			mPopupDialog.setContent(getString(R.string.no_pay_app_msg));
			mPopupDialog.show();
			
			return;
		}
		
		if(requestType.equals("card"))
		{
			if(van_code.equals("8"))		// 스마트로 PAY 결제
			{
				// A zero amount stops here with a toast. The split works as in onCreate: 22000
				// gives surtax 2000 and amount 20000.
				if(result_FreqSum > 0)
				{
					int surtax = result_FreqSum * 10 / 110;
					int amount = result_FreqSum - surtax;
					
					mTranType = "card";
					mSmartroParam = "trantype=" + mTranType
							+ "&surtax=" + surtax
							+ "&amount=" + amount
							+ "&totalamount=" + result_FreqSum
							+ "&businessno=" + regNo_t
				    		+ "&catid=" + cardId
				    		+ "&installment=" + result_FreqMonth
				    		;
					
					// The app is not opened yet; the 33 reply adds the transaction number and
					// launches it.
					SendProtocol_cardTranno();
				}
				else
				{
					MyUtil.showToast(getApplicationContext(), "결제 금액이 입력되지 않았습니다.");
				}
			}
			else if(van_code.equals("7"))
			{
				new TPayRequest(this, mFinDt, mRcvNo, result_FreqSum, mStoreName, mDriverCode, cardId, null);
			}
			else							// 기타 PAY 결제
			{
				FCreditTransactionExtra ce = new FCreditTransactionExtra();
				ce.FvanKind = van_t;
				ce.FregNum = regNo_t;
				ce.Ftid = "";
				ce.FinputAmount = result_FreqSum;
				// Payments through this route always go out with zero months, whatever the dialog
				// returned.
				ce.Fmonth = 0;
				
				Intent payIntent = new Intent();
				ce.write(payIntent);
				
				mOptionValue.write(payIntent);
				
				startActivityForResult(payIntent, REQUEST_CARD);
			}
		}
		else if(requestType.equals("card_cancel"))
		{
			if(van_code.equals("8"))		// 스마트로 PAY 결제 취소
			{
				if(result_FreqSum > 0)
				{
					int surtax = result_FreqSum * 10 / 110;
					int amount = result_FreqSum - surtax;
					String authedno = "";
					String autheddate = "";
					mTranType = "card_cancel";
					
					// 승인번호/승인일자 형식이면 분리
					String[] tmpSplit = result_FapprovalNo.split("/");
					if(tmpSplit.length > 1)
					{
						authedno = tmpSplit[0];
						autheddate = tmpSplit[1];
						
						result_FapprovalNo = tmpSplit[0];
						result_FdateTime = tmpSplit[1];
					}
					else
					{
						authedno = result_FapprovalNo;
						autheddate = result_FdateTime;
					}
					
					mSmartroParam = "trantype=" + mTranType
							+ "&surtax=" + surtax
							+ "&amount=" + amount
							+ "&totalamount=" + result_FreqSum
							+ "&authedno=" + authedno
							+ "&autheddate=" + autheddate
							+ "&businessno=" + regNo_t
				    		+ "&catid=" + cardId
				    		+ "&installment=" + result_FreqMonth
				    		;
					
					SendProtocol_cardTranno();
				}
				else
				{
					MyUtil.showToast(getApplicationContext(), "취소 금액이 입력되지 않았습니다.");
				}
			}
			else if(van_code.equals("7"))
			{
				// A van code 7 cancel opens the activity directly with pay type 2, the call keys
				// and the amount.
				Intent tpayIntent = new Intent(this, TPayActivity.class);
				tpayIntent.putExtra("call_dt",mFinDt);
				tpayIntent.putExtra("call_no",mRcvNo);
				tpayIntent.putExtra("drv_no",mDriverCode);
				tpayIntent.putExtra("pay_tp","2");
				tpayIntent.putExtra("amt",result_FreqSum);
				startActivityForResult(tpayIntent, REQUEST_TPAY);
			}
			else							// 기타 PAY 결제 취소
			{
				// Unlike a payment, the cancel carries the stored months, approval number and
				// approval date.
				FCreditCancelTransactionExtra ce = new FCreditCancelTransactionExtra();
				ce.FvanKind = van_t;
				ce.FregNum = regNo_t;
				ce.Ftid = "";
				ce.FinputAmount = result_FreqSum;
				ce.Fmonth = result_FreqMonth;
				ce.FapprovalNo = result_FapprovalNo;
				ce.FapprovalDate = result_FdateTime;
				
				Intent payIntent = new Intent();
				ce.write(payIntent);
				
				mOptionValue.write(payIntent);
				
				startActivityForResult(payIntent, REQUEST_CARD_CANCEL);
			}
		}
	}
	
	/**
	 * Sends protocol 5 with the current mSendCallType for this call and category. When connected
	 * it closes the main activity's network error dialog and stops any retry timer; while offline
	 * it starts the two-second retry unless the network was already reset in this outage.
	 */
	public void SendProtocol()
	{
		String[] sendData = { "5",mSendCallType,mDriverCode,mWorkingDay,data.getCallNo(),data.getCategory() };
		if(mInterface.isConnection())
		{
		    mInterface.send(sendData);
		    mMainActivity.networkErrorDialogClose();
		    if(mNetworkCheckTimer != null)
		    {
		        mNetworkCheckTimer.cancel();
		        mNetworkCheckTimer = null;	
		    }
		    mNetworkCheckTimerCheck = false;
		}
		else
		{
		    // Once the network has been reset in this outage, a failed send neither queues nor
		    // reschedules anything. It relies on the retry timer that is already running.
		    if(mNetworkCheckTimerCheck)
		    {
		        return;
		    }
		    else
		    {
    	        // The old timer is replaced rather than stacked, because this branch also runs
    	        // from inside the retry task before the first reset.
    	        if(mNetworkCheckTimer != null)
    	        {
    	            mNetworkCheckTimer.cancel();
    	            mNetworkCheckTimer = null; 
    	        }
		        mNetworkCheckTimer = new Timer();
		        mNetworkCheckTimer.schedule(new mNetworkCheckTimerTask(), 2000, 2000);   //  2초에 한번씩 복귀 시도
		    }
		}
	}
	
	/**
	 * Protocol 24 asks for the store's payment settings and the call's last payment; payCheckFlag
	 * and mFinishPayCheckFlag decide what the reply does.
	 */
	private void SendProtocol_payRequest(String requestPayType)
	{
		String[] sendData_payRequset = { "24",mFinDt, mRcvNo, mDriverCode, requestPayType};
		mInterface.send(sendData_payRequset);
	}
	
	/**
	 * Protocol 33 asks for a transaction number for the payment app, keyed by the store number
	 * when mCallGbn is 1 and the agency number otherwise, with today's date as yyyy-MM-dd. The
	 * empty checks stop it until the 6 reply has filled the call keys.
	 */
	private void SendProtocol_cardTranno()
	{
		if(mFinDt.equals("") || mRcvNo.equals("") || mDriverCode.equals(""))
		{
			MyUtil.showToast(this, "배차 정보를 읽어 오는데 실패했습니다. 다시 시도해 주세요.");
			return;
		}
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	String today = simpleDateFormat.format(new Date());
    	String[] sendData = { "33", mCallGbn.equals("1") ? mStoreNo : mAgencyNo, today, mCallGbn };
    	mInterface.send(sendData);
	}
	
	/**
	 * Protocol 29 sends the new pay type with the call date stripped of its dashes; the 29 reply
	 * updates the label.
	 */
	public void SendProtocol_payTypeChange(String newPayType)
	{
		String[] sendData = { "29",mFinDt.replace("-", ""), mRcvNo, newPayType, mDriverCode, mStoreNo };
		mInterface.send(sendData);
	}

	/**
	 * Speaks the announcement with the store name put into the format string.
	 */
	private void BaechaCheckSoundPlay()
	{
		mMainActivity.SoundPlay(String.format(getString(R.string.ment_baecha), mStoreName));
	}

	/**
	 * Creates the shared dialog once; later callers reuse it and only change its type, title and
	 * content.
	 */
	private void PopupDailogCreate()
	{
		if(mPopupDialog == null)
		{
			mPopupDialog = new PopupDialog(mContentActivity);
		}
	}

	/**
	 * For mCallGbn 1 it shows the cook time and the cook time minus the elapsed value, so cook
	 * time 30 and elapsed 12 show 30 and 18. Otherwise it shows only the value from
	 * MyUtil.getPassTime, negated. Both paths parse with Integer.valueOf, so mCookTime and the
	 * pass time must be numeric; the defaults are "0".
	 */
	private void setPassTime()
	{
		if(mCallGbn.equals("1"))
		{
			mTimeText.setText(String.format("(%s/%s)",
				String.format(getString(R.string.str_minute), mCookTime),
				String.format(getString(R.string.str_minute), String.valueOf(Integer.valueOf(mCookTime) - Integer.valueOf(MyUtil.getPassTime(mInputTime))))));
		}
		else
		{
			mTimeText.setText(String.format("(%s)",
				String.format(getString(R.string.str_minute), String.valueOf(Integer.valueOf(MyUtil.getPassTime(mInputTime)) * -1))));
		}
	}

	/**
	 * Lets other screens choose the action code for the next SendProtocol.
	 */
	public void setSendCallType(String mSendCallType)
	{
		this.mSendCallType = mSendCallType;
	}

	@Override
	public void onClick(View v)
	{
		// Cleared on every click, so only the complete button below leaves it set for the 24
		// reply.
		mFinishPayCheckFlag = false;
		
		// On an order of type 1, back declines with code 3 and stops the countdown before closing;
		// other screens just close.
		if(v.getId() == R.id.btn_back)
		{
			if(mCallType.equals("order"))
			{
				if (mOrderType.equals("1")) {
					mSendCallType = "3";
					SendProtocol();
					if (mTimer != null)
					{
						mTimer.cancel();
						mTimer = null;
					}
				}
			}
			finish();
		}
		else if(v.getId() == R.id.call_content_baecha_btn || v.getId() == R.id.call_content_allot_btn)
		{
			// Accepting sends action code 6 and stops the countdown. The screen stays open until
			// the 5 reply with code 6 finishes it.
			mSendCallType = "6";
			SendProtocol();
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
			}
		}
		else if(v.getId() == R.id.call_content_cancel_btn)
		{
			// Declining sends code 3; the screen closes only when the 5 reply confirms it.
			mSendCallType = "3";
			SendProtocol();
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
			}
		}
		else if(v.getId() == R.id.call_content_pickup_btn)
		{
			mSendCallType = "11";   //  픽업 배차
			SendProtocol();
		}
		else if(v.getId() == R.id.call_content_complete_btn)
		{
			// Card calls check the payment first: the 24 reply completes the call only when a
			// payment is recorded and otherwise shows a warning. Other calls complete at once with
			// code 5.
			if(data.getCarduse().equals("1"))
			{
				mFinishPayCheckFlag = true;
				payCheckFlag = true;
				SendProtocol_payRequest(payType);
			}
			else
			{
				mSendCallType = "5";
				SendProtocol();
			}
		}
		else if(v.getId() == R.id.call_content_start_area_txt)
		{
			try
			{
				// Coordinates count as missing when empty or the string "null"; any exception
				// while opening the map shows the same toast.
				if(!mStartLat.equals("") && !mStartLat.equals("null") && !mStartLng.equals("") && !mStartLng.equals("null"))
				{
					openMap(0, new String[] { mStartLat, mStartLng, data.getStoreName() });
				}
				else
				{
					MyUtil.showToast(getApplicationContext(), getString(R.string.no_start_area_info_msg));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				MyUtil.showToast(getApplicationContext(), getString(R.string.no_start_area_info_msg));
			}

		}
		else if(v.getId() == R.id.call_content_end_area_txt)
		{
			if(!mEndLat.equals("") && !mEndLat.equals("null") && !mEndLng.equals("") && !mEndLng.equals("null"))
			{
				openMap(0,new String[] { mEndLat, mEndLng, data.getEndArea() });
			}
			else
			{
				MyUtil.showToast(getApplicationContext(), getString(R.string.no_end_area_info_msg));
			}
		}
		else if(v.getId() == R.id.call_content_tel_txt)
		{
			if(mTelNum != null && mTelNum.trim().length() != 0)
			{
				MyUtil.call(this, mTelNum);
			}
			else
			{
				MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
			}
		}
		else if(v.getId() == R.id.call_content_end_tel_txt)
		{
			if(mTelNumEnd != null && mTelNumEnd.trim().length() != 0)
			{
				MyUtil.call(this, mTelNumEnd);
			}
			else
			{
				MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
			}
		}
		else if(v.getId() == R.id.call_content_pay_btn)
		{
			// The installed packages are scanned again on every press so PayRequest sees current
			// counts; each count is nonzero only when its package is present.
			appCheck = 0;
			appTpay = 0;
			appSmartro = 0;
			List<PackageInfo> packageInfo = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for(int i = 0 ; i < packageInfo.size() ; i++)
			{
				PackageInfo info = packageInfo.get(i);
				
				if(info.packageName.equals("devcrane.android.checkbill.activity"))
				{
					appCheck = appCheck + 1;
				}
				if(info.packageName.equals("kr.co.JTNet.mobilepayment"))
				{
					appTpay = appTpay + 1;
				}
				if(info.packageName.equals("com.smartro.secapps.freepay"))
				{
					appSmartro = appSmartro + 1;
				}
			}
			
			// Until the 6 reply arrives the call keys are empty, so the press only shows a wait
			// message.
			if(mPayBtnFlag)
			{

				payCheckFlag = true;
				SendProtocol_payRequest(payType);
			}
			else
			{
				MyUtil.showToast(this, getString(R.string.data_wait_msg));
			}
		}
		else if(v.getId() == R.id.call_content_navi_btn)
		{
			openMap(1, new String[] {mStartLat, mStartLng, data.getStoreName(), mEndLat, mEndLng, data.getEndArea() });
		}
		else if(v.getId() == R.id.call_content_pay_change_btn)
		{
			// The dialog offers the opposite pay type: card calls switch to 0, all others to 1.
			// The choice waits in mChangePayType until the 29 reply confirms it.
			String changePayInfo = "";
			if(data.getCarduse().equals("1"))
			{
				changePayInfo = getString(R.string.pay_change_question_msg_1);
				mChangePayType = "0";
			}
			else
			{
				changePayInfo = getString(R.string.pay_change_question_msg_2);
				mChangePayType = "1";
			}
			
			mPopupDialog.setType("PayTypeChange");
			mPopupDialog.setTitle(getString(R.string.pay_change_t));
			mPopupDialog.setPayType(mChangePayType);
			mPopupDialog.setContent(changePayInfo);
			mPopupDialog.show();
		}
		else if(v.getId() == R.id.call_content_request_tel_txt)
		{
			if(mTelNumQuickRequest != null && mTelNumQuickRequest.trim().length() != 0 && !mTelNumQuickRequest.equals("-"))
			{
				MyUtil.call(this, mTelNumQuickRequest);
			}
			else
			{
				MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
			}
		}
		else if(v.getId() == R.id.call_content_guest_tel_txt)
		{
			if(mTelNumGuest != null && mTelNumGuest.trim().length() != 0 && !mTelNumGuest.equals("-"))
			{
				MyUtil.call(this, mTelNumGuest);
			}
			else
			{
				MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
			}
			
		}
		else if(v.getId() == R.id.call_content_drivertel_txt)
		{
			
			// The text holds the formatted number from the 6 reply; fewer than five characters
			// count as no number.
			if(mDriverTelText.getText().toString().length() < 5)
			{
				MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
			}
			else
			{
				MyUtil.call(this, mDriverTelText.getText().toString());
			}
			
		}
		else if(v.getId() == R.id.call_content_note_txt)
		{
			// The memo and delay dialogs are built fresh each time with their own listeners, which
			// send protocols 32 and 34.
			mPopupDialogMemo = new PopupDialog(this, mMemoChangeClickListener, null, 2);
			mPopupDialogMemo.setMemo(mNoteText.getText().toString());
			mPopupDialogMemo.show();
		}
		else if(v.getId() == R.id.call_content_changelist_btn)
		{
			// The change list uses the working day for dispatched calls and the call date
			// otherwise, the same key the 6 request used.
			String mLocalDate = mCallType.equals("baecha") ? mWorkingDay : data.getDate();
			MyUtil.startActivity(this, PayChangeListActivity.class, new String[] {mLocalDate, data.getCallNo()});
		}
		else if(v.getId() == R.id.call_content_msg_btn)
		{
			mPopupDialogDelay = new PopupDialog(this, mDelayClickListener, null, 3);
			mPopupDialogDelay.show();
		}
	}
	
	/**
	 * Confirm on the pay dialog reads the amount and months, with empty input meaning 0, then
	 * starts a card payment. Integer.valueOf throws on non-numeric input.
	 */
	private View.OnClickListener mPayClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			String tempResult_FreqSum = mPopupDialogPay.getPayAmt();
			if(tempResult_FreqSum != null && !tempResult_FreqSum.equals(""))
			{
				result_FreqSum = Integer.valueOf(tempResult_FreqSum);
			}
			else
			{
				result_FreqSum = 0;
			}
			
			String tempResult_FreqMonth = mPopupDialogPay.getPayInstallment(); 
			
			if(tempResult_FreqMonth != null && !tempResult_FreqMonth.equals(""))
			{
				result_FreqMonth = Integer.valueOf(mPopupDialogPay.getPayInstallment());
			}
			else
			{
				result_FreqMonth = 0;
			}
			
			payType = "1";
			result_PayType = "2";
			PayRequest("card");
			
			mPopupDialogPay.dismiss();
		}
	};
	
	/**
	 * The cancel is refused when the last 24 reply recorded no approved payment.
	 */
	private View.OnClickListener mPayCancelClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(result_FdateTime.equals("null"))
			{
				MyUtil.showToast(getApplicationContext(), getString(R.string.no_pay_data_msg));
			}
			else
			{
				payType = "2";
				result_PayType = "1";
				PayRequest("card_cancel");
			}
			
			mPopupDialogPay.dismiss();
		}
	};
	
	private View.OnClickListener mMemoChangeClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Sends the edited memo; a successful 32 reply refreshes the screen with a new 6
			// request.
			String[] sendData = { "32",mFinDt, mRcvNo,  mPopupDialogMemo.getMemo() };
			mInterface.send(sendData);
			mPopupDialogMemo.dismiss();
		}
	};
	
	private View.OnClickListener mDelayClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String[] sendData = { "34",mFinDt, mRcvNo, mPopupDialogDelay.getDelayTime() };
			mInterface.send(sendData);
			mPopupDialogDelay.dismiss();
		}
	};

	/**
	 * Type 1 opens navigation with start and end (six entries); any other type opens a
	 * single-point map (three entries). Map types 1 and 2 pick the alternative screens and any
	 * other value the default one.
	 */
	private void openMap(int mapOpenType, String[] dataArray)
	{
		if(mapOpenType == 1)
		{
			switch(mMainActivity.getMapType())
			{
				case 1:
					MyUtil.startActivity(this, LocationNaviNaverActivity.class, dataArray);
					break;
				
				case 2:
					MyUtil.startActivity(this, LocationNaviDaumActivity.class, dataArray);
					break;
				
				default:
					MyUtil.startActivity(this, LocationNaviActivity.class, dataArray);
					break;
			}
		}
		else
		{
			switch(mMainActivity.getMapType())
			{
				case 1:
					MyUtil.startActivity(this, LocationNaverActivity.class, dataArray);
					break;
				
				case 2:
					MyUtil.startActivity(this, LocationDaumActivity.class, dataArray);
					break;
				
				default:
					MyUtil.startActivity(this, LocationActivity.class, dataArray);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never closes an order screen. For type 1 orders it sends the decline, and the 5
		// reply then closes the screen.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mCallType.equals("order"))
		{
			if (mOrderType.equals("1")) {
				mSendCallType = "3";
				SendProtocol();
				if (mTimer != null)
				{
					mTimer.cancel();
					mTimer = null;
				}
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceiveData(NetworkData networkData)
	{
		// Replies arrive as rows of string columns, and the first column of the first row is the
		// protocol code. Everything sits inside one try, so a short row or a bad number drops the
		// reply after printing the stack trace.
		List<String[]> dataList = networkData.getReceiveData();
		String mCode = dataList.get(0)[0];

		try
		{
			if(mCode.equals("1000"))
			{
				// Code 1000 carries the name of the failed server command, shown in the error
				// dialog.
				final String failCommend = dataList.get(0)[1];

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						PopupDailogCreate();
						mPopupDialog.setType("DBError");
						mPopupDialog.setTitle("Error");
						mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
						mPopupDialog.show();
					}
				});
			}
			else if(mCode.equals("5"))
			{
				final String failMsg;
				String failCode;
				// With completion code 5 the failure code and message sit in the second row; with
				// other codes the failure code is the third column and the message is fixed.
				String completeCode = dataList.get(0)[1];

				if(completeCode.equals("5"))
				{
					failCode = dataList.get(1)[0];
					failMsg = dataList.get(1)[1];
				}
				else
				{
					failCode = dataList.get(0)[2];
					failMsg = getString(R.string.cancel_fail_msg);
				}

				// Failure code -1 shows the error dialog unless the screen is already finishing;
				// any other code is treated as success for the action in completeCode.
				if(failCode.equals("-1"))
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								if(!mContentActivity.isFinishing())
								{
									PopupDailogCreate();
									mPopupDialog.setType("ConentError");
									mPopupDialog.setTitle("Error");
									mPopupDialog.setContent(failMsg);
									mPopupDialog.show();
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					if(completeCode.equals("3"))    //   배차취소
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								MyUtil.showToast(mMainActivity, getString(R.string.baecha_cancel_ok_msg));
								mMainActivity.setCallSound(true);
								// When the main activity's call button type is baecha, its
								// SendProtocol_BaechaProc runs before this screen closes.
								if(mMainActivity.getCallBtnType().equals("baecha"))
								{
									mMainActivity.SendProtocol_BaechaProc();
								}
								finish();
							}
						});
					}
					else if(completeCode.equals("4"))   //   배차취소중
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								PopupDailogCreate();
								mPopupDialog.setType("BaechaCancelOk");
								mPopupDialog.setTitle(getString(R.string.baecha_cancel_process_t));
								mPopupDialog.setContent(getString(R.string.baecha_cancel_ok_msg));
								mPopupDialog.show();
							}
						});
					}
					else if(completeCode.equals("5"))   //   완료
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								mMainActivity.CompleteBtn();
								finish();
							}
						});
					}
					else if(completeCode.equals("6"))   // 	배차
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								mMainActivity.BaechaBtn();
								finish();
							}
						});
					}
					else if(completeCode.equals("11") || completeCode.equals("12"))    // 물건수령
					{
				        // The detail request is sent before the screen closes.
				        String[] sendData = { "6", mWorkingDay, data.getCallNo() };
				        mInterface.send(sendData);
						
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								MyUtil.showToast(mMainActivity, "물건수령 처리 되었습니다.");
								mMainActivity.OrderBtn();
								finish();
							}
						});
					}
				}
			}
			else if(mCode.equals("6"))
			{
				// The 6 reply's second row holds the call, read by fixed column: 11 the pay kind,
				// 1 the call date, 2 the receipt number, 9, 10, 18 and 19 the coordinates, 28 and
				// 40 the store and agency numbers.
				final String[] itemData = dataList.get(1);

				data.setCarduse(itemData[11]);
				mStoreName = itemData[3];
				mCallGbn = itemData[0];
				mStartLat = itemData[9];
				mStartLng = itemData[10];
				mEndLat = itemData[18];
				mEndLng = itemData[19];
				mRcvNo = itemData[2];
				// Keeps the first ten characters, the date part sent by the pay, memo and delay
				// requests.
				mFinDt = itemData[1].substring(0, 10);
				mPayBtnFlag = true;
				mStoreNo = itemData[28];
				mAgencyNo = itemData[40];

				// The view updates run on the UI thread in their own try, so a bad column stops
				// only the rest of the display.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							mNoText.setText(String.format("No.%s", mRcvNo));

							String typeStr = itemData[0].equals("1") ? getString(R.string.call_category_1) : getString(R.string.call_category_2);
							mContentTitleText.setText(String.format(getString(R.string.baecha_content2),typeStr));

							if(mCallGbn.equals("1"))
							{
								mRunTypeText.setVisibility(View.GONE);
								if(mCallType.equals("baecha"))
								{
								    mCookTime = itemData[13];
								    mInputTime = itemData[4];
								    setPassTime();
								}
								
								// A guest amount of "null" or "0" hides the row and zeroes
								// result_FreqSum; any other value becomes the default pay amount.
								if(itemData[29].equals("null") || itemData[29].equals("0"))
								{
									result_FreqSum = 0;
									mGuestPayLayout.setVisibility(View.GONE);
								}
								else
								{
									result_FreqSum = Integer.valueOf(itemData[29]);
									mGuestPayLayout.setVisibility(View.VISIBLE);
									String mPayText = MyUtil.intToMoney(mContentActivity, Integer.valueOf(itemData[29]), true);
									mGuestPayText.setText(mPayText);
								}
								
								// The guest phone comes from column 24 and counts as missing below
								// six characters.
								mTelNumGuest = itemData[24].trim().length() < 6 ? "-" : itemData[24].trim();
								if(!mTelNumGuest.equals("-"))
								{
									mGuestTelText.setText(Html.fromHtml(String.format("<u>%s</u>", mTelNumGuest)));
									mGuestTelLayout.setVisibility(View.VISIBLE);
								}
								else
								{
									mGuestTelLayout.setVisibility(View.GONE);
								}
							}
							else
							{
							 	if(mCallType.equals("baecha"))
							 	{
								  	mCookTime = "0";
								    mInputTime = itemData[4];
								    setPassTime();
							 	}
								String mRuntypeTxt = String.format("%s(%s)",itemData[15].equals("1") ? getString(R.string.call_run_type_1) : getString(R.string.call_run_type_2),
																	itemData[16].equals("1") ? getString(R.string.call_fastuse_2) : getString(R.string.call_fastuse_1));
								mRunTypeText.setText(mRuntypeTxt);
								mRunTypeText.setVisibility(View.VISIBLE);
								String mQuickRequestName = (itemData[25].equals("null") || itemData[25].equals("")) ? "-" : itemData[25];
								mTelNumQuickRequest = (itemData[26].equals("null") || itemData[26].equals("")) ? "-" : itemData[26];
								
								if(mQuickRequestName.equals("-") && mTelNumQuickRequest.equals("-"))
								{
									mQuickRequestLayout.setVisibility(View.GONE);
								}
								else
								{
									mQuickRequestLayout.setVisibility(View.VISIBLE);
									if(mQuickRequestName.equals("-"))
									{
										mQuickRequestNameText.setVisibility(View.GONE);
									}
									else
									{
										mQuickRequestNameText.setText(mQuickRequestName);
										mQuickRequestNameText.setVisibility(View.VISIBLE);
									}
									
									if(mTelNumQuickRequest.equals("-"))
									{
										mQuickRequestTelText.setVisibility(View.GONE);
									}
									else
									{
									    if(mCallType.equals("baecha"))
									    {
									        mQuickRequestTelText.setText(Html.fromHtml(String.format("<u>%s</u>", PhoneNumberUtils.formatNumber(mTelNumQuickRequest))));
									    }
									    else
									    {
									        mQuickRequestTelText.setText(PhoneNumberUtils.formatNumber(mTelNumQuickRequest));
									    }
										mQuickRequestTelText.setVisibility(View.VISIBLE);
									}
								}
								
								mEndAreaTitle.setText("도착지");
								// Column 24 also serves as the destination phone when mCallGbn is
								// not 1; as in onCreate, the raw value is stored again after the
								// display check.
								mTelNumEnd = (itemData[24].trim().length() < 6) ? "-" : itemData[24].trim();
								if(!mTelNumEnd.equals("-"))
								{
									mEndAreaTelText.setText(Html.fromHtml(String.format("<u>%s</u>", PhoneNumberUtils.formatNumber(mTelNumEnd))));
									mEndAreaTelLayout.setVisibility(View.VISIBLE);
								}
								else
								{
									mEndAreaTelLayout.setVisibility(View.GONE);
								}
								mTelNumEnd = itemData[24];
								
							}

							// Detail text of "null" or "-" is dropped.
							String mEndAreaDetail = (!itemData[23].equals("null") && !itemData[23].equals("-")) ? itemData[23].trim() : "";
							
							mTelText.setText(itemData[17].equals("null") ? "-" : Html.fromHtml(String.format("<u>%s</u>", itemData[17])));
							mStartAreaText.setText(Html.fromHtml(String.format("<u>%s %s</u>", itemData[5], itemData[6])));
							mEndAreaText.setText(Html.fromHtml(String.format("<u>%s %s</u>", itemData[12], mEndAreaDetail)));
							
							// If reading or trimming columns 31 or 32 fails, the catch hides both
							// address rows.
							try
							{
								((View) mEndAreaJibun.getParent()).setVisibility(itemData[31].trim().length() > 5 ? View.VISIBLE : View.GONE);
								mEndAreaJibun.setText(itemData[31].trim());
								
								((View) mEndAreaRoad.getParent()).setVisibility(itemData[32].trim().length() > 5 ? View.VISIBLE : View.GONE);
								mEndAreaRoad.setText(itemData[32].trim());
							}
							catch (Exception e)
							{
								((View) mEndAreaJibun.getParent()).setVisibility(View.GONE);
								((View) mEndAreaRoad.getParent()).setVisibility(View.GONE);
							}
							
							mTypeText.setText(itemData[35].trim().equals("1") ? "타사 " + itemData[20] : itemData[20]);
							String mAmt = MyUtil.intToMoney(mContentActivity, Integer.valueOf(itemData[14]), true);
							mAmtText.setText(mAmt);
							mTelNum = itemData[17];
							
							// The memo is editable only when the call's date string contains the
							// current working day.
							if(data.getDate().contains(mWorkingDay))
							{
							    mNoteText.setOnClickListener(CallContentActivity.this);
							    mNoteText.setText(Html.fromHtml(String.format("<u>%s</u>",(itemData[7].equals("null") || itemData[7].trim().length() < 1) ? "내용없음" : itemData[7].trim())));
							}
							else
							{
							    mNoteText.setText((itemData[7].equals("null")) ? "-" : itemData[7].trim());
							}

							if(mCallType.equals("baecha"))
							{
								// Pay kind 2 hides the pay and change buttons; kind 1 and all
								// others show them with the matching label.
								if(itemData[11].equals("2"))
								{
									mCardText.setText(R.string.call_pay_type_3);
									mPayBtn.setVisibility(View.GONE);
									mPayTypeChangeBtn.setVisibility(View.GONE);
								}
								else
								{
									if(itemData[11].equals("1"))
									{
										mCardText.setText(R.string.call_pay_type_1);
									}
									else
									{
										mCardText.setText(R.string.call_pay_type_2);
									}
									mPayBtn.setVisibility(View.VISIBLE);
									mPayTypeChangeBtn.setVisibility(View.VISIBLE);
								}
								
								if(itemData[33].equals("42")) //픽업완료
								{
									mPickupBtn.setVisibility(View.GONE);
									mCompleteBtn.setVisibility(View.VISIBLE);
								}
								else
								{
									mPickupBtn.setVisibility(View.VISIBLE);
									findViewById(R.id.call_content_msg_layout).setVisibility(View.VISIBLE);
									mCompleteBtn.setVisibility(View.GONE);
								}
								
								// The action buttons show only when the call's driver in column 36
								// is this driver; otherwise that driver's name and phone are shown
								// instead.
								mBtnLayout.setVisibility(mDriverCode.equals(itemData[36]) ? View.VISIBLE : View.GONE);
								
								mDriverInfoLayout.setVisibility(mDriverCode.equals(itemData[36]) ? View.GONE : View.VISIBLE);
								mDriverNameText.setText(itemData[37].trim());
								mDriverTelText.setText(Html.fromHtml(String.format("<u>%s</u>", PhoneNumberUtils.formatNumber(itemData[38]))));
							}
							else
							{
								if(itemData[11].equals("1"))
								{
									mCardText.setText(R.string.call_pay_type_1);
								}
								else if(itemData[11].equals("2"))
								{
									mCardText.setText(R.string.call_pay_type_3);
								}
								else
								{
									mCardText.setText(R.string.call_pay_type_2);
								}
							}
							
							if(mCallType.equals("baecha"))
							{
								mSubData1TitleText.setText(R.string.time_t);
								mSubData2TitleText.setText(R.string.passtime_t);
							}
							else
							{
								mSubData1TitleText.setText(getString(R.string.baechatime_t));
								mSubData2TitleText.setText(getString(R.string.completiontime_t));
								// Dispatch and completion times are cut to sixteen characters.
								mSubData1Text.setText(itemData[21].substring(0,16));
								mSubData2Text.setText(itemData[22].substring(0,16));
								
								// A completed call whose completion time parses and is less than
								// five days old, 1000*60*60*24*5 = 432,000,000 ms, loads payment
								// data with a 24 request. With payCheckFlag clear, that reply can
								// only reveal the pay button, and only for van code 8.
								Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).parse(itemData[22].trim(), new ParsePosition(0));
								if(endDate != null)
								{
									Long diffDate = System.currentTimeMillis() - endDate.getTime();
									if(diffDate < 1000*60*60*24*5) // 5일 미만 
									{
										SendProtocol_payRequest(payType);
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			else if(mCode.equals("24"))
			{
				final String[] itemData = dataList.get(1);
				regNo_t = itemData[2];
				van_t = itemData[3];
				van_code = itemData[9];
				cardId = itemData[10];
				result_FapprovalNo = itemData[4].trim();
				
				// Column 8 of "0" or "2" means no recorded payment. Otherwise a non-empty approval
				// number brings its date, months and amount, and the amount replaces
				// result_FreqSum.
				if(itemData[8].equals("0") || itemData[8].equals("2"))
				{
					//결제 실패시, 결제 실패 
					result_FdateTime = "null";
					result_FreqMonth = 0;
				}
				else //결제 성공시, 결제데이타 저장 
				{
					if(!result_FapprovalNo.equals(""))
					{
						// Takes the first ten characters and removes the dashes, so
						// "YYYY-MM-DD..." becomes "YYYYMMDD".
						result_FdateTime = itemData[7].substring(0, 10).replace("-", "").trim();
						result_FreqMonth = Integer.valueOf(itemData[6].trim());
						result_FreqSum = Integer.valueOf(itemData[5].trim());
					}
					else
					{
						result_FdateTime = "null";
						result_FreqMonth = 0;
					}
				}
				
				// payCheckFlag is set only by the pay and complete buttons, so a "24" reply
				// triggered automatically from the "6" handler takes the else branch. The reply
				// that answers a button clears it again.
				if(payCheckFlag)
				{
					payCheckFlag = false;
					// Both settings must differ from "null"; otherwise a notice that the store
					// cannot take payment is shown.
					if(!regNo_t.equals("null") && !van_t.equals("null"))
					{
						if(mFinishPayCheckFlag)
						{
							if(result_FdateTime.equals("null"))
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										try
										{
											if(!mContentActivity.isFinishing())
											{
												PopupDailogCreate();
												mPopupDialog.setType("payFinishFail");
												mPopupDialog.setTitle(getString(R.string.information_t));
												mPopupDialog.setContent(getString(R.string.pay_no_finish_msg));
												mPopupDialog.show();
											}
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
									}
								});
							}
							else
							{
								mSendCallType = "5";
								SendProtocol();
							}
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									try
									{
										if(!isFinishing())
										{
											// The pay dialog opens with the recorded amount and
											// months, and the installment field shows only for van
											// code 8.
											mPopupDialogPay = new PopupDialog(CallContentActivity.this, mPayClickListener, mPayCancelClickListener, 0);
											mPopupDialogPay.setPayAmt(result_FreqSum);
											mPopupDialogPay.setPayInstallment(result_FreqMonth);
											mPopupDialogPay.setInstallment(van_code.equals("8") ? View.VISIBLE : View.GONE);
											mPopupDialogPay.show();
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								PopupDailogCreate();
								mPopupDialog.setType("payRequestFail");
								mPopupDialog.setTitle(getString(R.string.information_t));
								mPopupDialog.setContent(getString(R.string.no_pay_store_msg));
								mPopupDialog.show();
							}
						});
					}
				}
				else
				{
					// An automatic reply only reveals the button layout and pay button, and only
					// for van code 8.
					if(van_code.equals("8"))
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								mBtnLayout.setVisibility(View.VISIBLE);
								mPayBtn.setBackgroundResource(R.drawable.btn_start);
								mPayBtn.setVisibility(View.VISIBLE);
							}
						});
					}
				}

			}
			else if(mCode.equals("25"))
			{
				// Success clears the stored card data. When mFlag is false, as after the onCreate
				// lastquery, it is reset and no toast is shown.
				final String result = dataList.get(0)[1];
				final String tempPayType = result_PayType;
				
				if(result.equals("1"))
				{
					mMainActivity.setCardData("","","","","","","","");
					
					if(!mFlag)
					{
						mFlag = true;
						return;
					}
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(result.equals("1"))
						{
							// result_PayType of 1 means a payment and anything else a cancel, as
							// set in onActivityResult before the 25 request.
							if(tempPayType.equals("1"))
							{
								MyUtil.showToast(CallContentActivity.this, getString(R.string.pay_ok_msg));
							}
							else
							{
								MyUtil.showToast(CallContentActivity.this, getString(R.string.pay_cancel_msg));
							}
						}
						else
						{
							PopupDailogCreate();
							mPopupDialog.setType("payResultFail");
							mPopupDialog.setTitle(getString(R.string.information_t));
							mPopupDialog.setContent(getString(R.string.pay_fail_msg));
							mPopupDialog.show();
						}
					}
				});
			}
			else if(mCode.equals("29"))
			{
				final String result = dataList.get(0)[1];
				final String tempPayTypeText;
				String tempPayTypeText2 = "";
				if(result.equals("1"))
				{
					// The type chosen in onClick is applied only after the server confirms. The
					// label is worked out here and set on the UI thread.
					data.setCarduse(mChangePayType);
					
					if(data.getCarduse().equals("1"))
					{
						tempPayTypeText2 = getString(R.string.call_pay_type_1);
					}
					else if(data.getCarduse().equals("2"))
					{
						tempPayTypeText2 = getString(R.string.call_pay_type_3);
					}
					else
					{
						tempPayTypeText2 = getString(R.string.call_pay_type_2);
					}
				}
				tempPayTypeText = tempPayTypeText2;
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(result.equals("1"))
						{
							MyUtil.showToast(CallContentActivity.this, getString(R.string.pay_change_ok_msg));
							mCardText.setText(tempPayTypeText);
						}
						else
						{
							MyUtil.showToast(CallContentActivity.this, String.format(getString(R.string.pay_change_fial_msg),result));
						}
					}
				});
			}
			else if(mCode.equals("32"))
			{
				String result = dataList.get(0)[1];
				if(result.equals("1"))
				{
					// Refreshes the details with the same date key the screen used in onCreate.
					String[] sendData = { "6", mWorkingDay, data.getCallNo() };
					if(mCallType.equals("complete"))
					{
						sendData[1] = data.getDate();
					}
					
					mInterface.send(sendData);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							MyUtil.showToast(CallContentActivity.this, "수정에 실패하였습니다");
						}
					});
				}
			} 
			else if(mCode.equals("33"))
			{
				try
				{
					// A positive transaction number launches the payment app with mode, the saved
					// query, the transaction number and the dongle type. A non-numeric value lands
					// in the catch and shows a toast, and zero or a negative value does nothing.
					long tranNo = Long.parseLong(dataList.get(0)[1]);
					if(tranNo > 0)
					{
	                    mSmartroParam += "&tranno=" + dataList.get(0)[1];
	    				
	    				Intent smartroIntent = new Intent() ;
				        smartroIntent.setAction(Intent.ACTION_VIEW);
				        smartroIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				        smartroIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    	smartroIntent.setData(Uri.parse("smartroapp://freepaylink?mode=normal&" + mSmartroParam + "&dongletype="+mMainActivity.getDongleType()));
				    	smartroIntent.setPackage("com.smartro.secapps.freepay");
				    	
			            startActivityForResult(smartroIntent , REQUEST_SMARTRO) ;
			            
						String de = result_FdateTime;					// 취소 시 정산 - 승인 일자 
						if(mTranType.equals("card"))					// 결재 시 정산 - 시스템 일자 
						{
							de = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						}
			            // Stores the transaction on the main activity together with the total
			            // through setAmt; the 25 reply and the failure paths clear it again with
			            // empty strings.
			            mMainActivity.setCardData(regNo_t, cardId, dataList.get(0)[1], mTranType, de, mFinDt, mRcvNo, mDriverCode);
			            
			            mMainActivity.setAmt(result_FreqSum);
			            // Makes sure the 25 reply for this payment shows its toast.
			            mFlag = true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							MyUtil.showToast(CallContentActivity.this, "데이터(TranNo) 읽기에 실패하였습니다.");
						}
					});
				}
			}
			else if(mCode.equals("34"))
			{
				// A first column of 1 in the 34 reply means the delay message was sent.
				if(dataList.get(0)[1].equals("1"))
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							MyUtil.showToast(CallContentActivity.this, "지연 메세지 보내기에 성공하였습니다");
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							MyUtil.showToast(CallContentActivity.this, "지연 메세지 보내기에 실패하였습니다");
						}
					});
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
