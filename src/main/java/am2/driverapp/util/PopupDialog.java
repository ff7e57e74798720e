/*
 * Shows the driver app's modal popups and turns a tap on confirm, cancel, a penalty option or
 * agree/refuse into calls on the app's running screens. The one-argument constructor inflates a
 * shared layout with seven buttons that all route to onClick. Callers then fill title, content,
 * push, notice and call fields, and setType picks which buttons show; onClick later dispatches on
 * that same type string. The four-argument constructor instead inflates a route, message, delay or
 * payment layout whose main buttons go to caller listeners, and its getters read back what was
 * typed.
 */
package am2.driverapp.util;

import am2.driverapp.R;
import am2.driverapp.activity.CallContentActivity;
import am2.driverapp.activity.LoadingActivity;
import am2.driverapp.activity.MainActivity2;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog Confirm Button Event 처리
 */
public class PopupDialog extends Dialog implements View.OnClickListener{
    
    /**
     * Host activity: it launches the follow-up intents, and many OK and cancel branches finish it
     * after the dialog closes.
     */
    private Activity mContext;
    
    private String mTitle;
    private String mContent;
    private String mType;
    /**
     * Holds whether the latest setType call changed the type; it stays false until setType is
     * first called.
     */
    private Boolean isTypeChange					= false;
    private String mCallNo;
    private String mCallCategory;
    private String mNoticeNo;
    /**
     * The value "-1" means no push number was set; read-all requests in onClick are skipped while
     * it stays so.
     */
    private String mPushNo							= "-1";
    /**
     * Notice numbers marked read one by one in the Command4Push branch, which skips null slots.
     */
    private String [] mNoticeNoArr;
    /**
     * Starts empty rather than null, so the push type comparisons in onClick do not throw when
     * setPushType was never called.
     */
    private String mPushMsgType						= "";
    private String mPayType;
    
    private ImageView mOkBtn;
    private ImageView mCancelBtn;
    private ImageButton mPenaltyWaitBtn;
    private ImageButton mPenaltyCallWaitBtn;
    private ImageButton mPenaltyAmtBtn;
    /**
     * Penalty options to offer. setPenaltyCode turns these flags on, clearPenaltyCode turns them
     * off, and layoutChange reads them to show the matching buttons.
     */
    private Boolean mPenaltyCode_10					= false;
    private Boolean mPenaltyCode_20					= false;
    private Boolean mPenaltyCode_30					= false;
    
    private ImageView mAgressBtn;
    private ImageView mRefuseBtn;
    
    private EditText mPayAmtEdt;
    private EditText mPayInstallEdt;
    
    private EditText mMemoEdt;
    
    private EditText mDelayEdt;
    
    /**
     * Copied from each activity's static field at construction, so a static reference replaced
     * later is not seen by a dialog that is already built.
     */
    private LoadingActivity mLoadingActivity;
    private MainActivity2 mMainActivity;
    private CallContentActivity mContentActivity;
    
    /**
     * 생성자
     * @param context Activity
     */
    public PopupDialog(Activity context){
        super(context);
        
        // Window features must be requested before setContentView; the transparent background lets
        // the layout's own drawing show instead of the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_dialog);
        // Neither the back key nor an outside tap closes this dialog, so it closes through dismiss
        // calls in onClick or from callers.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        mContext = context;
        
        mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;
        mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
        mContentActivity = (CallContentActivity) CallContentActivity.mContentActivity;
        
        
        // All seven buttons share this dialog as listener; onClick tells them apart by view id,
        // and layoutChange decides which ones are visible.
        mOkBtn = (ImageView) findViewById(R.id.popup_ok_btn);
        mCancelBtn = (ImageView) findViewById(R.id.popup_cancel_btn);
        mPenaltyWaitBtn = (ImageButton) findViewById(R.id.popup_penalty_wait);
        mPenaltyCallWaitBtn = (ImageButton) findViewById(R.id.popup_penalty_call_wait);
        mPenaltyAmtBtn = (ImageButton) findViewById(R.id.popup_penalty_amt);
        
        mAgressBtn = (ImageView) findViewById(R.id.popup_agree_btn);
        mRefuseBtn = (ImageView) findViewById(R.id.popup_refuse_btn);
        
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPenaltyWaitBtn.setOnClickListener(this);
        mPenaltyCallWaitBtn.setOnClickListener(this);
        mPenaltyAmtBtn.setOnClickListener(this);
        mAgressBtn.setOnClickListener(this);
        mRefuseBtn.setOnClickListener(this);
        
    }
    
    /**
     * 생성자
     * @param activity Activity
     * @param RoadStart 확인(첫 번째) 버튼 리스너
     * @param RoadEnd 두 번째 버튼 리스너
     * @param popupMode 1: 길안내, 2: 메시지, 3: 지연시간, 그 외: 결제
     */
    public PopupDialog(Activity activity, View.OnClickListener RoadStart,View.OnClickListener RoadEnd, int popupMode){
        super(activity);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the other constructor, cancelable is left at the Dialog default here, so only
        // outside taps are blocked.
        setCanceledOnTouchOutside(false);
        
        // Each mode inflates its own layout and looks up only that layout's views, so only the
        // getters for the chosen mode apply. Example: popupMode 3 fills mDelayEdt only, and
        // mPayAmtEdt stays unset.
        switch (popupMode){
            
            case 1 :
                setContentView(R.layout.popup_dialog_road);
                findViewById(R.id.popup_start_road_btn).setOnClickListener(RoadStart);
                findViewById(R.id.popup_end_road_btn).setOnClickListener(RoadEnd);
                break;
                
            case 2 :
                setContentView(R.layout.popup_dialog_msg);
                findViewById(R.id.okbtn).setOnClickListener(RoadStart);
                // Cancel comes back to onClick; mType is set to empty so that no type check
                // matches there and the tap only dismisses.
                findViewById(R.id.popup_cancel_btn).setOnClickListener(this);
                mMemoEdt = (EditText) findViewById(R.id.messageedit);
                mType = "";
                break;
                
            case 3 :
                setContentView(R.layout.popup_dialog_delay);
                // Same wiring as the message mode: the caller's listener confirms, and cancel goes
                // to onClick with an empty type.
                findViewById(R.id.okbtn).setOnClickListener(RoadStart);
                findViewById(R.id.popup_cancel_btn).setOnClickListener(this);
                mDelayEdt = (EditText) findViewById(R.id.popup_time);
                mType = "";
                break;
                
            default : 
                setContentView(R.layout.popup_dialog_pay);
                // In payment mode both buttons go to caller listeners and mType is left unset,
                // since this dialog's onClick is not attached here.
                findViewById(R.id.popup_pay_btn).setOnClickListener(RoadStart);
                findViewById(R.id.popup_pay_cancel_btn).setOnClickListener(RoadEnd);
                mPayAmtEdt = (EditText) findViewById(R.id.popup_pay_amt);
                mPayInstallEdt = (EditText) findViewById(R.id.popup_pay_installment);
                break;
        }
        
    }
    
    /**
     * Returns the amount field's raw text without parsing, so empty or non-numeric input comes
     * back as typed.
     */
    public String getPayAmt(){
        return mPayAmtEdt.getText().toString();
    }
    
    /**
     * Zero or a negative value clears the field instead of being shown. Example: 0 gives an empty
     * box, and 15000 gives "15000".
     */
    public void setPayAmt(Integer value){
        
        if(value > 0){
            mPayAmtEdt.setText(value.toString());
        } else {
            mPayAmtEdt.setText("");
        }
    }
    
    public String getPayInstallment(){
        
        return mPayInstallEdt.getText().toString();
        
    }
    
    /**
     * Same rule as setPayAmt: only a positive value is written into the field.
     */
    public void setPayInstallment(Integer value){
  
        if(value > 0){
            mPayInstallEdt.setText(value.toString());
        } else {
            mPayInstallEdt.setText("");
        }
    }
    
    /**
     * Takes a View visibility constant such as View.GONE to hide or show the installment row of
     * the payment layout.
     */
    public void setInstallment(int visibility){
        findViewById(R.id.popup_pay_inslayout).setVisibility(visibility);
    }
    
    /**
     * Message mode only; the other modes never look up mMemoEdt.
     */
    public void setMemo(String message){
        mMemoEdt.setText(message);
    }
    
    public String getMemo(){
        return mMemoEdt.getText().toString();
    }
    
    //delay
    public String getDelayTime(){
        // Returns the delay field's text unparsed; delay mode only.
        return mDelayEdt.getText().toString();
    }
    
    /**
     * Dispatches on the view id first, then on mType for the OK and cancel buttons. Those two
     * branches call equals on mType, so it must have been set through setType or by a mode
     * constructor.
     */
    @Override
    public void onClick(View v) {
        // OK closes the dialog first and then runs the action for the current type; a type with no
        // branch here only closes.
        if(v.getId() == R.id.popup_ok_btn){
            dismiss();
            // Error and finished states whose only action is to close the host screen.
            if(mType.equals("NetworkError") || mType.equals("PhoneNumberError") || 
                    mType.equals("MemberCheckFail") || mType.equals("LodingDBError") || 
                    mType.equals("DBError") || mType.equals("ConentError") || mType.equals("ScheduleInputSucc")){
                mContext.finish();
                
            } else if(mType.equals("AppClose") || mType.equals("MainDBError")
                    || mType.equals("WorkEnd") || mType.equals("AppCloseOrder") || mType.equals("WorkEndError")){
                // These closing types notify through the loading screen before the host finishes.
                mLoadingActivity.SendProtocol_AppClose();
                mContext.finish();
                
            } else if(mType.equals("WorkStartError")){
                MyUtil.startActivity(mContext, MainActivity2.class, "true");
                mContext.finish();
                
            } else if(mType.equals("Baecha") || mType.equals("BaechaCancelOk")){
                
                mMainActivity.BaechaBtn();
                mContext.finish();
                
            } else if(mType.equals("BaechaCancelPenalty")){                
                
                // The send type is set to "4" before sending, so SendProtocol reads the new type;
                // the host stays open.
                mContentActivity.setSendCallType("4");
                mContentActivity.SendProtocol();
                
            } else if(mType.equals("BaechaComplete")){
                mMainActivity.CompleteBtn();
                mContext.finish();
            } else if(mType.equals("RelaxationError")){
                mMainActivity.setRelaxationCode("1");
            } else if(mType.equals("WorkClose")){
                mMainActivity.WorkEnd();
            } else if(mType.equals("WorkStartTimeFail")){
                mContext.finish();
            } else if(mType.equals("CallError")){
            	// 별도 처리 없음
            } else if (mType.equals("PushPopup")) {
                
                // If the main screen is finishing, the push restarts from the loading screen,
                // carrying the push number. Otherwise the push type picks an action on the main
                // screen, which is then brought forward with SINGLE_TOP so that a running instance
                // is reused. Any exception falls back to the loading-screen path.
                try {
                    
                    if (mMainActivity.isFinishing()) {
                        if (!mLoadingActivity.isFinishing()) {
                            mLoadingActivity.finish();
                            
                        }
                        Intent intent = new Intent(mContext, LoadingActivity.class);
                        intent.putExtra("PushNo", mPushNo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                        
                    } else {
                        
                        // Example: type "402" calls BaechaBtn when the call button is in "baecha"
                        // state; in any other state nothing runs before the main screen is shown.
                        if (mPushMsgType.equals("400") || mPushMsgType.equals("401") || mPushMsgType.equals("403")) {
                            mMainActivity.setPushPopup();
                            
                        } else if (mPushMsgType.equals("402") || mPushMsgType.equals("405") || mPushMsgType.equals("407")
                                    || mPushMsgType.equals("408")) {
                            
                            if(mMainActivity.getCallBtnType().equals("baecha"))
                                mMainActivity.BaechaBtn();
                            
                        } else if (mPushMsgType.equals("200")) {
                            mLoadingActivity.pushNoticeDataSend(mMainActivity,  mNoticeNo, true);
                        }
                        
                        Intent intent = new Intent(mContext, MainActivity2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                        
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(mContext, LoadingActivity.class);
                    intent.putExtra("PushNo", mPushNo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                    
                }
                
                // Runs after either path: the host closes and the notification with id 2 is
                // cleared.
                mContext.finish();
                NotificationManager notifManager = (NotificationManager) mContext.getSystemService(Service.NOTIFICATION_SERVICE);
                notifManager.cancel(2); 
                
            }else if (mType.equals("PushPopupOpen")) {
                
                // For a push shown inside the running app: types 400/401/403 set the push popup
                // and bring the main screen forward. The 402 group restarts refresh and marks
                // pushes read, and "200" sends notice data and leaves the host open.
                if (mPushMsgType.equals("400") || mPushMsgType.equals("401") || mPushMsgType.equals("403")) {
                    
                    mMainActivity.setPushPopup();
                    Intent intent = new Intent(mContext, MainActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                    mContext.finish();
                    
                } else if (mPushMsgType.equals("402") || mPushMsgType.equals("405") || mPushMsgType.equals("407")
                        || mPushMsgType.equals("408")) {
                    
                    if(mMainActivity.getCallBtnType().equals("baecha"))
                        mMainActivity.BaechaBtn();
                    
                    mMainActivity.RefreshTimerStart();
                    
                    // Read-all is sent only when a push number other than "-1" was set.
                    if(!mPushNo.equals("-1"))
                        mMainActivity.SendProtocol_PushReadAll(mPushNo);
                    mContext.finish();
                    
                    
                } else if (mPushMsgType.equals("200")) {
                    mLoadingActivity.pushNoticeDataSend(mContext,  mNoticeNo, false);
                    
                    if(!mPushNo.equals("-1"))
                        mMainActivity.SendProtocol_PushReadAll(mPushNo);
                    
                }
                
            } else if (mType.equals("PopupNoticePush") || mType.equals("PopupNoticePushAppOpen")) {
                // Both notice-push types mark the notice read and restart the refresh timer; only
                // PopupNoticePush also closes the host.
                mLoadingActivity.SendProtocol_Notice_Read(mNoticeNo, "PushPopup");
                mMainActivity.RefreshTimerStart();
                
                if(mType.equals("PopupNoticePush"))
                    mContext.finish();
                
            } else if (mType.equals("PopupNotice")) {
                mLoadingActivity.SendProtocol_Notice_Read(mNoticeNo, "Loding");
                
            } else if (mType.equals("PopupNoticeReadFail")) {
                mLoadingActivity.nextActivity();
            } else if (mType.equals("PenaltyProcessFail")) {                
                mMainActivity.setPenaltyFailPopup();
                
            } else if (mType.equals("BaechaError")) {                
                mMainActivity.setCallSound(true);
                
            } else if (mType.equals("CheckBillAppChecked")) {
                // Each store-link type opens a view intent on a fixed store address; the host
                // stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=devcrane.android.checkbill.activity"));
                mContext.startActivity(intent);
            } else if (mType.equals("RoadViewAppCheck")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=net.daum.android.map"));
                mContext.startActivity(intent);
            } else if (mType.equals("TPayAppChecked")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=kr.co.JTNet.mobilepayment"));
                mContext.startActivity(intent);
            } else if (mType.equals("SmartroAppChecked")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.smartro.secapps.freepay"));
                mContext.startActivity(intent);
            } else if (mType.equals("GPSCheckFail")) {
                // Opens the system location settings screen; for this type, cancel closes the host
                // instead.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            } else if (mType.contains("Command4Push")) {
                
                mMainActivity.setRefreshPopupCheck(false);
                
                // The array must have been set through setNoticeNo(String[]) before this branch
                // runs.
                if(mNoticeNoArr.length > 0){    
                    for(int i = 0; i  < mNoticeNoArr.length; i++){
                        
                        if(mNoticeNoArr[i] != null)
                            mLoadingActivity.SendProtocol_Notice_Read(mNoticeNoArr[i], "PushPopup");
                    }
                }
                
                if(mMainActivity.getCallBtnType().equals("baecha") || mType.equals("Command4Push2") ) 
                    mMainActivity.BaechaBtn();
                
                if(!mPushNo.equals("-1"))
                    mMainActivity.SendProtocol_PushReadAll(mPushNo);
                
                mMainActivity.RefreshTimerStart();
                mMainActivity.setCallSound(true);
                
            } else if (mType.equals("Commend4PushBaecha")) {
                
                // This type is spelled differently from Command4Push, so the contains check above
                // does not catch it and it reaches this branch.
                mMainActivity.setRefreshPopupCheck(false);
                mMainActivity.OrderBtn();
                
                if(!mPushNo.equals("-1"))
                    mMainActivity.SendProtocol_PushReadAll(mPushNo);
                
                mMainActivity.setCallSound(true);
                
            } else if (mType.equals("GPSCheckFailEnd")) {
                
                // Closes both the main and the loading screens rather than only the host.
                mMainActivity.finish();
                mLoadingActivity.finish();
                
            } else if (mType.equals("MinVersionCheck")) {
                // Opens the store page for this app's own package, then closes the host.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=am2.driverapp")));
                mContext.finish();
            } else if (mType.equals("PayTypeChange")) {
                // Sends the pay type stored by setPayType; the dialog is already dismissed and the
                // host stays open.
                mContentActivity.SendProtocol_payTypeChange(mPayType);
                
            }

        } else if(v.getId() == R.id.popup_penalty_wait){
            // Each penalty button sends its own code: call wait 10, wait 20, amount 30, matching
            // the flags layoutChange used to show it. It then restarts refresh and call sound
            // before closing.
            mMainActivity.SendProtocol_Penalty("20");
            mMainActivity.RefreshTimerStart();
            mMainActivity.setCallSound(true);
            dismiss();
        } else if(v.getId() == R.id.popup_penalty_call_wait){
            mMainActivity.SendProtocol_Penalty("10");
            mMainActivity.RefreshTimerStart();
            mMainActivity.setCallSound(true);
            dismiss();
        } else if(v.getId() == R.id.popup_penalty_amt){
            mMainActivity.SendProtocol_Penalty("30");
            mMainActivity.RefreshTimerStart();
            mMainActivity.setCallSound(true);
            dismiss();
        } else if(v.getId() == R.id.popup_agree_btn){
            // Agree sends process code "2" and refuse sends "4", with the call number and category
            // set earlier; only refuse turns call sound back on.
            mMainActivity.SendProtocol_BaechaProc("2", mCallNo, mCallCategory);
            dismiss();
        } else if(v.getId() == R.id.popup_refuse_btn){
            mMainActivity.SendProtocol_BaechaProc("4", mCallNo, mCallCategory);
            mMainActivity.setCallSound(true);
            dismiss();
        } else if(v.getId() == R.id.popup_cancel_btn){
            // Runs the cancel action for the current type. The dismiss below runs for every type,
            // including the empty type of the message and delay modes.
            if (mType.equals("PushPopup")) {                
                NotificationManager notifManager = (NotificationManager) mContext.getSystemService(Service.NOTIFICATION_SERVICE);
                notifManager.cancel(2); 
                mContext.finish();
            } else if (mType.equals("PushPopupOpen")) {
                mMainActivity.RefreshTimerStart();                
                mContext.finish();
            } else if (mType.equals("AppCloseOrder")) {                
                  mMainActivity.RefreshTimerStart();
            } else if (mType.equals("GPSCheckFail")) { 
                mContext.finish();
            } else if (mType.equals("MinVersionCheck")) { 
                mContext.finish();
            }
            
            dismiss();
        }
        
    }

    //PenaltyCode 셋팅
    public void setPenaltyCode(int penaltyCode) {

        // Adds one option per call and ignores other codes; for example, 10 then 30 offers call
        // wait and amount. Call it before setType("PenaltyProcess"), which reads the flags.
        if(penaltyCode == 10){
            mPenaltyCode_10 = true;	
        }else if(penaltyCode == 20){
            mPenaltyCode_20 = true;
        }else if(penaltyCode == 30){
            mPenaltyCode_30 = true;
        }
    }
    //PenaltyCode 초기화
    public void clearPenaltyCode() {
        mPenaltyCode_10 = mPenaltyCode_20 = mPenaltyCode_30 = false;
    }
    //PopupType 셋팅
    public void setType(String str) {
        
        
        
        // Compares with the previous type before overwriting it; a null previous type counts as a
        // change, so the first call sets the flag true.
        if(mType == null || !mType.equals(str)){
            isTypeChange = true;
        } else {
            
            isTypeChange = false;
        }
        
        mType = str;
        // Redraws the buttons at once, so this needs the buttons that the one-argument constructor
        // looks up.
        layoutChange();
    }
    
    //타입변화 체크
    public Boolean isTypeChange(){
        return isTypeChange;        
    }

    //PopupTitle 셋팅
    public void setTitle(String str) {
        // Stores the title without redrawing. It appears at the next dataChange, which setContent
        // triggers, so set the title before the content.
        mTitle = str;
    }

    //PopupContent 셋팅
    public void setContent(String str) {
        mContent = str;
        dataChange();
    }

    //CallNo 셋팅
    public void setCallNo(String str) {
        mCallNo = str;
    }

    //CallCategory 셋팅
    public void setCallCategory(String str) {
        mCallCategory = str;
    }
    
    //PushType 셋팅
    public void setPushType(String str) {
        mPushMsgType = str;
    }
    
    //NoticeNo 셋팅
    public void setNoticeNo(String str) {
        mNoticeNo = str;
    }
    
    //NoticeNo 셋팅
    public void setNoticeNo(String [] str) {
        mNoticeNoArr = str;
    }
    
    //PushNo 셋팅
    public void setPushNo(String str) {
        // Replaces the "-1" default; onClick sends read-all requests only for other values.
        mPushNo = str;
    }
    
    //PayType 셋팅
    public void setPayType(String str) {
        mPayType = str;
    }
    

    /**
     * Sends the stored notice number through the loading screen, with the host as context and
     * false as the flag, as the "200" branch of PushPopupOpen does.
     */
    public void noticePopup(){
        mLoadingActivity.pushNoticeDataSend(mContext,  mNoticeNo, false);
    }
    
    public void mainRefreshTimerStop(){
        mMainActivity.RefreshTimerStop();
    }
    
    /**
     * Writes both stored strings into the shared layout's text views, so this needs the
     * one-argument constructor's layout.
     */
    public void dataChange(){
        ((TextView) findViewById(R.id.popup_title_txt)).setText(mTitle);
        ((TextView) findViewById(R.id.popup_content_txt)).setText(mContent);
    }

    public void layoutChange(){
        
        // Every button is hidden first so that none stays visible from a previous type when the
        // dialog is reused.
        mOkBtn.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mPenaltyCallWaitBtn.setVisibility(View.GONE);
        mPenaltyWaitBtn.setVisibility(View.GONE);
        mPenaltyAmtBtn.setVisibility(View.GONE);
        mAgressBtn.setVisibility(View.GONE);
        mRefuseBtn.setVisibility(View.GONE);
        
        // Penalty popups show only the flagged options, with no OK or cancel, so a penalty button
        // is the only button that closes them.
        if(mType.equals("PenaltyProcess")){
            
            if(mPenaltyCode_10){
                mPenaltyCallWaitBtn.setVisibility(View.VISIBLE);
            }
            if(mPenaltyCode_20){
                mPenaltyWaitBtn.setVisibility(View.VISIBLE);
            }
            
            if(mPenaltyCode_30){
                mPenaltyAmtBtn.setVisibility(View.VISIBLE);
            }
            
        }else if(mType.equals("BaechaCoercion")){
            
            // BaechaCoercion shows only agree and refuse.
            mAgressBtn.setVisibility(View.VISIBLE);
            mRefuseBtn.setVisibility(View.VISIBLE);
            
        }else if(!mType.equals("WorkClose") && !mType.equals("AppClose") && !mType.equals("PushPopup") && !mType.equals("PushPopupOpen")
                && !mType.equals("BaechaCancelPenalty") && !mType.equals("AppCloseOrder")  && !mType.equals("CheckBillAppChecked") && !mType.equals("TPayAppChecked") && !mType.equals("SmartroAppChecked") && !mType.equals("GPSCheckFail") && !mType.equals("MinVersionCheck") && !mType.equals("PayTypeChange") && !mType.equals("RoadViewAppCheck")){
            // Any type not named in the list above gets OK alone; "DBError", for example, shows
            // just OK.
            mOkBtn.setVisibility(View.VISIBLE);
        } else {
            // Listed types get both OK and cancel; "GPSCheckFail", for example, shows both, and
            // its cancel closes the host.
            mOkBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
            
            // A push shown inside the app also calls SoundPlay with the stored title.
            if (mType.equals("PushPopupOpen")) 
                mMainActivity.SoundPlay(mTitle);
            
        }
    }
    
}
