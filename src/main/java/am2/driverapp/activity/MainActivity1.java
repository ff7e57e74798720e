/*
 * Shows the driver a paged notice list and a start button that sends a work-start request, reading
 * the driver code and working day from the static LoadingActivity instance and closing itself when
 * that instance is missing. Notices load through NoticeModule from page 1, and reaching the list
 * bottom asks for the next page. The start request goes through Send, which shows a reset dialog
 * when offline; the first reset starts a one-second timer that resends the request on the third
 * tick after each reset. onReceiveData opens MainActivity2 on success or shows a popup on failure.
 */
package am2.driverapp.activity;

import am2.driverapp.R;
import am2.driverapp.data.NoticeModule;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity1 extends Activity implements Define, NetworkReceiver, View.OnClickListener
{
    private NoticeModule mNoticeModule = null;
    private NetworkInterface mInterface = null;
    private ExpandableListView mNoticeListView = null;
    private ExpandableListAdapter mNoticeAdapter = null;

    private AlertDialog mNetworkErrorDialog;

    private String mDriverCode, mWorkingDay;

    private PopupDialog mPopupDialog;

    /**
     * Current notice page; it starts at 1 and only the scroll listener increments it.
     */
    private Integer page = 1;

    /**
     * Kept in a field rather than passed to Send so the network-check timer can resend the same
     * request later.
     */
    private String sendProtocol[] = null;
    private Integer mNetworkCheckCount = 0;
    /**
     * True once the list bottom has been handled; it starts true, so the user must scroll away
     * from the bottom and back before a second page is requested.
     */
    private Boolean bFooter = true;
    /**
     * Makes the reset button create the timer only once; later resets just zero the counter.
     */
    private Boolean mNetworkCheckFirst = true;
    private Timer mNetworkCheckTimer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main1);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The driver code and working day come from this instance, so without it the screen cannot
        // work and closes at once.
        LoadingActivity act = (LoadingActivity) LoadingActivity.mLoadingActivity;
        if (act == null)
        {
            finish();
            return;
        }

        mInterface = new NetworkInterface(this);
        mNoticeModule = new NoticeModule(this, "main");
        mNoticeAdapter = mNoticeModule.getAdapter();

        mPopupDialog = new PopupDialog(this);

        //drivercode, workingday 가져오기
        mDriverCode = act.getDriverCode();
        mWorkingDay = act.getWorkingDay();

        mNoticeListView = (ExpandableListView) findViewById(R.id.main1_notice_list_view);
        findViewById(R.id.main1_work_start_btn).setOnClickListener(this);

        mNoticeListView.setGroupIndicator(null);
        mNoticeListView.setAdapter(mNoticeAdapter);
        mNoticeListView.setOnScrollListener(new MyOnScroll());

        // Loads the first notice page; the scroll listener requests later pages with the same
        // arguments.
        mNoticeModule.sendProtocol(mDriverCode, "1", page);

        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog = null;

        // Built once here and shown by Send whenever there is no connection; it is not cancelable,
        // so the user has to press reset.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.network_check_t))
                .setMessage(getString(R.string.network_connection_state_check_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.str_reset), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mInterface.resetNetwork();
                        mNetworkCheckCount = 0;
                        // After the first reset the timer already runs every second, so zeroing
                        // mNetworkCheckCount above is enough to get another resend on its third
                        // tick.
                        if (mNetworkCheckFirst)
                        {
                            mNetworkCheckFirst = false;
                            mNetworkCheckTimer = new Timer();
                            mNetworkCheckTimer.schedule(mNetworkCheckTimerTask, 0, 1000);
                        }
                        dialog.cancel();
                    }
                });
        mNetworkErrorDialog = builder.create();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops the timer thread from posting further resends to a destroyed activity.
        if (mNetworkCheckTimer != null)
        {
            mNetworkCheckTimer.cancel();
            mNetworkCheckTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.main1_work_start_btn)
        {
            sendProtocol = null;
            // Work-start request: "2", driver code, working day, "0"; its reply comes back in
            // onReceiveData under code "2".
            sendProtocol = new String[]{"2", mDriverCode, mWorkingDay, "0"};
            Send();
        }
    }

    private void Send()
    {
        // Nothing is queued; when offline the request stays in sendProtocol for the timer task to
        // resend.
        if (mInterface.isConnection())
            mInterface.send(sendProtocol);
        else mNetworkErrorDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens an "AppClose" confirmation popup, and returning true keeps the activity from
        // closing directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    mPopupDialog.setType("AppClose");
                    mPopupDialog.setTitle(getString(R.string.app_close_popup_t));
                    mPopupDialog.setContent(getString(R.string.app_close_popup_msg));
                    mPopupDialog.show();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveData(NetworkData data)
    {
        // The first row's first element is the reply code, and the other elements and rows depend
        // on it; popups are posted with runOnUiThread.
        final List<String[]> receiveData = data.getReceiveData();
        final String code = receiveData.get(0)[0];

        // For "1000" the second element of the first row is the failed command, formatted into
        // db_error_msg.
        if (code.equals("1000"))
        {
            final String failCommend = receiveData.get(0)[1];
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mPopupDialog.setType("MainDBError");
                    mPopupDialog.setTitle("Error");
                    mPopupDialog.setContent(String.format(getString(R.string.db_error_msg), failCommend));
                    mPopupDialog.show();
                }
            });
        }
        else if (code.equals("2"))
        {
            // Second element "1" means success and switches to MainActivity2; "-1" carries a
            // message in the second row; any other value shows work_start_fail_msg formatted with
            // "2".
            if (receiveData.get(0)[1].equals("1"))
            {
                finish();
                MyUtil.startActivity(this, MainActivity2.class, "true");
            }
            else if (receiveData.get(0)[1].equals("-1"))
            {
                final String failMsg = receiveData.get(1)[0];
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Skips the popup when the activity is already closing.
                            if (!isFinishing())
                            {
                                mPopupDialog.setType("WorkStartError");
                                mPopupDialog.setTitle("Error");
                                mPopupDialog.setContent(failMsg);
                                mPopupDialog.show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPopupDialog.setType("MainDBError");
                        mPopupDialog.setTitle("Error");
                        mPopupDialog.setContent(String.format(getString(R.string.work_start_fail_msg), "2"));
                        mPopupDialog.show();
                    }
                });
            }
        }
    }

    private class MyOnScroll implements AbsListView.OnScrollListener
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

            // The bottom is reached when first visible plus visible count equals the total, e.g. 5
            // + 5 == 10.
            if (firstVisibleItem + visibleItemCount == totalItemCount)
            {
                if (!bFooter)
                {
                    bFooter = true;

                    // A reply with more than nine rows suggests another page: 10 rows sends page
                    // 2, while 9 rows requests nothing more.
                    if (mNoticeModule.getReceiveDataCnt() > 9)
                    {
                        page++;
                        mNoticeModule.sendProtocol(mDriverCode, "1", page);
                    }
                }
            }
            else
            {
                // Leaving the bottom re-arms the next-page request.
                bFooter = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
    }

    /**
     * Runs on the Timer thread, so the counter is changed and Send is called on the UI thread; the
     * count equals 3 only once after each reset, and later ticks do nothing.
     */
    private TimerTask mNetworkCheckTimerTask = new TimerTask()
    {
        public void run()
        {
            MyUtil.showLogE("mNetworkCheckTimerTask");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mNetworkCheckCount++;
                    if (mNetworkCheckCount == 3)
                    {
                        Send();
                    }
                }
            });
        }
    };
}
