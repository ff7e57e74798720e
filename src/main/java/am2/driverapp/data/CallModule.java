/*
 * Sends string-array requests to a server through a NetworkInterface and, as that interface's
 * NetworkReceiver, turns each reply into list rows, popups, sounds and view changes on the
 * activity. Each sender builds an array whose first element is a command code ("4", "1008", "9",
 * "10", "5", "13", "18", "2", "7", "28"). Most senders store that array in sendProtocol and call
 * Send; the order-list and info senders send their own local array. onReceiveData reads the
 * reply's header row 0 and its data rows 1..n, branches on the command in header column 0, builds
 * CallData rows into the shared CallAdapter, and posts every view change to the UI thread. Flags
 * set from outside (call-order check, loading, setting button, sound checks) choose which of those
 * branches rebuild the list or play sound.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.activity.CallContentActivity;
import am2.driverapp.activity.CallContentGroupActivity;
import am2.driverapp.activity.MainActivity2;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the request state, reply state and display flags shared between the senders and
 * onReceiveData; the constructor registers this instance as the receiver of its own
 * NetworkInterface, so replies to requests sent here come back to onReceiveData.
 */
public class CallModule implements Define, NetworkReceiver {
    private Activity parent = null;
    private NetworkInterface mInterface = null;
    private CallAdapter mCallAdapter = null;
    /**
     * sendProtocol holds the request most recently built by a sender and is what Send transmits,
     * so building a new request replaces any earlier one that has not been sent yet.
     */
    private String[] mBeforeCallNo, sendProtocol;
    private Vibrator mVibrator = null;
    /**
     * Call numbers (data column 1) from the last handled call-receipt reply; the next reply
     * compares its rows against this list so that sound plays only for calls that were not there
     * before.
     */
    private ArrayList<String> mBeforeCallNoList = new ArrayList<String>();
    /**
     * Filled from order-list replies with result "0" and cleared on failures or empty replies;
     * add() copies it into the adapter.
     */
    private ArrayList<CallData> mOrderList = new ArrayList<CallData>();
    /**
     * mPage is the page of the last completion-list request and decides whether a reply clears the
     * list first; receiveDataCnt and mCompleteDataCnt are data-row counts without the header;
     * receivePenaltyCount counts rows within one penalty reply; beforeDataCnt is the row count of
     * the last call-receipt reply.
     */
    private int mPage = 1, mCompleteDataCnt, receiveDataCnt, receivePenaltyCount = 0, beforeDataCnt = 0;
    /**
     * mCallType is copied into the info reply handler to check for "setting"; mPenaltyNo and
     * mPenaltyDay are set from a penalty reply and sent back by SendProtocol_Penalty; mPenaltyMsg
     * collects penalty lines until the popup shows them.
     */
    private String mCallType = "", mPenaltyNo, mPenaltyDay, mRelaxationCode, mPenaltyMsg = "";
    /**
     * mPopupOrder becomes true when the result-"1" popup is shown, and the next call-receipt reply
     * uses it to dismiss that popup; mPenaltyFailPopup makes the penalty branch skip its rows once
     * a code-7 failure arrived.
     */
    private Boolean mLoadingCheck = false, mPopupOrder = false, mSettingBtnCheck = false, mPenaltyFailPopup = false;
    private PopupDialog mPopupDialog;
    private MediaPlayer mMpPlay;
    /**
     * When mCallOrderCheck is false, order replies leave the adapter alone and only run sound
     * detection; mBaechaPopupSoundCheck lets the spoken result-"1" message play once until another
     * branch resets it to false.
     */
    private boolean mCallSoundCheck = true, mCallOrderCheck = true, mNetworkCheckDialogCheck = false, mBaechaPopupSoundCheck = false;
    private MainActivity2 mMainActivity;

    /**
     * The MediaPlayer is the one started by SoundPlay; the dialog and adapter are bound to the
     * same activity whose views the handlers look up.
     */
    public CallModule(Activity activity, MediaPlayer mp) {
        parent = activity;
        mInterface = new NetworkInterface(this);
        mCallAdapter = new CallAdapter(activity);
        mPopupDialog = new PopupDialog(activity);
        mMpPlay = mp;
        // Casting the static MainActivity2.mMainActivity throws ClassCastException if it holds
        // another type, and every handler that calls mMainActivity needs it to be set before
        // replies arrive.
        mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
    }

    /**
     * Sends command "4" straight through mInterface without touching sendProtocol, and the
     * caller's sendGubun is stored only while the call-order check is on. A connected send
     * restarts the refresh animation; a missing connection shows the refresh-off image and asks
     * the interface to reset the network.
     */
    public void sendProtocol_OrderList(final String sendGubun, final String driverCode, final Integer pages, final long ll_start_time, final long ll_end_time, final double Latitude, final double Longitude, final String kbn) {
        if (mCallOrderCheck) {
            mCallType = sendGubun;
        }
        // Field order is command, driver code, page, start time, end time, latitude, longitude,
        // kbn; numbers are turned into text here, for example page 2 becomes "2" and latitude 37.5
        // becomes "37.5".
        String[] list = new String[]{"4", driverCode, pages.toString(), String.valueOf(ll_start_time), String.valueOf(ll_end_time), String.valueOf(Latitude), String.valueOf(Longitude), kbn};
        if (mInterface.isConnection()) {
            mInterface.send(list);

            // View work is posted with runOnUiThread because this method may run off the UI
            // thread, and views may only be touched on it.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView iv = (ImageView) parent.findViewById(R.id.main2_refresh_img);
                    iv.setBackgroundResource(R.drawable.refresh_animation);
                    AnimationDrawable animation = (AnimationDrawable) iv.getBackground();
                    // Stopping before starting makes an animation that is already running restart
                    // from its first frame.
                    animation.stop();
                    animation.start();
                }
            });
        } else {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parent.findViewById(R.id.main2_refresh_img).setBackgroundResource(R.drawable.refresh_off);
                }
            });
            mInterface.resetNetwork();
        }
    }

    /**
     * Builds command "1008" with the driver code and type; its reply rebuilds the adapter with
     * "baecha" rows and starts the activity's list timer.
     */
    public void sendProtocol_BaechaList(final String gubun, final String drivercode, String type) {
        sendProtocol = null;
        mCallType = gubun;
        sendProtocol = new String[]{"1008", drivercode, type};
        Send();
    }

    /**
     * Command "9" with a fixed page size of "10"; mPage is stored so the reply knows whether page
     * 1 must clear the list.
     */
    public void sendProtocol_CompleteList(final String sendGubun, final String driverCode, final Integer cPage) {
        mPage = cPage;
        sendProtocol = null;
        mCallType = sendGubun;
        sendProtocol = new String[]{"9", driverCode, cPage.toString(), "10"};
        Send();
    }

    /**
     * Command "10" adds a date range and keyword to the paged request and zeroes mCompleteDataCnt
     * before sending, so the count is 0 until the reply sets it.
     */
    public void sendProtocol_CompleteList(final String sendGubun, final String driverCode, final Integer cPage, final String sdate, final String edate, final String keyword) {
        mPage = cPage;
        sendProtocol = null;
        mCallType = sendGubun;
        mCompleteDataCnt = 0;
        // An empty keyword is sent as the literal text "null", for example keyword "" gives the
        // last element "null".
        sendProtocol = new String[]{"10", driverCode, sdate, edate, cPage.toString(), "10", keyword.equals("") ? "null" : keyword};
        Send();
    }

    /**
     * Command "5" carries gubun, from and to values, the call number and its category.
     */
    public void SendProtocol_BaechaProc(String gubun, String callNo, String callCategory,String fromVal, String toVal) {
        sendProtocol = null;
        sendProtocol = new String[]{"5", gubun, fromVal, toVal, callNo, callCategory};
        // For gubun "1" the activity's network check timer starts here; the code-5 reply handler
        // stops it, so the two always run as a pair for a reply that arrives.
        if (gubun.equals("1")) {
            mMainActivity.NetworkCheckTimerStart();
        }
        Send();
    }

    /**
     * Command "13" is sent from a local array, so a request already built in sendProtocol is left
     * as it was.
     */
    public void SendProtocol_Info(final String driverCode) {
        String[] info = {"13", driverCode};
        if (mInterface.isConnection()) {
            mInterface.send(info);
        }
    }

    /**
     * The requested code is kept in mRelaxationCode as well as being sent as command "18".
     */
    public void SendProtocol_Relaxation(String driverCode, String gubun) {
        mRelaxationCode = gubun;
        sendProtocol = null;
        sendProtocol = new String[]{"18", driverCode, mRelaxationCode};
        Send();
    }

    /**
     * Command "2" always ends with the fixed value "1".
     */
    public void SendProtocol_WorkEnd(String driverCode, String gubun) {
        sendProtocol = null;
        sendProtocol = new String[]{"2", driverCode, gubun, "1"};
        Send();
    }

    /**
     * Sends the day and number stored by the last result-"2" reply of command "4" together with
     * the chosen penalty number; before any such reply both fields are still null.
     */
    public void SendProtocol_Penalty(String driverCode, String penaltyNo) {
        sendProtocol = null;
        sendProtocol = new String[]{"7", driverCode, mPenaltyDay, mPenaltyNo, penaltyNo};
        Send();
    }

    public void SendProtocol_PushReadAll(String driverCode, String push_no) {
        sendProtocol = null;
        sendProtocol = new String[]{"28", driverCode, push_no};
        Send();
    }

    /**
     * Sends only when connected; otherwise the request is dropped with no retry and, unlike the
     * order-list sender, no network reset.
     */
    public void Send() {
        if (mInterface.isConnection()) {
            mInterface.send(sendProtocol);
        }
    }

    public CallAdapter getAdapter() {
        return this.mCallAdapter;
    }

    public int getReceiveDataCnt() {
        return this.receiveDataCnt;
    }

    public Boolean getCallOrderCheck() {
        return this.mCallOrderCheck;
    }

    public int getCompleteDataCnt() {
        return this.mCompleteDataCnt;
    }

    public void setPenaltyFailPopup(Boolean check) {
        this.mPenaltyFailPopup = check;
    }

    public void setSettingBtnCheck(Boolean check) {
        this.mSettingBtnCheck = check;
    }

    /**
     * The four display setters write straight into CallAdapter fields and do not refresh the list;
     * notifyDataSetChanged is a separate call.
     */
    public void setFontSize(int size) {
        mCallAdapter.mCallSize = size;
    }

    public void setFontColor(String color) {
        mCallAdapter.mCallColor = color;
    }

    public void setAddress(int address) {
        mCallAdapter.mAddressType = address;
    }

    public void setDetail(Boolean detail) {
        mCallAdapter.mDetail = detail;
    }

    /**
     * Loading and setting-button flags together decide whether reply handlers hide the progress
     * view and switch list and no-data layouts.
     */
    public void setLoadingCheck(Boolean check) {
        this.mLoadingCheck = check;
    }

    /**
     * Lets the caller reset the previous call-receipt row count that the empty-reply branch
     * compares with receiveDataCnt.
     */
    public void setBeforeDataCnt(int cnt) {
        this.beforeDataCnt = cnt;
    }

    /**
     * mCallSoundCheck is switched off by the forced-order, penalty and push branches and on again
     * after a code-5 header-only reply.
     */
    public void setCallSoundCheck(Boolean check) {
        this.mCallSoundCheck = check;
    }

    /**
     * False lets the next result-"1" popup speak its message once; most order branches reset it to
     * false.
     */
    public void setBaechaPopupSoundCheck(Boolean check) {
        this.mBaechaPopupSoundCheck = check;
    }

    public void setCallType(String type) {
        this.mCallType = type;
    }

    /**
     * Read by almost every order branch; false stops the adapter being rebuilt from order replies.
     */
    public void setCallOrderCheck(Boolean check) {
        this.mCallOrderCheck = check;
    }

    /**
     * Empties the adapter only; mOrderList and the previous call-number list are not touched.
     */
    public void clear() {
        mCallAdapter.clear();
    }

    public Boolean isConnection() {
        return mInterface.isConnection();
    }

    public void notifyDataSetChanged() {
        mCallAdapter.notifyDataSetChanged();
    }

    /**
     * Appends every stored order to the adapter without clearing it first, then shows the list
     * layout, or the no-data layout when mOrderList is empty; it touches views, so it must run on
     * the UI thread.
     */
    public void add() {
        if (mOrderList.size() > 0) {
            for (int i = 0; i < mOrderList.size(); i++) {
                mCallAdapter.add(mOrderList.get(i));
            }

            parent.findViewById(R.id.main2_list_layout).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
        } else {
            parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
            parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sound type decides the output: a value whose last digit is 0 plays the player at full
     * volume, and a value above 9 vibrates. For example 10 does both, 0 only plays, 11 only
     * vibrates and 1 does neither.
     */
    private void SoundPlay() {
        try {
            if (mMainActivity.getSoundType() % 10 == 0) {
                mMpPlay.setVolume(1f, 1f);
                mMpPlay.start();
            }

            if (mMainActivity.getSoundType() > 9) {
                mMainActivity.vibrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply is a list of string arrays: row 0 is the header with the command in column 0 and
     * usually a result in column 1, and rows 1..n hold data. Every branch is wrapped in one try,
     * so a missing column or bad number prints a stack trace and drops the rest of that reply's
     * handling.
     */
    @Override
    public void onReceiveData(NetworkData rcvData) {
        final List<String[]> listData = rcvData.getReceiveData();
        final String command = listData.get(0)[0];
        // Row counts exclude the header, for example a header plus 3 rows gives 3; completion
        // replies ("9", "10") are counted apart from every other command.
        if (command.equals("9") || command.equals("10")) {
            mCompleteDataCnt = listData.size() - 1;
        } else {
            receiveDataCnt = listData.size() - 1;
        }
        // setBtnFlag runs for every reply before any branch is chosen.
        mMainActivity.setBtnFlag();
        try {
            // Command "1000" reports a database error, with the failing command in header column 1
            // formatted into the message.
            if (command.equals("1000")) {
                final String failCommend = listData.get(0)[1];
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The check keeps the dialog from being shown on an activity that is
                            // already finishing.
                            if (!parent.isFinishing()) {
                                mPopupDialog.mainRefreshTimerStop();
                                mPopupDialog.setType("MainDBError");
                                mPopupDialog.setTitle("Error");
                                mPopupDialog.setContent(String.format(parent.getString(R.string.db_error_msg), failCommend));
                                mPopupDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (command.equals("4") || command.equals("1008") || command.equals("9") || command.equals("10")) {
                // Header column 1, or "0" when the header has a single column; it is used only
                // when the reply has no data rows.
                String ListType = listData.get(0).length > 1 ? listData.get(0)[1] : "0";
                if (listData.size() > 1) {
                    // A first data row with "-1" in column 0 is a failure, with its message in
                    // column 1; only the order list also loses its stored orders.
                    if (listData.get(1)[0].equals("-1")) {
                        setBaechaPopupSoundCheck(false);
                        if (command.equals("4")) {
                            mOrderList.clear();
                        }

                        final String failMsg = listData.get(1)[1];
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parent.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                                parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
                                parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                parent.findViewById(R.id.main2_refresh_img).setBackgroundResource(R.drawable.refresh_off);

                                // A new local dialog is created here, shadowing the shared
                                // mPopupDialog, so this error popup is separate from the one the
                                // other branches reuse.
                                PopupDialog mPopupDialog = new PopupDialog(parent);
                                mPopupDialog.mainRefreshTimerStop();
                                mPopupDialog.setType("CallError");
                                mPopupDialog.setTitle(parent.getString(R.string.information_t));
                                mPopupDialog.setContent(failMsg);
                                mPopupDialog.show();
                            }
                        });
                    } else {
                        if (command.equals("4")) {
                            // Header column 1 selects the branch: "1" forced order, "2" penalty,
                            // "3" push message, anything else plain call receipt.
                            final String resultCode = listData.get(0)[1];

                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // mOrderList is rebuilt only for result "0" whose first row does not
                            // carry "-1" in column 1. Payment column 14 maps "0" to "현 금", "1" to
                            // "카 드" and any other value to "선결제", and column 19 becomes true only
                            // when it is "1".
                            if (resultCode.equals("0") && !listData.get(1)[1].equals("-1")) {
                                final List<String[]> sub_list = rcvData.getReceiveData();
                                mOrderList.clear();
                                for (int i = 1; i < sub_list.size(); i++) {
                                    String[] rcvListData = sub_list.get(i);
                                    CallData callData = new CallData("order", rcvListData[0], rcvListData[1],
                                            rcvListData[4], rcvListData[5], rcvListData[6], rcvListData[7],
                                            rcvListData[3], rcvListData[8], rcvListData[9], rcvListData[10],
                                            rcvListData[13], (rcvListData[14].equals("0") ? "현 금"
                                            : rcvListData[14].equals("1") ? "카 드" : "선결제"),
                                            rcvListData[15], rcvListData[16], rcvListData[17], rcvListData[18],
                                            "1".equals(rcvListData[19]));

                                    // Any exception from setEndAreaAddress leaves the row in the
                                    // list with an empty end area instead of dropping it.
                                    try {
                                        callData.setEndAreaAddress(rcvListData[11], rcvListData[12]);
                                    } catch (Exception ex) {
                                        callData.setEndAreaAddress("", "");
                                    }

                                    mOrderList.add(callData);
                                }
                            }

                            // With the call-order check off, only results "0" and "3" carry on;
                            // the return also skips the loading-layout update at the end of the
                            // list branch.
                            if (!mCallOrderCheck && !resultCode.equals("3") && !resultCode.equals("0")) {
                                return;
                            }

                            // Call sound is switched off and mPopupOrder set so the next
                            // call-receipt reply closes this popup.
                            if (resultCode.equals("1")) {//콜 강제배차중
                                setCallSoundCheck(false);
                                mPopupOrder = true;

                                StringBuilder sb = new StringBuilder();
                                final List<String[]> sub_list = rcvData.getReceiveData();
                                String ment, ment_no = "", callType = "", gubun = "", orderType = "";
                                // The first row supplies the call number (column 2), call type
                                // (column 0), order type (column 20) and gubun (column 3 when the
                                // type is "1", else column 5); every row adds one line.
                                for (int i = 1; i < sub_list.size(); i++) {
                                    String[] rcvListData = sub_list.get(i);
                                    if (i == 1) {
                                        ment_no = rcvListData[2];
                                        callType = rcvListData[0];
                                        orderType = rcvListData[20];
                                        gubun = callType.equals("1") ? rcvListData[3] : rcvListData[5];
                                    }

                                    // The loading point is column 3 for type "1" rows and column 6
                                    // otherwise, so each line reads like "loading > column
                                    // 12(amount)".
                                    final String loading = rcvListData[0].equals("1") ? rcvListData[3] : rcvListData[6];
                                    // The separator is written only between lines, so two rows
                                    // give two lines with one "\n" and no trailing newline.
                                    if (!sb.toString().equals("")) {
                                        sb.append("\n");
                                    }
                                    // Integer.valueOf on column 14 throws for text that is not a
                                    // number; the outer catch then ends the reply before any popup
                                    // is posted.
                                    sb.append(String.format("%s > %s(%s)", loading, rcvListData[12], MyUtil.intToMoney(parent, Integer.valueOf(rcvListData[14]), true)));
                                }
                                ment = sb.toString();

                                final String finalMent = ment;
                                final String finalMent_no = ment_no;
                                final String finalCallType = callType;
                                final String finalGubun = gubun;
                                final String finalOrderType = orderType;
                                parent.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String title = parent.getString(R.string.coercion_baecha_t), message, cancel;
                                        // An order type equal to the call_baecha_type_4 resource
                                        // gets the priority title and message with no refusal
                                        // text; any other type keeps the forced-order title and
                                        // appends the refusal text.
                                        if (finalOrderType.equals(parent.getString(R.string.call_baecha_type_4))) {
                                            message = parent.getString(R.string.call_baecha_type_msg1);
                                            title = parent.getString(R.string.priority_baecha_t);
                                            cancel = "";
                                        } else {
                                            message = parent.getString(R.string.call_baecha_type_msg2);
                                            cancel = parent.getString(R.string.call_refusal_msg);
                                        }
                                        mPopupDialog.setType("BaechaCoercion");
                                        // The dialog title is always order_info_t; the title
                                        // chosen above is used only inside the spoken message.
                                        mPopupDialog.setTitle(parent.getString(R.string.order_info_t));
                                        mPopupDialog.setContent(String.format("%s%s%s", message, finalMent, cancel));
                                        mPopupDialog.setCallNo(finalMent_no);
                                        mPopupDialog.setCallCategory(finalCallType);
                                        mPopupDialog.show();

                                        // A sound type whose last digit is 1 speaks the popup
                                        // message once until mBaechaPopupSoundCheck is reset; any
                                        // other type calls the activity's SoundPlay with an empty
                                        // string.
                                        if (mMainActivity.getSoundType() % 10 == 1) {
                                            if (!mBaechaPopupSoundCheck) {
                                                mMainActivity.SoundPlay(String.format(parent.getString(R.string.ment_baecha_popup), finalGubun, title));
                                                mBaechaPopupSoundCheck = true;
                                            }
                                        } else {
                                            mMainActivity.SoundPlay("");
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            } else if (resultCode.equals("2")) {//페널티
                                // Both sound flags go off so the penalty popup is not followed by
                                // popup or call sounds.
                                setBaechaPopupSoundCheck(false);
                                setCallSoundCheck(false);

                                // Stays empty when mPenaltyFailPopup is true, because then no row
                                // is read, but the popup is still shown.
                                String penaltyCause = "";
                                for (int i = 1; i < listData.size(); i++) {
                                    String[] penaltyList = listData.get(i);
                                    if (!mPenaltyFailPopup) {
                                        // Only the first row of a reply clears the last penalty's
                                        // codes and sets the penalty number, day and cause.
                                        // receivePenaltyCount is reset on the UI thread after the
                                        // popup is shown, so the next reply starts over.
                                        if (receivePenaltyCount == 0) {
                                            mPopupDialog.clearPenaltyCode();
                                            mPenaltyNo = penaltyList[1];
                                            mPenaltyDay = penaltyList[0];
                                            penaltyCause = penaltyList[8];
                                            mPenaltyMsg = String.format("%s : %s%s\n", penaltyList[5], penaltyList[6], penaltyList[9]);
                                        }

                                        // Rows with the same penalty number as the first add their
                                        // own line, and rows with another number only add their
                                        // code. For example rows A, A, B give two message lines
                                        // and three codes.
                                        if (mPenaltyNo.equals(penaltyList[1])) {
                                            if (receivePenaltyCount > 0) {
                                                mPenaltyMsg += String.format("%s : %s%s\n", penaltyList[5], penaltyList[6], penaltyList[9]);
                                            }
                                        }

                                        // Column 4 must be an integer; other text throws and ends
                                        // the reply before the popup.
                                        mPopupDialog.setPenaltyCode(Integer.valueOf(penaltyList[4]));
                                        receivePenaltyCount++;
                                    }
                                }

                                final String finalPenaltyCause = penaltyCause;
                                parent.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The refresh timer is stopped so a new refresh does not
                                        // run while the penalty choice is open.
                                        mPopupDialog.mainRefreshTimerStop();
                                        mPopupDialog.setType("PenaltyProcess");
                                        mPopupDialog.setTitle(parent.getString(R.string.penalty_process_t));
                                        mPopupDialog.setContent(String.format(parent.getString(R.string.penalty_choice_msg), finalPenaltyCause, mPenaltyMsg));
                                        mPopupDialog.show();

                                        // Count and message are cleared only after the popup has
                                        // read them, which is why this happens inside the same
                                        // runnable.
                                        receivePenaltyCount = 0;
                                        mPenaltyMsg = "";
                                        notifyDataSetChanged();
                                    }
                                });
                            } else if (resultCode.equals("3")) {//푸시메세지
                                // Push messages turn off both sound flags so only the push popup
                                // logic below decides on sound.
                                setBaechaPopupSoundCheck(false);
                                setCallSoundCheck(false);

                                String noticeMsg, msgNo = "", push_no = "0";
                                // push_cnt includes the header, so more than 2 means several
                                // messages. The array has one slot per row and a spare, and only
                                // rows with status "200" fill their slot; the others stay null.
                                int push_cnt = listData.size();
                                StringBuilder sb = new StringBuilder();
                                String[] push_no_arr = new String[push_cnt];

                                // Column 1 is a status: "200" takes text from column 3 and push
                                // number from column 4, "402" takes text from column 2, and any
                                // other status is shown as the text itself.
                                for (int i = 1; i < push_cnt; i++) {
                                    String[] rcvListData = listData.get(i);
                                    // With several rows the title is information_many_t with the
                                    // message count and each entry is numbered. For example a
                                    // header and 3 rows give push_cnt 4, a count of "3" and
                                    // entries "1.", "2.", "3.".
                                    if (push_cnt > 2) {
                                        msgNo = String.format(parent.getString(R.string.information_many_t), String.valueOf(push_cnt - 1));
                                        if (rcvListData[1].equals("200")) {
                                            push_no_arr[i - 1] = rcvListData[4];
                                            sb.append(String.format("%s. %s", i, rcvListData[3]));
                                        } else if (rcvListData[1].equals("402")) {
                                            sb.append(String.format("%s. %s", i, rcvListData[2]));
                                        } else {
                                            sb.append(String.format("%s. %s", i, rcvListData[1]));
                                        }
                                    } else {
                                        // With one row the builder is replaced instead of
                                        // appended: status "200" uses column 2 as title and column
                                        // 3 as text, any other status uses the information_t
                                        // title.
                                        if (rcvListData[1].equals("200")) {
                                            msgNo = rcvListData[2];
                                            sb = new StringBuilder(rcvListData[3]);
                                            push_no_arr[i - 1] = rcvListData[4];
                                        } else {
                                            msgNo = parent.getString(R.string.information_t);
                                            if (rcvListData[1].equals("402")) {
                                                sb = new StringBuilder(rcvListData[2]);
                                            } else {
                                                sb = new StringBuilder(rcvListData[1]);
                                            }
                                        }
                                    }

                                    // A blank line goes between entries and not after the last
                                    // one.
                                    if (i < push_cnt - 1) {
                                        sb.append("\n\n");
                                    }
                                    // After the loop push_no holds column 0 of the last row, and
                                    // that is the push number given to the dialog.
                                    push_no = rcvListData[0];
                                }
                                noticeMsg = sb.toString();

                                final String finalMsgNo = msgNo;
                                final String finalNoticeMsg = noticeMsg;
                                final String finalPush_no = push_no;
                                final String[] finalPush_no_arr = push_no_arr;
                                parent.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Messages that contain neither push_msg_1 nor
                                            // push_msg_2 open a popup; messages that contain
                                            // either one are handled by the else branch.
                                            if (!finalNoticeMsg.contains(parent.getString(R.string.push_msg_1)) && !finalNoticeMsg.contains(parent.getString(R.string.push_msg_2))) {
                                                mPopupDialog.mainRefreshTimerStop();
                                                mPopupDialog.setPushNo(finalPush_no);
                                                mPopupDialog.setNoticeNo(finalPush_no_arr);
                                                // The type is "Command4Push2" when the text contains
                                                // 배차되었습니다 and "Command4Push1" otherwise.
                                                if (finalNoticeMsg.contains("배차되었습니다")) {
                                                    mPopupDialog.setType("Command4Push2");
                                                } else {
                                                    mPopupDialog.setType("Command4Push1");
                                                }
                                                mPopupDialog.setTitle(finalMsgNo);
                                                mPopupDialog.setContent(finalNoticeMsg);
                                                mPopupDialog.show();

                                                // Only texts containing one of these three phrases
                                                // are spoken after the popup is shown.
                                                if (finalNoticeMsg.contains("배차취소") || finalNoticeMsg.contains("배차 취소") || finalNoticeMsg.contains("배차되었습니다")) {
                                                    mMainActivity.SoundPlay(finalNoticeMsg);
                                                }
                                            } else {
                                                // With the call-order check on, these messages are
                                                // only marked read by command "28", and a push
                                                // number of "-1" is not sent.
                                                if (mCallOrderCheck) {
                                                    if (!finalPush_no.equals("-1")) {
                                                        SendProtocol_PushReadAll(mMainActivity.getDriverCode(), finalPush_no);
                                                    }
                                                } else {
                                                    // isShowing is taken before show(), so sound plays
                                                    // only when the dialog was closed or when it reports
                                                    // that its type changed.
                                                    boolean isShowing = mPopupDialog.isShowing();
                                                    mPopupDialog.setPushNo(finalPush_no);
                                                    mPopupDialog.setType("Commend4PushBaecha");
                                                    mPopupDialog.setTitle(finalMsgNo);
                                                    mPopupDialog.setContent(finalNoticeMsg);
                                                    mPopupDialog.show();

                                                    if (!isShowing || mPopupDialog.isTypeChange()) {
                                                        mMainActivity.SoundPlay(finalNoticeMsg);
                                                    }
                                                }

                                            }

                                            if (mCallOrderCheck) {
                                                notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // This runs at once on the receiving thread, before the posted
                                // popup runnable may have run.
                                mMainActivity.setRefreshPopupCheck(true);
                            } else {//콜수신
                                setBaechaPopupSoundCheck(false);

                                // Column 1 of the first row holding "-1" marks failure, with the
                                // message in column 2; the toast and list clearing happen only
                                // while loading with the call-order check on.
                                if (listData.get(1)[1].equals("-1")) {
                                    if (mLoadingCheck && mCallOrderCheck) {
                                        final String failMsg = listData.get(1)[2];
                                        parent.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                clear();
                                                notifyDataSetChanged();
                                                MyUtil.showToast(parent, failMsg);
                                            }
                                        });
                                    }
                                } else {
                                    // A forced-order popup still open from result "1" is dismissed
                                    // once a normal call list arrives.
                                    if (mPopupDialog.isShowing()) {
                                        if (mPopupOrder) {
                                            mPopupOrder = false;
                                            mPopupDialog.dismiss();
                                        }
                                    }

                                    final List<String[]> final_listData = rcvData.getReceiveData();
                                    parent.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String ment_no = "";
                                            String[] ment = new String[final_listData.size() - 1];

                                            // The adapter is rebuilt from the rows only with the
                                            // call-order check on; with it off the loop only
                                            // detects new calls.
                                            if (mCallOrderCheck) {
                                                clear();
                                            }

                                            for (int i = 1; i < final_listData.size(); i++) {
                                                final String[] rcvListData = final_listData.get(i);

                                                if (mCallOrderCheck) {
                                                    CallData callData = new CallData("order", rcvListData[0], rcvListData[1],
                                                            rcvListData[4], rcvListData[5], rcvListData[6], rcvListData[7],
                                                            rcvListData[3], rcvListData[8], rcvListData[9], rcvListData[10],
                                                            rcvListData[13], (rcvListData[14].equals("0") ? "현 금"
                                                            : rcvListData[14].equals("1") ? "카 드" : "선결제"),
                                                            rcvListData[15], rcvListData[16], rcvListData[17], rcvListData[18],
                                                            "1".equals(rcvListData[19]));

                                                    try {
                                                        callData.setEndAreaAddress(rcvListData[11], rcvListData[12]);
                                                    } catch (Exception ex) {
                                                        callData.setEndAreaAddress("", "");
                                                    }
                                                    mCallAdapter.add(callData);
                                                    ment[i - 1] = rcvListData[1];
                                                }
                                                // The loading point here is column 2 for type "1"
                                                // rows and column 4 otherwise, which are different
                                                // columns from the forced-order branch.
                                                String loading = rcvListData[0].equals("1") ? rcvListData[2] : rcvListData[4];
                                                // With an earlier list, ment_no ends as the loading
                                                // point of the last row whose number was not in it;
                                                // with none, only the first row counts. For example
                                                // earlier {A,B} and now {A,C,D} gives D's point, and
                                                // an empty earlier list with {A,C} gives A's.
                                                if (!mBeforeCallNoList.isEmpty()) {
                                                    if (!mBeforeCallNoList.contains(rcvListData[1])) {
                                                        ment_no = loading;
                                                    }
                                                } else if (i == 1) {
                                                    ment_no = loading;
                                                }
                                            }

                                            if (mCallOrderCheck) {
                                                notifyDataSetChanged();
                                            }

                                            // A new call plays the player or vibrates when the
                                            // sound type's last digit is 0, and otherwise speaks
                                            // ment_order with the loading point.
                                            if (!ment_no.equals("")) {
                                                if (mMainActivity.getSoundType() % 10 == 0) {
                                                    SoundPlay();
                                                } else {
                                                    mMainActivity.SoundPlay(String.format(parent.getString(R.string.ment_order), ment_no));
                                                }
                                            }

                                            // The current call numbers replace the stored ones, so
                                            // the next reply is compared with this list.
                                            mBeforeCallNo = null;
                                            mBeforeCallNo = new String[final_listData.size() - 1];
                                            mBeforeCallNoList.clear();
                                            for (int i = 1; i < final_listData.size(); i++) {
                                                String[] rcvListData = final_listData.get(i);
                                                mBeforeCallNo[i - 1] = rcvListData[1];
                                                mBeforeCallNoList.add(rcvListData[1]);
                                            }
                                            beforeDataCnt = final_listData.size() - 1;
                                        }
                                    });

                                    // The return skips the loading-layout update that follows, in
                                    // the same way as the earlier early return.
                                    if (!mCallOrderCheck) {
                                        return;
                                    }
                                }
                            }
                        } else if (command.equals("1008")) {//배차로그
                            // The list is cleared and refilled on the UI thread with "baecha"
                            // rows.
                            setBaechaPopupSoundCheck(false);
                            final List<String[]> final_listData = rcvData.getReceiveData();
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clear();
                                    String pushno = "0";
                                    for (int i = 1; i < final_listData.size(); i++) {
                                        String[] rcvListData = final_listData.get(i);
                                        // After the loop pushno holds column 15 of the last row,
                                        // which is then passed to setDListType before the list
                                        // timer restarts.
                                        pushno = rcvListData[15];

                                        CallData callData = new CallData("baecha", rcvListData[0], rcvListData[1],
                                                rcvListData[4], rcvListData[5], rcvListData[7], rcvListData[6], rcvListData[8], rcvListData[9], rcvListData[11], rcvListData[14], rcvListData[16]);

                                        try {
                                            callData.setEndAreaAddress(rcvListData[12], rcvListData[13]);
                                            callData.setStatus(rcvListData[21], rcvListData[22]);
                                            callData.setPayChange(rcvListData[23], rcvListData[24]);

                                            // Card use and auto-call are read only from rows with
                                            // at least 27 columns, which is when index 26 exists.
                                            if(rcvListData.length > 26){
                                                callData.setCarduse(rcvListData[25]);
                                                callData.setAutoCall("1".equals(rcvListData[26]));
                                            }
                                        } catch (Exception ex) {
                                            // If status, pay change or the optional columns throw,
                                            // the end area is reset to empty even when it was
                                            // already set by the first call in the try.
                                            callData.setEndAreaAddress("", "");
                                        }
                                        mCallAdapter.add(callData);
                                    }
                                    notifyDataSetChanged();

                                    mMainActivity.setDListType(pushno);
                                    mMainActivity.BaechaListTimerStart();
                                }
                            });
                        } else {//완료콜
                            // Header column 2 is the total amount and column 1 the count; a
                            // non-numeric amount throws here and ends the reply.
                            final Integer total_amt = Integer.valueOf(listData.get(0)[2]);
                            final String total_info = listData.get(0)[1];
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView amtText = (TextView) parent.findViewById(R.id.main2_total_amt_txt);
                                    amtText.setText(MyUtil.intToMoney(parent, total_amt, true));

                                    TextView countText = (TextView) parent.findViewById(R.id.main2_total_count_txt);
                                    countText.setText(String.format(parent.getString(R.string.str_count), total_info));

                                }
                            });
                            // mPage is read here rather than in the runnable, so a later page
                            // request cannot change whether this reply clears the list.
                            final boolean firstPage = mPage == 1;
                            final List<String[]> final_listData = rcvData.getReceiveData();
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (firstPage) {
                                        clear();
                                    }
                                    for (int i = 1; i < final_listData.size(); i++) {
                                        String[] rcvListData = final_listData.get(i);
                                        // Completion rows use their own column layout, with a
                                        // fixed "0" and an empty string for the last two
                                        // constructor values.
                                        CallData callData = new CallData("complete", rcvListData[0], rcvListData[2],
                                                rcvListData[5], rcvListData[6], rcvListData[7], rcvListData[4], rcvListData[1],
                                                rcvListData[8], rcvListData[10], "0", "");

                                        try {
                                            callData.setEndAreaAddress(rcvListData[11], rcvListData[12]);
                                            callData.setPayChange(rcvListData[13], rcvListData[14]);
                                        } catch (Exception ex) {
                                            callData.setEndAreaAddress("", "");
                                        }
                                        mCallAdapter.add(callData);
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        // Runs after each successful list reply that did not return early and
                        // swaps the progress view for the list while loading, unless the setting
                        // button is active.
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mSettingBtnCheck && mLoadingCheck) {
                                    parent.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                                    parent.findViewById(R.id.main2_list_layout).setVisibility(View.VISIBLE);
                                    parent.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    // For an empty order list the stored orders are cleared only when the header
                    // type is "0".
                    setBaechaPopupSoundCheck(false);
                    if (command.equals("4")) {
                        if (ListType.equals("0")) {
                            mOrderList.clear();
                        }
                    }

                    final String tempType = ListType;
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With the call-order check off, an empty "1008" reply shows no data
                            // and passes the header type on, and an empty first-page completion
                            // reply resets both totals to zero.
                            if (!mCallOrderCheck) {
                                if (command.equals("1008")) {
                                    parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
                                    parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    mMainActivity.setDListType(tempType);
                                } else if (command.equals("9") || command.equals("10")) {
                                    if (mPage == 1) {
                                        parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
                                        parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);

                                        TextView amtText = (TextView) parent.findViewById(R.id.main2_total_amt_txt);
                                        amtText.setText(String.format(parent.getString(R.string.str_won), "0"));

                                        TextView countText = (TextView) parent.findViewById(R.id.main2_total_count_txt);
                                        countText.setText(String.format(parent.getString(R.string.str_count), "0"));
                                    }
                                }
                            } else {
                                // An empty order list while loading shows the no-data layout.
                                if (mCallOrderCheck && mLoadingCheck && command.equals("4")) {
                                    parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
                                    parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);

                                    // When the row count changed, for example 3 before and 0 now,
                                    // and call sound is on, the stored call numbers are forgotten,
                                    // so the next list treats only its first row as new.
                                    if (beforeDataCnt != receiveDataCnt) {
                                        if (mCallSoundCheck && mLoadingCheck) {
                                            mBeforeCallNoList.clear();
                                            beforeDataCnt = 0;
                                        }
                                    }
                                }

                                // mPage here is the page of the last completion request, even when
                                // the reply is for command "4"; the amount is zeroed only for "9"
                                // and "10", while the count is zeroed for all.
                                if(!mSettingBtnCheck && mLoadingCheck) {
                                    if (mPage == 1) {
                                        parent.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                                        parent.findViewById(R.id.main2_list_layout).setVisibility(View.GONE);
                                        parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);

                                        if (command.equals("9") || command.equals("10")) {
                                            TextView amtText = (TextView) parent.findViewById(R.id.main2_total_amt_txt);
                                            amtText.setText(String.format(parent.getString(R.string.str_won), "0"));
                                        }

                                        TextView countText = (TextView) parent.findViewById(R.id.main2_total_count_txt);
                                        countText.setText(String.format(parent.getString(R.string.str_count), "0"));
                                    }
                                }
                            }
                        }
                    });
                }
            } else if (command.equals("5")) {
                String callResult = listData.get(0)[1];
                // Stops the timer started by SendProtocol_BaechaProc for gubun "1"; it is called
                // for every code-5 reply whatever its gubun.
                mMainActivity.NetworkCheckTimerStop();
                // A size of 1 means a header with no data rows; results "1" and "2" then clear the
                // double-click flag, show a toast, turn call sound back on and request the order
                // list again.
                if (callResult.equals("1") && listData.size() == 1) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainActivity.setCallDoubleClickCheck(false);

                            MyUtil.showToast(parent, parent.getString(R.string.before_baecha_call_msg));
                            setCallSoundCheck(true);
                            mMainActivity.sendProtocolOrder();
                        }
                    });
                } else if (callResult.equals("2") && listData.size() == 1) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainActivity.setCallDoubleClickCheck(false);

                            MyUtil.showToast(parent, parent.getString(R.string.empty_call_msg));
                            setCallSoundCheck(true);
                            mMainActivity.sendProtocolOrder();
                        }
                    });
                } else if (listData.size() > 1 && listData.get(1)[0].equals("-1")) {
                    // The failure message sits in column 1 of the first data row. A header-only
                    // reply with any other result goes on to the branches below.
                    final String failMsg = listData.get(1)[1];
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainActivity.setCallDoubleClickCheck(false);

                            mPopupDialog.setType("BaechaError");
                            mPopupDialog.setTitle(parent.getString(R.string.warning_t));
                            mPopupDialog.setContent(failMsg);
                            mPopupDialog.show();
                        }
                    });
                } else if (callResult.equals("1")) {//콜신청
                    // Each row becomes a type-"1" CallData and is also joined into one string for
                    // the group screen.
                    List<String[]> final_listData = rcvData.getReceiveData();
                    CallData lastData = null;
                    StringBuilder stringBuilder = new StringBuilder();

                    // Example: a header plus 2 rows gives size 3, so the group screen gets both
                    // rows joined; a single row opens the one-call screen with its CallData.
                    for (int i = 1; i < final_listData.size(); i++) {
                        String[] rcvListData = final_listData.get(i);
                        CallData callData = new CallData("order", "1", rcvListData[0], rcvListData[2], rcvListData[3],
                                rcvListData[4], rcvListData[5], rcvListData[12], rcvListData[13],
                                rcvListData[14], rcvListData[6], rcvListData[7],
                                rcvListData[15], rcvListData[9], rcvListData[10],
                                rcvListData[17].trim().length() != 0 ? rcvListData[17] : "-",
                                rcvListData[11], rcvListData[8],
                                rcvListData[23].equals("null") ? "-" : rcvListData[23], rcvListData[24],
                                rcvListData[16], rcvListData[25].equals("null") ? "-" : rcvListData[25],
                                rcvListData[26].equals("null") ? "-" : rcvListData[26], rcvListData[28]);

                        // Only this branch sets end latitude and longitude, from columns 18 and
                        // 19.
                        callData.setEndLat(rcvListData[18]);
                        callData.setEndLng(rcvListData[19]);

                        // Rows with 29 to 31 columns pass the constructor but fail on index 30 or
                        // 31 here, and fall back to an empty end area.
                        try {
                            callData.setEndAreaAddress(rcvListData[30], rcvListData[31]);
                        } catch (Exception ex) {
                            callData.setEndAreaAddress("", "");
                        }

                        // fields of one call joined with "@@@", calls joined with "###"
                        StringBuilder lastSb = new StringBuilder();
                        for (String text : rcvListData) {
                            if (!lastSb.toString().equals("")) {
                                lastSb.append("@@@");
                            }
                            lastSb.append(text);
                        }

                        if (!stringBuilder.toString().equals("")) {
                            stringBuilder.append("###");
                        }
                        stringBuilder.append(lastSb);
                        lastData = callData;
                    }

                    if (final_listData.size() > 2) {
                        MyUtil.startActivity(parent, CallContentGroupActivity.class, stringBuilder.toString());
                    } else {
                        MyUtil.startActivity(parent, CallContentActivity.class, lastData);
                    }
                } else if (callResult.equals("2")) {// 접수성공 콜내용창
                    // Builds the rows, joined string and choice of screen in the same way as
                    // result "1", but without end latitude and longitude.
                    List<String[]> final_listData = rcvData.getReceiveData();
                    CallData lastData = null;
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 1; i < final_listData.size(); i++) {
                        String[] rcvListData = final_listData.get(i);
                        // The type is "11" when column 20 equals priority_baecha_t and "12"
                        // otherwise; the end area comes from columns 30 and 31, as for result "1".
                        CallData callData = new CallData("order", rcvListData[20].equals(parent.getString(R.string.priority_baecha_t)) ? "11" : "12", rcvListData[0], rcvListData[2],
                                rcvListData[3], rcvListData[4], rcvListData[5], rcvListData[12], rcvListData[13],
                                rcvListData[14], rcvListData[6], rcvListData[7],
                                rcvListData[15], rcvListData[9], rcvListData[10],
                                rcvListData[17].trim().length() != 0 ? rcvListData[17] : "-",
                                rcvListData[11], rcvListData[8],
                                rcvListData[23].equals("null") ? "-" : rcvListData[23], rcvListData[24],
                                rcvListData[16], rcvListData[25].equals("null") ? "-" : rcvListData[25],
                                rcvListData[26].equals("null") ? "-" : rcvListData[26], rcvListData[28]);

                        try {
                            callData.setEndAreaAddress(rcvListData[30], rcvListData[31]);
                        } catch (Exception ex) {
                            callData.setEndAreaAddress("", "");
                        }

                        StringBuilder lastSb = new StringBuilder();
                        for (String text : rcvListData) {
                            if (!lastSb.toString().equals("")) {
                                lastSb.append("@@@");
                            }
                            lastSb.append(text);
                        }

                        if (!stringBuilder.toString().equals("")) {
                            stringBuilder.append("###");
                        }
                        stringBuilder.append(lastSb);
                        lastData = callData;
                    }

                    if (final_listData.size() > 2) {
                        MyUtil.startActivity(parent, CallContentGroupActivity.class, stringBuilder.toString());
                    } else {
                        MyUtil.startActivity(parent, CallContentActivity.class, lastData);
                    }
                } else if (callResult.equals("4")) {
                    mMainActivity.setCallDoubleClickCheck(false);
                }

                // Every code-5 reply that does not throw turns touch back on, whichever branch
                // ran.
                mMainActivity.setTouch(true);
            } else if (command.equals("13")) {//기사 정보 조회
                // Grade (column 4) and rest type (column 6) come from the first data row, and
                // mCallType is copied now because a later request may change it before the
                // runnable runs.
                final String grade = listData.get(1)[4];
                final String popupCallType = mCallType;
                final String relaxationType = listData.get(1)[6];
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rest code is updated only when the request was tagged "setting": "0"
                        // when column 6 equals relaxation_t and "1" otherwise.
                        if (popupCallType.equals("setting")) {
                            if (relaxationType.equals(parent.getString(R.string.relaxation_t))) {
                                mMainActivity.setRelaxationCode("0");
                            } else {
                                mMainActivity.setRelaxationCode("1");
                            }
                        }

                        TextView amtText = (TextView) parent.findViewById(R.id.main2_amt_txt);
                        amtText.setText(MyUtil.intToMoney(parent, Integer.valueOf(grade), true));
                    }
                });
            } else if (command.equals("18")) {//휴게 모드
                // Result "1" updates the activity's rest code, "-1" shows the message from the
                // first data row's column 0, and any other result shows the database error text
                // with "18".
                String returnVal = listData.get(0)[1];
                if (returnVal.equals("1")) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMainActivity.updateRelaxationCode();
                        }
                    });
                } else if (returnVal.equals("-1")) {
                    final String error_message = listData.get(1)[0];
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPopupDialog.setType("RelaxationError");
                            mPopupDialog.setTitle(parent.getString(R.string.information_t));
                            mPopupDialog.setContent(error_message);
                            mPopupDialog.show();
                        }
                    });
                } else {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPopupDialog.setType("MainDBError");
                            mPopupDialog.setTitle(parent.getString(R.string.information_t));
                            mPopupDialog.setContent(String.format(parent.getString(R.string.db_error_msg), "18"));
                            mPopupDialog.show();
                        }
                    });
                }
            } else if (command.equals("2")) {//퇴근 보고
                final String result_code = listData.get(0)[1];
                // The error text is read from a data row only for result "-1", so replies with
                // other results need no data row.
                final String error_message = result_code.equals("-1") ? listData.get(1)[0] : "";
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (result_code.equals("1")) {
                            mPopupDialog.setType("WorkEnd");
                            mPopupDialog.setTitle(parent.getString(R.string.work_end_t));
                            mPopupDialog.setContent(parent.getString(R.string.work_end_ok_msg));
                        } else if (result_code.equals("-1")) {
                            mPopupDialog.setType("WorkEndError");
                            mPopupDialog.setTitle("Error");
                            mPopupDialog.setContent(error_message);
                        } else {
                            mPopupDialog.setType("MainDBError");
                            mPopupDialog.setTitle("Error");
                            mPopupDialog.setContent(String.format(parent.getString(R.string.work_end_fail_msg), "2"));
                        }
                        mPopupDialog.show();
                    }
                });
            } else if (command.equals("7")) {//페널티 처리 및 전송
                // Only failures are handled; any other result leaves everything unchanged.
                String failData = listData.get(0)[1];
                if (failData.equals("-1")) {
                    // Once set, penalty rows in later order replies are skipped until
                    // setPenaltyFailPopup(false) is called.
                    mPenaltyFailPopup = true;
                    final String error_message = listData.get(1)[0];
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPopupDialog.setType("PenaltyProcessFail");
                            mPopupDialog.setTitle("Error");
                            mPopupDialog.setContent(error_message);
                            mPopupDialog.show();
                        }
                    });
                }
            } else if (command.equals("28")) {
                // do nothing
            }
        } catch (Exception ex) {
            // Exceptions from any branch, such as a missing column or a bad number, are printed
            // and the rest of that reply is not handled.
            ex.printStackTrace();
        }
    }

    /**
     * Has an empty body, so calling it changes no state of this module.
     */
    public void networkErrorDialogClose() {
    }
}
