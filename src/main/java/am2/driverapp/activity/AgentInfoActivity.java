/*
 * Fetches and shows a name, owner name, phone number and address for the current driver code.
 * onCreate finds the views and sends command 16 with the driver code, and onReceiveData fills the
 * texts from the reply or, for command 1000, opens a DBError popup naming the failing command. The
 * phone number kept from the reply is shared with onClick, which dials it or shows a toast when
 * there is none.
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

public class AgentInfoActivity extends Activity implements Define, NetworkReceiver {
    private PopupDialog mPopupDialog;

    /**
     * Holds the literal string "null", not a Java null, until a reply arrives; replies use the
     * same text for a missing number, so onClick and the phone label both compare against it.
     */
    private String callNumber="null";
    private TextView mNameText;
    private TextView mOnerNameText;
    private TextView mAgentAddressText;
    private TextView mTelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_info);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Without the static LoadingActivity instance there is no driver code to send, so the
        // activity closes before creating any views or network objects.
        LoadingActivity loadingActivity = (LoadingActivity)LoadingActivity.mLoadingActivity;
        if(loadingActivity == null) {
            finish();
            return;
        }

        NetworkInterface ni = new NetworkInterface(this);
        mPopupDialog = new PopupDialog(this);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((TextView)findViewById(R.id.more_title_txt)).setText(R.string.agent_info_t);
        mNameText = (TextView)findViewById(R.id.agent_info_name);
        mOnerNameText = (TextView)findViewById(R.id.agent_info_orner_name);
        mTelText = (TextView)findViewById(R.id.agent_info_tel);
        mAgentAddressText = (TextView)findViewById(R.id.agent_info_address);

        ni.send(new String[] {"16", loadingActivity.getDriverCode()});


    }

    @Override
    public void onReceiveData(NetworkData networkData) {
        List receiveData = networkData.getReceiveData();
        // The first row's first field is the command; for 16 the second row holds owner name,
        // name, phone and address at indexes 0 to 3.
        String command = ((String[])receiveData.get(0))[0];
        if(command.equals("1000")) {
            final String failCommend = ((String[])receiveData.get(0))[1];
            // Views are changed through runOnUiThread so this works whichever thread delivers the
            // data.
            runOnUiThread(new Runnable() {
                public void run() {
                    mPopupDialog.setType("DBError");
                    mPopupDialog.setTitle("Error");
                    mPopupDialog.setContent(String.format(getString(R.string.db_error_msg),failCommend));
                    mPopupDialog.show();
                }
            });
        } else if(command.equals("16")) {
            final String[] tempData = (String[])receiveData.get(1);
            callNumber=tempData[2];


            runOnUiThread(new Runnable() {
                public void run() {
                    mNameText.setText(tempData[1]);
                    // Owner and phone show "-" when the field is the text "null"; name and address
                    // are shown as received.
                    mOnerNameText.setText(tempData[0].equals("null") ? "-" : tempData[0]);
                    mTelText.setText(callNumber.equals("null") ? "-" : callNumber);
                    mAgentAddressText.setText(tempData[3]);
                }
            });


        }
    }

    public void onClick(View v) {
        if(v.getId() == R.id.btn_back) {
            finish();
        } else if(v.getId() == R.id.agent_info_call_btn) {
            if(callNumber.equals("null")) {
                MyUtil.showToast(this, getString(R.string.no_tel_number_msg));
            } else {
                MyUtil.call(this, callNumber);
            }
        }

    }
}
