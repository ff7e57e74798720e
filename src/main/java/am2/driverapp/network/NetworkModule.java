/*
 * Keeps one TCP connection to a configured server for the whole app and routes each reply to the
 * receiver that sent the request. Connectivity broadcasts switch the module on and off. Going
 * online starts a Connecter thread, which opens the socket and reads replies until the link fails.
 * sendData writes a packet only when connected with no reply pending; otherwise the packet waits
 * in temp, and the reader resubmits waiting packets after every read. When a connection ends,
 * close asks MyHandler to reconnect after five seconds while the network is up, and throwData
 * answers pending receivers with a failure row.
 */
package am2.driverapp.network;

import am2.driverapp.util.Define;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkModule implements Define {
    /**
     * Cleared by closeNetwork, so the next getInstance builds a new module.
     */
    private static NetworkModule mInstance;

    private Socket mSocket;
    private InputStream mIS;
    private OutputStream mOS;

    private String mIP = "";
    private int mPort = 0;

    private boolean bConnected;
    /**
     * Receiver of the request whose reply is awaited. A non-null value means a request is in
     * flight and blocks further sends until a reply or failure clears it.
     */
    private Object receiver = null;
    /**
     * Copy-on-write, so throwData can iterate while other threads add or remove packets.
     */
    private List<NetworkData> temp = new CopyOnWriteArrayList<NetworkData>();
    private ConnectivityManager connectivityManager = null;

    /**
     * True only while Android reports a connected network; sockets are opened only then.
     */
    private boolean mNetworkStatus = false;
    /**
     * Compared with 5 to choose between reconnecting and message 1; reset to 0 on each status
     * change and on each successful connect.
     */
    private int mNetworkCount = 0;

    private Context mContext = null;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * that thread must have a looper.
     */
    private MyHandler mMyHandler = new MyHandler();
    private Thread mConnect = null;
    /**
     * Guards setStop against unregistering a receiver that is not registered.
     */
    private boolean mRegisterFlag = false;

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            showLog("mConnectivityChanged onReceive : " + action);

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                showLog("mConnectivityChanged-Active Network : " + activeNetInfo);

                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    setNetworkStatus(true);
                } else {
                    setNetworkStatus(false);
                }
            }
        }
    };

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 0 requests a reconnect: a new thread waits 5 s off the looper, then starts a
            // connection. Any other what only logs.
            if (msg.what == 0) {
                Thread mThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        showLog("handleMessage socketStart");
                        socketStart();
                    }
                });
                mThread.start();
            } else {
                showLog("Network or Server Check~~~~~~~~~~~~~~");
            }
        }
    }

    private NetworkModule(Context context) {
        showLog("NetworkModule");
        // With a null context nothing is registered, so no status change will ever arrive.
        setStart(context);
    }

    public static NetworkModule getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkModule(context);
        }

        return mInstance;
    }

    /**
     * Synchronized so that broadcast, sender and reader threads change status one at a time. A
     * change to online starts a connection and a change to offline tears it down; a repeated
     * online with no connection starts one again.
     */
    private synchronized void setNetworkStatus(boolean status) {
        showLog("NetworkModule setNetworkStatus - " + status + "(" + mNetworkStatus + ")");
        if (mNetworkStatus != status) {
            mNetworkStatus = status;
            mNetworkCount = 0;
            if (mNetworkStatus) {
                socketStart();
            } else {
                socketStop();
                close();
            }
        } else {
            if (mNetworkStatus && !bConnected) {
                socketStart();
            }
        }
    }

    /**
     * 연결하고자 하는 주소와 포트 번호를 저장한다.
     *
     * @param ip   Server IP 저장
     * @param port Server Port 저장
     */
    public void setAddress(String ip, int port) {
        mIP = ip;
        mPort = port;
    }

    public void startSocket() {
        // Needs a module created with a Context; otherwise connectivityManager is null and this
        // throws.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            setNetworkStatus(true);
        }
    }

    private void setStart(Context context) {
        if (context != null) {
            showLog("setStart : " + context.getClass().getName());

            // Unregisters from the previous context first, so only one registration exists.
            setStop(mContext);

            mContext = context;

            try {
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mConnectivityChanged, filter);
                mRegisterFlag = true;
            } catch (Exception e) {
            }
            return;
        }

        showLog("setStart : context is null");
    }

    private void setStop(Context context) {
        if (context != null) {
            showLog("setStop : " + context.getClass().getName());
        } else {
            showLog("setStop : context is null");
        }

        if (context != null) {
            if (mRegisterFlag) {
                context.unregisterReceiver(mConnectivityChanged);
                mRegisterFlag = false;
            }
        }
    }

    /**
     * 패킷 전송에 대한 진입점
     *
     * @param data 전송할 데이타
     */
    public synchronized void sendData(NetworkData data) {
        showLog("sendData");

        // Only one request is outstanding at a time. While online, a packet that cannot be written
        // now waits in temp.
        if (mNetworkStatus && mNetworkCount < 5) {
            // Starts a connection attempt, but this packet is still queued below because
            // bConnected is not yet true.
            if (mConnect == null) {
                socketStart();
            }

            if (bConnected && receiver == null) {
                // Claims the reply slot before the Sender starts, so a concurrent call queues
                // instead of sending.
                receiver = data.getReciver();
                Sender mSender = new Sender(data);
                mSender.start();
            } else {
                // NetworkData does not override equals, so only the same object counts as a
                // duplicate.
                if (!temp.contains(data)) {
                    temp.add(data);
                }
            }
        } else {
            if (!temp.contains(data)) {
                temp.add(data);
            }

            // Offline, every waiting packet is answered with the link error once and dropped.
            if (!mNetworkStatus) {
                throwData(null);
                temp.clear();
            }
        }
    }

    /**
     * 현재 연결 지속 여부
     */
    public boolean isConnection() {
        showLog("isConnection : " + bConnected);
        return bConnected;
    }

    /**
     * 안드로이드 네트워크 상태 변화 수신 중지
     */
    public void closeNetwork() {
        showLog("closeNetwork");

        setStop(mContext);

        // Going offline before close keeps close from posting a reconnect.
        mNetworkStatus = false;
        temp.clear();
        socketStop();
        close();
        mInstance = null;
    }

    void resetNetwork() {
        showLog("resetNetwork");

        setStop(mContext);

        // Offline first, so close posts no reconnect; the check below brings the link back if a
        // network is connected.
        mNetworkStatus = false;
        socketStop();
        close();

        // Re-registers with the same context that setStop has just unregistered.
        setStart(mContext);

        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                setNetworkStatus(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 패킷을 전송하고, 실패하면 연결을 닫은 뒤 다시 전송을 요청한다.
     */
    private class Sender extends Thread {
        private NetworkData packet = null;

        private Sender(NetworkData data) {
            packet = data;
        }

        public void run() {
            // Polls every 10 ms until Connecter has set up the streams. If the socket is gone, it
            // stops waiting and the write below fails into the catch.
            while (!bConnected && mSocket != null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                showLog("write start");
                mOS.write(toBytes(packet.getStringData()));
                showLog(packet.getStringData());
                mOS.flush();

                // Text and image go out as separate writes; the image is sent only when
                // setAddImage flagged the packet.
                if (packet.isAddImage() && !writeImage(packet.getAddImageData())) {
                    throw new IOException("image not sent");
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                showLog(sw.toString());
                // With bConnected now false, sendData queues the packet again, or answers it with
                // the failure row when offline.
                socketStop();
                close();
                sendData(packet);
            }
        }
    }

    /**
     * 소켓 연결 및 반환값 수신
     */
    private class Connecter extends Thread {

        public Connecter() {
        }

        @Override
        public void run() {
            //Socket Connect
            showLog("Connecter run");
            try {
                mSocket = new Socket();
                InetSocketAddress mAdd = new InetSocketAddress(mIP, mPort);
                // 10 s connect timeout; after 180 s without data a read throws, which ends
                // onReadStream through its catch.
                mSocket.connect(mAdd, 10000);
                mSocket.setSoTimeout(180000);

                if (mSocket.isConnected()) {
                    mIS = mSocket.getInputStream();
                    mOS = mSocket.getOutputStream();
                    showLog("Socket Connection!!");
                    bConnected = true;
                    mNetworkCount = 0;
                    // Blocks for the life of the connection. When it returns or throws, finally
                    // tears the socket down, and close schedules the next attempt while online.
                    onReadStream();
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                showLog(sw.toString());
            } finally {
                socketStop();
                close();
                showLog("Socket Connecter End~~~~~~~~~~~~~~~~~~~~!!");
            }
        }

        /**
         * inputStream 을 감시해 메세지 수신
         *
         * @exception IOException MSG정보를 읽어오지 못했을때.
         */
        public void onReadStream() throws IOException {
            byte[] buf = new byte[1024];
            int size;
            int remain = 0;
            ByteArrayOutputStream packet = null;
            try {
                // socketStop interrupts this thread to end the loop; a read that is blocked ends
                // when socketStop shuts down the socket input.
                while (!mConnect.isInterrupted()) {
                    size = mIS.read(buf, 0, buf.length);
                    showLog("read start");

                    // End of stream: every waiting receiver gets the failure row, and the
                    // connection ends.
                    if (size <= 0) {
                        showLog("read size : " + size);
                        throwData(null);
                        break;
                    }

                    // A new reply starts with its total byte length followed by "]~". The whole
                    // buffer is decoded to read it, and trim drops the zeroed tail.
                    if (remain == 0) {
                        try {
                            String hd = toUtf(buf);
                            hd = hd.trim();

                            String[] strs = hd.split("\\]~");
                            remain = Integer.parseInt(strs[0]);
                            if (remain < 0)
                                throw new IllegalArgumentException("length : " + remain);
                            packet = new ByteArrayOutputStream(Math.min(remain, buf.length));
                            // The declared length covers the whole reply, header included.
                            // "120]~..." arriving as 40 bytes leaves remain at 80, and later reads
                            // of 50 and 30 bytes bring it to 0.
                            remain -= size;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A chunk without a numeric header is delivered as a complete reply on
                            // its own.
                            packet = new ByteArrayOutputStream(size);
                            remain = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Other header errors, such as a negative length, drop the chunk and
                            // keep reading.
                            continue;
                        }
                    } else {
                        remain -= size;
                    }

                    // More bytes than declared end the loop through the catch, which answers
                    // waiting receivers with the failure row.
                    if (remain < 0) {
                        throw new BufferOverflowException();
                    }

                    packet.write(buf, 0, size);

                    if (remain == 0) {
                        showLog("read end");
                        String str = toUtf(packet.toByteArray());
                        str = str.trim();
                        showLog(str);
                        throwData(str);
                        packet = null;
                    } else {
                        showLog("read continue");
                    }

                    // Zeroing keeps bytes from a longer earlier read out of the next header
                    // decode.
                    for (int i = 0; i < buf.length; i++) {
                        buf[i] = 0;
                    }

                    // A reply may have freed the slot, so each queued packet is either sent or
                    // queued again while a reply is still pending.
                    if (temp.size() > 0) {
                        for (int i = 0; i < temp.size(); i++) {
                            NetworkData data = temp.get(i);
                            temp.remove(i);
                            sendData(data);
                        }
                    }
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                showLog(sw.toString());
                throwData(null);
                showLog("read exception end");
            }
        }
    }

    /**
     * 받은 데이타를 데이타를 발송한 대상에게 반환
     */
    private void throwData(String str) {
        // Null means failure: the in-flight receiver and the receiver of every queued packet get
        // the single row {"10000","10000"}. The queued packets stay in temp.
        if (str == null) {
            showLog("throwData NetworkData array size = " + temp.size());

            List<String[]> retData = new ArrayList<String[]>();
            retData.add(new String[]{"10000", "10000"});
            if (receiver != null) {
                NetworkReceiver receiverTmp = (NetworkReceiver) receiver;
                NetworkData data = new NetworkData(receiver, retData);
                receiverTmp.onReceiveData(data);
            }

            for (NetworkData packet : temp) {
                NetworkReceiver packetReceiver = (NetworkReceiver) packet.getReciver();
                NetworkData data = new NetworkData(packet.getReciver(), retData);
                packetReceiver.onReceiveData(data);
            }
        } else {
            // A reply that arrives with no request in flight is dropped.
            if (receiver != null) {
                try {
                    showLog("throwData receiver not null");
                    List<String[]> retData = new ArrayList<String[]>();
                    String hd = replaceHttpTag(str);
                    // The text after the first "]~" is split into rows on "###" and into fields on
                    // "}~". "25]~a}~b###c}~d" yields rows [a, b] and [c, d], and a reply without
                    // "]~" falls into the catch.
                    String[] strs = hd.split("]~")[1].split("\\###");

                    for (String s : strs) {
                        retData.add(s.split("\\}~"));
                    }

                    ((NetworkReceiver) receiver).onReceiveData(new NetworkData(receiver, retData));
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    showLog(sw.toString());

                    List<String[]> retData = new ArrayList<String[]>();
                    retData.add(new String[]{"10000", "10000"});
                    ((NetworkReceiver) receiver).onReceiveData(new NetworkData(receiver, retData));
                }
            }
        }
        // Either way the slot is freed, so the next queued packet can be sent.
        receiver = null;
    }

    private void socketStop() {
        showLog("socketStop");
        // Clears the flags first, so concurrent sendData calls start queueing at once.
        bConnected = false;
        receiver = null;

        if (mSocket != null) {
            try {
                if (mIS != null) {
                    // Shutting the input ends a blocked read before the Connecter thread is
                    // interrupted and joined.
                    mSocket.shutdownInput();
                }

                if (mOS != null) {
                    mSocket.shutdownOutput();
                }

                if (mConnect.isAlive()) {
                    mConnect.interrupt();
                    mConnect.join();
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                showLog(sw.toString());
            }
        }
    }

    private void close() {
        showLog("close");
        try {
            if (mIS != null) {
                mIS.close();
                mIS = null;
            }

            if (mOS != null) {
                mOS.close();
                mOS = null;
            }

            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }

            // Clearing mConnect lets socketStart launch a new Connecter.
            mConnect = null;
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            showLog(sw.toString());
        }

        // While online, every close posts a follow-up: what 0 reconnects after 5 s, and what 1
        // only logs once mNetworkCount reaches 5.
        if (mNetworkStatus) {
            if (mNetworkCount < 5) {
                mMyHandler.sendMessage(mMyHandler.obtainMessage(0));
            } else {
                mMyHandler.sendMessage(mMyHandler.obtainMessage(1));
            }
        }
    }

    private synchronized void socketStart() {
        showLog("socketStart");
        // At most one Connecter runs at a time: none starts while offline or while mConnect is
        // set.
        if (mNetworkStatus && mConnect == null) {
            mConnect = new Connecter();
            mConnect.start();
        }
    }

    private boolean writeImage(byte[] image) {
        showLog("writeImage");
        byte[] len = new byte[4];
        int orgLen = image.length;

        // The 4-byte length prefix is big-endian: a 300-byte image is preceded by 00 00 01 2C.
        for (int i = 0; i < 4; i++) {
            len[3 - i] = (byte) ((orgLen >> (i * 8)) & 0xFF);
        }

        try {
            mOS.write(len, 0, 4);
            mOS.write(image, 0, orgLen);
            mOS.flush();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            showLog("write : " + sw.toString());
            return false;
        }

        return true;
    }

    private String replaceHttpTag(String str) {
        String buff = "";
        buff = str.replace("&lsquo;", "'");
        buff = buff.replace("&rsquo;", "'");
        // &amp; is replaced after the single quotes but before the other entities, so "&amp;sim;"
        // ends as "~" while "&amp;lsquo;" stays "&lsquo;".
        buff = buff.replace("&amp;", "&");
        buff = buff.replace("&ldquo;", "\"");
        buff = buff.replace("&rdquo;", "\"");
        buff = buff.replace("&sim;", "~");
        buff = buff.replace("&middot;", "·");

        return buff;
    }

    private String toUtf(byte[] bytes) throws Exception {
        // Decodes the whole array, including any zero tail, which callers remove with trim.
        return new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
    }

    private byte[] toBytes(String str) throws Exception {
        byte[] data = null;
        try {
            data = str.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Discards every message.
     */
    private void showLog(String str) {
    }
}
