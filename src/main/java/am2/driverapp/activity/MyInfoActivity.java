/*
 * Shows the logged-in driver's profile and balance. onCreate binds the text views and sends
 * request 13 with the driver code from LoadingActivity. onReceiveData fills the views from the
 * reply's first data row on the UI thread, or shows an error popup for reply 1000.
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
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

public class MyInfoActivity extends Activity implements Define, NetworkReceiver {

    //개인정보 disp
    private TextView mNameText, mCodeText, mTel1Text, mTel2Text, mCyberCodeText; //개인정보
    private TextView mAmtText, mPenaltyText; //입금대기

    private PopupDialog mPopupDialog;


    // 엑티비티 생성 및 라이프 사이클 함수
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info);

        // 알림 소리 조절 바를 누를 경우 Music 소리어 조절 가능하도록
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Only the driver code is needed, so the reference stays local; if LoadingActivity is
        // gone, the screen closes before any request is sent.
        LoadingActivity mLoadingActivity = ((LoadingActivity) LoadingActivity.mLoadingActivity);

        // 로딩액티비티가 살아 있지 않으면 종료
        if (mLoadingActivity == null) {
            finish();
            return;
        }

        // 변수 초기화
        final NetworkInterface mInterface = new NetworkInterface(this);


        mPopupDialog = new PopupDialog(this);

        // 스크린 세이버(Screen Saver)를 무시
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 화면을 구성하는 리소스를 초기화
        TextView more_title = (TextView)findViewById(R.id.more_title_txt);
        more_title.setText(R.string.my_info_t);

        mNameText = (TextView)findViewById(R.id.my_info_name);
        mCodeText = (TextView)findViewById(R.id.my_info_code);
        mTel1Text = (TextView)findViewById(R.id.my_info_tel1);
        mTel2Text = (TextView)findViewById(R.id.my_info_tel2);
        mCyberCodeText = (TextView)findViewById(R.id.my_info_cyber_code);
        mAmtText = (TextView)findViewById(R.id.my_info_amt);
        mPenaltyText = (TextView)findViewById(R.id.my_info_penalty);


        // 내 정보 요구 패킷 전송
        mInterface.send(new String[]{"13" , mLoadingActivity.getDriverCode()});

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onReceiveData(NetworkData networkData) {

        // Row 0 carries the reply code (element 0) and row 1 the driver record.
        final List data = networkData.getReceiveData();

        String failFlag = ((String[]) data.get(0))[0];

        // Code 1000 means the server failed; element 1 names the failed command and is shown
        // inside the localized error message.
        if (failFlag.equals("1000")) {
            final String failCommend = ((String[]) data.get(0))[1];

            // 팝업 다이얼로그를 출력
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPopupDialog.setType("DBError");
                    mPopupDialog.setTitle("Error");
                    mPopupDialog.setContent(String.format(
                            getString(R.string.db_error_msg), failCommend));
                    mPopupDialog.show();
                }
            });

        } else if (failFlag.equals("13")) {
            // Only row 1 is read, and it is captured as final so the UI runnable can use it after
            // this callback returns.
            final String[] tempData = (String[])data.get(1);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Element 1 is the name, 11 the code, 2 and 3 the phone numbers, 8 the cyber
                    // code, 4 the amount and 7 the penalty. The literal text "null" marks a
                    // missing optional value and is shown as "-".
                    mNameText.setText(tempData[1]);
                    mCodeText.setText(tempData[11]);
                    mTel1Text.setText(MyUtil.phoneFormat(tempData[2]));
                    mTel2Text.setText(tempData[3].equals("null") ? "-" : MyUtil.phoneFormat(tempData[3]));
                    mCyberCodeText.setText(tempData[8].equals("null") ? "-" : tempData[8]);
                    // Element 4 is parsed with Integer.valueOf and formatted as money, so it must
                    // be plain integer text.
                    mAmtText.setText(MyUtil.intToMoney(MyInfoActivity.this, Integer.valueOf(tempData[4]), true));
                    // Any penalty value other than "0" shows the same fixed message, not the
                    // amount itself.
                    mPenaltyText.setText(!tempData[7].equals("0") ? getString(R.string.penalty_yes_msg) : "-"); // 위약금
                }
            });
        }
    }


    //버튼 클릭 이벤트 처리
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
        }
    }
}
