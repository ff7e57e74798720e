/*
 * Sends one encrypted request to an HTTP endpoint and hands back the decrypted reply. WebProc
 * encrypts the input with a key built from the user number, and an AsyncTask then takes over. The
 * task reads the app version, opens a POST connection through URLConn, posts the hex ciphertext
 * with the command, version and user fields, and passes the response body to Decrypt. The caller
 * gets the result code and plain text only as a message on the supplied Handler. The static
 * mstCookie keeps the latest Set-Cookie value seen by any task.
 */
package am2.driverapp.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Network {
    /**
     * Base address for every request; onPreExecute appends payt.php to it.
     */
    public static String WEB = "http://203.0.113.10/kibn/";
    /**
     * Shared by all tasks and written from their background threads; each non-empty Set-Cookie
     * reply overwrites it.
     */
    static String mstCookie = "";

    /**
     * Discards every message, so failures show only through return values and handler results.
     */
    protected static void Log(String stMsg) {
    }

    /**
     * Decrypts with AES in CBC mode using the user-derived key and the fixed IV. It trims leading
     * and trailing whitespace and control characters, which removes both the space padding and the
     * zero bytes of a buffer rounded up to 16. The input must be a whole number of 16-byte blocks
     * because no padding mode is used, and any failure yields an empty string.
     */
    static public String Decrypt(int nUserNo, byte[] bytCyper) {
        String stResult = "";
        // Always 16 characters: a 4-character prefix, the user number as 8 lowercase hex digits
        // (user 255 gives 000000ff) and a 4-character suffix. The key is therefore 16 bytes, which
        // selects AES-128.
        String stUNO = String.format("-DEV%08xWEB#", nUserNo);

        try {
            byte[] bytIV = new byte[]{'0', 'A', '1', '2', 'B', '3', 'C', '4', '5', 'D', '6', 'E', '7', '8', 'F', '9'};

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            byte[] bytKey = stUNO.getBytes(StandardCharsets.UTF_8);
            IvParameterSpec iv = new IvParameterSpec(bytIV);

            SecretKeySpec keySpec = new SecretKeySpec(bytKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            byte[] bytPlane = cipher.doFinal(bytCyper);
            // Uses the platform default charset.
            stResult = new String(bytPlane);
            stResult = stResult.trim();
        } catch (Exception e) {
            Log(e.getMessage());
        }

        return stResult;
    }

    /**
     * Encrypts with AES in CFB mode, using the same key and IV rule as Decrypt, and returns the
     * ciphertext as uppercase hex. Any failure gives an empty string, which WebProc turns into -1.
     */
    static public String Encrypt(int nUserNo, String stPlane) {
        String stResult = "", stE;
        byte[] bytCyper;
        int nC;

        // Pads with spaces to whole 16-byte blocks, counting bytes rather than characters: a
        // 3-byte input gets 13 spaces, and a 32-byte input gets none.
        nC = stPlane.getBytes().length % 16;
        if (nC > 0)
            stPlane += "               ".substring(0, 16 - nC);
        String stUNO = String.format("-DEV%08xWEB#", nUserNo);

        try {
            byte[] bytIV = new byte[]{'0', 'A', '1', '2', 'B', '3', 'C', '4', '5', 'D', '6', 'E', '7', '8', 'F', '9'};

            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            byte[] bytKey = stUNO.getBytes(StandardCharsets.UTF_8);
            IvParameterSpec iv = new IvParameterSpec(bytIV);

            SecretKeySpec keySpec = new SecretKeySpec(bytKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            bytCyper = cipher.doFinal(stPlane.getBytes());
            stResult = "";
            for (int n = 0; n < bytCyper.length; n++) {
                // Two hex digits per byte, so 16 cipher bytes become 32 characters.
                stE = String.format("%02X", bytCyper[n]);
                stResult += stE;
            }
        } catch (Exception e) {
            Log(e.getMessage());
            stResult = "";
        }

        return stResult;
    }

    /**
     * Makes at most two connect attempts with the given timeout and returns the connected object.
     * It returns null after disconnecting the last attempt, and any error other than a timeout
     * ends the attempts at once.
     */
    static public HttpURLConnection URLConn(URL url, int nTimeOut) {
        HttpURLConnection conn = null;

        // 연결 시간 초과 시에만 재시도한다.
        for (int nRetry = 0; nRetry < 2; ) {
            try {
                // Drops the timed-out connection before opening a fresh one.
                if (conn != null)
                    conn.disconnect();

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(nTimeOut);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();
                return conn;
            } catch (SocketTimeoutException e) {
                nRetry++;
                Log("nRetry:" + nRetry);
            } catch (Exception e) {
                Log(e.getMessage());
                break;
            }
        }

        if (conn != null)
            conn.disconnect();

        return null;
    }

    // 웹프로시저 호출
    // 리턴값 -1:암호화 오류, 0 : 정상 해석 필요
    // 외부 결과값은 핸들러로 전달한다.
    static public int WebProc
    (
            final Context context,
            final String stCMD,
            final int nUserTP,
            final int nUserNo,
            final String stInData,
            final Handler hRtn,
            final int nRetWhat
    ) {
        // Runs on the caller's thread before the task exists; when it fails, no handler message is
        // ever sent.
        final String stIn = Encrypt(nUserNo, stInData);

        if (stIn.equals(""))
            return -1;

        new AsyncTask<String, String, Integer>() {
            // Both stay 0 when versionName has fewer than two dot-separated parts.
            private int m_vMajor, m_vMinor;
            String mstData = "";
            URL url = null;            // URL address to make HttpURLConnection
            // Set when the task object is built in WebProc, so the measured time also covers the
            // wait before doInBackground runs.
            long mlStartTime = System.currentTimeMillis();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Only the first two parts are used: "2.5.1" gives major 2 and minor 5. A
                    // non-numeric part throws before url is assigned, so url stays null and the
                    // request later returns -2.
                    String[] astVi = pInfo.versionName.split("[.]");

                    if (astVi.length > 1) {
                        m_vMajor = Integer.parseInt(astVi[0]);
                        m_vMinor = Integer.parseInt(astVi[1]);
                    }

                    url = new URL(WEB + "payt.php");
                } catch (Exception e) {
                    Log(e.getMessage());
                }
            }

            @Override
            protected Integer doInBackground(String... strMsg) {
                HttpURLConnection conn = null;
                String stMsg;
                // Becomes 0 only after a non-empty body has been read and decrypted; every other
                // path returns -2.
                int nResult = -2, nLen;
                byte[] bytCyper;

                try {
                    conn = URLConn(url, 5000);

                    if (conn == null)
                        return -2;

                    OutputStream oStream = conn.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(oStream, StandardCharsets.UTF_8));
                    // Joined without URL encoding. msg is the uppercase hex ciphertext, and uno is
                    // the user number as 8 lowercase hex digits.
                    stMsg = "gbn=" + stCMD + "&msg=" + strMsg[0] + "&mjr=" + m_vMajor + "&mnr=" + m_vMinor + "&utp=" + nUserTP + "&uno=" + String.format("%08x", nUserNo);

                    writer.write(stMsg);
                    writer.flush();
                    writer.close();
                    oStream.close();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        nLen = conn.getContentLength();

                        // The body is read only for a Content-Length from 1 to 999999; a missing
                        // length (-1) or zero leaves the result at -2.
                        if (nLen > 0 && nLen < 1000000) {
                            // Rounds up to a multiple of 16 for the block cipher: a 100-byte body
                            // gets a 112-byte buffer whose last 12 bytes stay zero.
                            bytCyper = new byte[((nLen + 15) >> 4) << 4];

                            // Stops early if the stream ends; a short body is still decrypted,
                            // with zeros in the rest of the buffer.
                            for (int nRead, nS = 0; nS < nLen; nS += nRead) {
                                nRead = conn.getInputStream().read(bytCyper, nS, nLen - nS);

                                if (nRead <= 0)
                                    break;
                            }

                            nResult = 0;
                            mstData = Decrypt(nUserNo, bytCyper);
                        }
                    } else {
                        Log("ResponseCode:" + conn.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    mstData = "ERa:" + e.getMessage();
                    Log(mstData);
                } catch (Exception e) {
                    mstData = "ERb:" + e.getMessage();
                    Log(mstData);
                }

                if (conn != null) {
                    // Runs even after an exception, as long as a connection object exists.
                    String stCook = conn.getHeaderField("Set-Cookie");

                    if (stCook != null && !stCook.equals(""))
                        mstCookie = stCook;

                    conn.disconnect();
                }

                if (conn != null)
                    conn.disconnect();
                else {
                    // Only when no connection could be made, the task is stretched to at least 900
                    // ms: a failure after 300 ms sleeps 600 ms more, and one after 1200 ms does
                    // not sleep.
                    mlStartTime = System.currentTimeMillis() - mlStartTime; //소요 송신 시간

                    if (mlStartTime < 900)
                        try {
                            Thread.sleep(900 - mlStartTime);
                        } catch (Exception e) {
                        }
                }

                return nResult;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                Log("WebProc2 > " + result + ", " + mstData);

                // arg1 carries the result code and obj the decrypted or error text; with no
                // handler the result is dropped.
                if (hRtn != null)
                    hRtn.sendMessage(hRtn.obtainMessage(nRetWhat, result, 0, mstData));
            }
        }.execute(stIn); //Web Task
        // Returns before the request is made; 0 only means the task was started.
        return 0;
    }
}
