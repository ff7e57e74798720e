/*
 * Lists amount records for the current driver over a chosen date range and sends check and
 * withdrawal requests on them. AmtModule owns the list adapter and sends the list requests, so
 * onCreate, both date listeners and ReceiveHandler refresh the screen by resending with the shared
 * sDate, eDate, mType and mGbn. The date pickers accept only ranges whose start is not after the
 * end. Clicks on checkable rows and the withdrawal dialog's buttons send CHCK and PAYT requests
 * through Network.WebProc, passing mHandler, whose ReceiveHandler reads the replies as status:text
 * strings.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.AmtAdapter;
import am2.driverapp.data.AmtData;
import am2.driverapp.data.AmtModule;
import am2.driverapp.network.Network;
import am2.driverapp.util.MyUtil;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AmtListActivity extends Activity
        implements AdapterView.OnItemClickListener {

    /**
     * Latest WithdrawDialog built by showPopup; the dialog shows itself, and this reference is
     * only cleared on back.
     */
    private Dialog 		mDialog = null;
    private AmtModule	mAmtModule = null;
    private AmtAdapter  mAdapter = null;

    private LoadingActivity mLoadingActivity;

    private TextView	mDateStartText;
    private TextView	mDateEndText;

    /**
     * Picker fields use Calendar's zero-based month, so March is 2, and seed the DatePickerDialogs
     * so they reopen on the last accepted dates.
     */
    private Integer	mYearStart;
    private Integer	mMonthStart;
    private Integer	mDayStart;
    private Integer	mYearEnd;
    private Integer	mMonthEnd;
    private Integer	mDayEnd;
    /**
     * sDate and eDate are the yyyy-MM-dd bounds sent with each list and total request.
     */
    private String	sDate;
    private String	eDate;

    private Handler mHandler;

    private String mDriverCode;
    private String mType;

    private String	mGbn;
    /**
     * Set true when a picker opens and cleared on its first onDateSet, so a repeated callback from
     * the same dialog sends no second request.
     */
    private boolean firedStart = true;
    private boolean firedEnd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amt_list);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mLoadingActivity = (LoadingActivity) LoadingActivity.mLoadingActivity;

        if(mLoadingActivity == null) {
            finish();
            return ;
        }

        mDriverCode = mLoadingActivity.getDriverCode();
        // Precondition: the "data" extra is set, since mType.equals is called on it below.
        mType = getIntent().getStringExtra("data");

        mAmtModule = new AmtModule(this);
        mAdapter = mAmtModule.getAdapter();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mDateStartText = (TextView)findViewById(R.id.amt_list_date_start_txt);
        mDateEndText = (TextView)findViewById(R.id.amt_list_date_end_txt);

        Calendar c = Calendar.getInstance();

        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);

        mYearEnd = c.get(Calendar.YEAR);
        mMonthEnd = c.get(Calendar.MONTH);
        mDayEnd = c.get(Calendar.DAY_OF_MONTH);

        // Date takes year minus 1900 and a zero-based month, like Calendar.MONTH. Both ends start
        // at today, so the first request covers a single day. Requests take yyyy-MM-dd, as the
        // pickers give it; the texts show it without the century.
        sDate = MyUtil.getShortDateString(new Date(mYearStart - 1900, mMonthStart, mDayStart));
        eDate = MyUtil.getShortDateString(new Date(mYearEnd - 1900, mMonthEnd, mDayEnd));

        mDateStartText.setText(sDate.substring(2, 10));
        mDateEndText.setText(eDate.substring(2, 10));

        // The withdraw button stays hidden until setWithdraw receives a value other than "0".
        findViewById(R.id.button).setVisibility(View.GONE);

        ((ListView)findViewById(R.id.amt_list_listview)).setAdapter(mAdapter);
        ((ListView)findViewById(R.id.amt_list_listview)).setOnItemClickListener(this);

        // The all type also shows the count row and requests totals, and its list requests carry
        // gbn "0"; any other type hides the count row and carries "1".
        if(mType.equals("all")) {
            ((TextView)findViewById(R.id.more_title_txt)).setText(R.string.list_all_t);
            findViewById(R.id.amt_list_count_layout).setVisibility(View.VISIBLE);
            mGbn = "0";
            mAmtModule.sendProtocol_totalamt(mDriverCode, sDate, eDate);
        } else {
            ((TextView)findViewById(R.id.more_title_txt)).setText(R.string.list_charge_t);
            mGbn = "1";
            findViewById(R.id.amt_list_count_layout).setVisibility(View.GONE);
        }
        if(mLoadingActivity.getSubtractType().equals("20")) {
            // For subtract type 20 the remaining days of this month include today: in a 30-day
            // month on the 28th, 30 - 28 + 1 gives 3. The day is read from characters 8 to 10 of
            // the yyyy-MM-dd string.
            int lastDate = new GregorianCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
            int intDate = Integer.valueOf(MyUtil.getShortDateString(MyUtil.getNowDate()).substring(8, 10));

            ((View)findViewById(R.id.amt_list_rest_day_txt).getParent()).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.amt_list_rest_day_txt)).setText(String.format("%d일", lastDate - intDate + 1));
            ((TextView)findViewById(R.id.amt_list_amt_title_txt)).setText(R.string.month_money_t);
        } else {
            ((TextView)findViewById(R.id.amt_list_amt_title_txt)).setText(R.string.subtraction_money_t);
        }
        // The list request goes out before mHandler exists; mHandler is used only by the send
        // methods below, which run later from clicks and dialogs.
        mAmtModule.sendProtocol(mType, mDriverCode, sDate, eDate, mGbn);
        mAmtModule.setDriverType(mLoadingActivity.getSubtractType());

        mHandler = new ReceiveHandler();
    }

    /**
     * Only rows whose check flag is set send a CHCK request; a click on any other row does
     * nothing.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AmtData data = mAdapter.getItem(position);
        if(data.getCheck()) {
            sendCheck(data.getKey());
        }
    }

    public void onClick(View v){
        switch(v.getId()) {
            case R.id.btn_back:
                if(mDialog != null) {
                    mDialog = null;
                }

                finish();
                break;

            case R.id.amt_list_date_start_txt:
                firedStart = true;
                new DatePickerDialog(this, mDateListenerStart, mYearStart, mMonthStart, mDayStart).show();
                break;

            case R.id.amt_list_date_end_txt:
                firedEnd = true;
                new DatePickerDialog(this, mDateListenerEnd, mYearEnd, mMonthEnd, mDayEnd).show();
                break;

            case R.id.button:
                mAmtModule.sendProtocol_withdraw(mDriverCode);
                break;

            default:
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateListenerStart = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
            if(firedStart)
            {

                firedStart = false;

                Date startDate  = new Date(year - 1900, monthOfYear, dayOfMonth);
                Date endDate   = new Date(mYearEnd - 1900, mMonthEnd, mDayEnd);

                // Equal dates pass, so a one-day range is allowed. On success the stored start,
                // its text and the list are updated and requested again; otherwise a toast shows
                // and nothing changes.
                if(startDate.before(endDate) || startDate.equals(endDate)){
                    sDate = MyUtil.getShortDateString(startDate);

                    mYearStart = year;
                    mMonthStart = monthOfYear;
                    mDayStart = dayOfMonth;

                    mDateStartText.setText(sDate.substring(2,10));

                    mAmtModule.clear();
                    if(mType.equals("all")) {
                        mAmtModule.sendProtocol_totalamt(mDriverCode, sDate, eDate);
                    }
                    mAmtModule.sendProtocol(mType, mLoadingActivity.getDriverCode(), sDate, eDate, mGbn);
                } else {
                    MyUtil.showToast(getApplicationContext(), getString(R.string.error_request_msg));
                }
            }

        }
    };

    private DatePickerDialog.OnDateSetListener mDateListenerEnd = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){

            if(firedEnd)
            {
                firedEnd = false;

                // Mirrors the start listener, comparing the stored start with the picked end; a
                // picked end before the start leaves eDate unchanged and shows a toast.
                Date startDate 	= new Date(mYearStart - 1900, mMonthStart, mDayStart);
                Date endDate 	= new Date(year - 1900, monthOfYear, dayOfMonth);

                if(startDate.before(endDate) || startDate.equals(endDate)){
                    eDate = MyUtil.getShortDateString(endDate);

                    mYearEnd = year;
                    mMonthEnd = monthOfYear;
                    mDayEnd = dayOfMonth;

                    mDateEndText.setText(eDate.substring(2,10));

                    mAmtModule.clear();
                    if(mType.equals("all")) {
                        mAmtModule.sendProtocol_totalamt(mDriverCode, sDate, eDate);
                    }
                    mAmtModule.sendProtocol(mType, mLoadingActivity.getDriverCode(), sDate, eDate, mGbn);
                } else {
                    MyUtil.showToast(getApplicationContext(), getString(R.string.error_request_msg));
                }
            }

        }
    };



    /**
     * Body is driver code, "|", then key and phone number. The driver code must parse as an int,
     * or parseInt throws NumberFormatException. The final 2 matches the ReceiveHandler case that
     * reports the check and refreshes.
     */
    public void sendCheck(String amtKey) {
        String body = mLoadingActivity.getDriverCode()+"|" + amtKey + MyUtil.getPhNumber(this);
        Network.WebProc(this, "CHCK", 8,
                Integer.parseInt(mLoadingActivity.getDriverCode()), body, mHandler,
                2);
    }

    /**
     * Body is driver code|amount|phone number; the final 1 matches the ReceiveHandler case that
     * reloads only on OK.
     */
    public void sendPay(String amount){
        String body = mLoadingActivity.getDriverCode()+"|" + amount + "|" + MyUtil.getPhNumber(this);
        Network.WebProc(this, "PAYT", 8,
                Integer.parseInt(mLoadingActivity.getDriverCode()), body, mHandler,
                1);
    }
    /**
     * Same PAYT request as sendPay, but the third field is the fixed text Pay:req_mm instead of
     * the phone number; the dialog calls it with amount "0".
     */
    public void  sendSalary(String amount){
        String body = mLoadingActivity.getDriverCode()+"|" + amount + "|Pay:req_mm";
        Network.WebProc(this, "PAYT", 8,
                Integer.parseInt(mLoadingActivity.getDriverCode()), body, mHandler,
                1);
    }

    public void showPopup(String[] data) {
        // A data[8] of -999999999 blocks withdrawal with a toast before any number is parsed.
        if(data[8].equals("-999999999")){
            MyUtil.showToast(this, "출금 요청을 할 수가 없습니다.");
            return;
        }

        // The cap is the smallest of data[1], data[4] and data[8]: with 50000, 30000 and 20000 the
        // first step keeps 30000, the second 20000. The ternary re-parses whichever string is
        // smaller, giving the same value as its int.
        int maxMoney = Integer.parseInt(data[1]);
        int dayMax = Integer.parseInt(data[4]);
        maxMoney = Integer.parseInt( maxMoney > dayMax ? data[4] : data[1] );
        int userMax = Integer.parseInt(data[8]);
        maxMoney = maxMoney > userMax  ? userMax : maxMoney;

        NumberFormat nf = NumberFormat.getInstance();

        // Account text falls back when data[7] is the text "null" or empty; otherwise it reads
        // "(data[5]) data[7] data[6]".
        String account = data[7].equals("null") || data[7].equals("") ? "계좌정보 없음" : String.format("(%s) %s %s", data[5], data[7], data[6]);
        // data[3] above 1 is shown as days per one withdrawal; at or below 1 its reciprocal, cast
        // down to an int, is times per day, so 0.5 shows 2. The per-request amount is data[4]
        // divided by 10000 in integer math, so 35000 shows 3.
        String limit = Double.parseDouble(data[3]) > 1 ? String.format("%s일 1회 제한", data[3])
                : String.format("1일 %d회 제한", (int)(1 / Double.parseDouble(data[3])));
        limit += String.format(", 건당 %s만원 한도", nf.format(Integer.parseInt(data[4])/10000));

        // The second "/"-separated field of data[9] is the salary, so "a/120000" gives 120000;
        // data[9] must contain a "/".
        String arrSalary[] = data[9].split("/");
        mDialog = new WithdrawDialog(this,
                maxMoney,
                String.format("%s원 [수수료:%s원]", nf.format(Integer.parseInt(data[1])), data[2]),
                String.format("%s원", nf.format(Integer.parseInt(data[8]))),
                account,
                limit,arrSalary[1]);
    }
    public void setWithdraw(String chk) {
        findViewById(R.id.button).setVisibility(chk.equals("0") ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds and shows itself in the constructor, so creating it is enough; nMax bounds typed
     * amounts and nSalary decides whether the salary button sends.
     */
    private class WithdrawDialog extends Dialog implements android.view.View.OnClickListener {
        private Activity mContext;
        private int nMax;
        private int nSalary;
        public WithdrawDialog(Activity context, int max, String amt, String withdraw, String bank, String limit,String salary) {	// 생성자
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            this.setContentView(R.layout.popup_dialog_withdraw);
            mContext = context;
            nMax = max;
            nSalary = Integer.parseInt(salary);

            SpannableStringBuilder ssb = new SpannableStringBuilder(amt);
            // Text from the first space to the end, the bracketed fee after the amount, is drawn
            // at 70% size.
            ssb.setSpan(new RelativeSizeSpan(0.7f), amt.indexOf(' '), amt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((TextView)findViewById(R.id.withdraw_txt)).setText(withdraw);
            ((TextView)findViewById(R.id.amt_txt)).setText(ssb);
            ((TextView)findViewById(R.id.bank_txt)).setText(bank);
            ((TextView)findViewById(R.id.limit_txt)).setText(limit);
            ((TextView)findViewById(R.id.salaryTxt)).setText(String.format("%s원", NumberFormat.getInstance().format(nSalary)));

            findViewById(R.id.salaryBtn).setOnClickListener(this);
            findViewById(R.id.ok_btn).setOnClickListener(this);
            findViewById(R.id.cancel_btn).setOnClickListener(this);
            show();
        }

        /**
         * The salary button sends only when nSalary is positive, and either way falls through to
         * dismiss, as cancel does.
         */
        public void onClick(View v) {
            if(v.getId() == R.id.salaryBtn){
                if(nSalary > 0){
                    sendSalary("0");
                }
                else{
                    MyUtil.showToast(mContext,"출금액이 없습니다.");
                }
            }
            if(v.getId() == R.id.ok_btn) {
                // Input of three characters or fewer is refused and the dialog stays open, so at
                // least four digits are needed: 999 fails, 1000 passes. Over-limit input also
                // returns before dismiss; with nMax 20000, 25000 is refused.
                if(((EditText)findViewById(R.id.popup_money)).getText().toString().length() <= 3)
                {
                    MyUtil.showToast(mContext, "금액을 입력해 주세요.");
                    return;
                }
                if(nMax  < Integer.parseInt(((EditText)findViewById(R.id.popup_money)).getText().toString()))
                {
                    MyUtil.showToast(mContext, "한도액을 초과하였습니다.");
                    return;
                }

                sendPay(((EditText)findViewById(R.id.popup_money)).getText().toString());
            }
            dismiss();
        }
    }

    /**
     * Created with no looper argument in onCreate, so it runs on the main thread and may show
     * Toasts and call the module directly.
     */
    private class ReceiveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Replies are "status:body" strings; body is everything after the first colon, so
            // "OK:paid: 3" gives status OK and body "paid: 3". The reply must contain a colon.
            String data = (String)msg.obj;
            String[] strData = data.split(":");
            final String body = data.substring(strData[0].length()+1);

            switch(msg.what) {
                // result of sendPay / sendSalary
                case 1:
                    // Only OK clears and reloads; any other status just shows its text.
                    if(strData[0].equals("OK")) {
                        mAmtModule.clear();
                        Toast.makeText(AmtListActivity.this, body, Toast.LENGTH_SHORT).show();
                        if(mType.equals("all")) {
                            mAmtModule.sendProtocol_totalamt(mDriverCode, sDate, eDate);
                        }
                        mAmtModule.sendProtocol(mType, mLoadingActivity.getDriverCode(), sDate, eDate, mGbn);
                    } else {
                        Toast.makeText(AmtListActivity.this, body, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // result of sendCheck
                case 2:
                    // A check reply clears and re-requests whatever its status; EA adds a failure
                    // prefix to the shown text.
                    mAmtModule.clear();
                    if(strData[0].equals("OK")) {
                        Toast.makeText(AmtListActivity.this, body, Toast.LENGTH_SHORT).show();
                    } else if(strData[0].equals("EA")) {
                        Toast.makeText(AmtListActivity.this, "출금 실패 (" + body + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AmtListActivity.this, body, Toast.LENGTH_SHORT).show();
                    }

                    if(mType.equals("all")) {
                        mAmtModule.sendProtocol_totalamt(mDriverCode, sDate, eDate);
                    }
                    mAmtModule.sendProtocol(mType, mLoadingActivity.getDriverCode(), sDate, eDate, mGbn);
                    break;
                default:
                    break;
            }
        }
    }
}
