/*
 * Carries one packet between a NetworkReceiver and NetworkModule. It holds either outgoing text,
 * with an optional image, or the rows parsed from a reply. The stored receiver is the object the
 * reply goes back to.
 */
package am2.driverapp.network;

import java.io.Serializable;
import java.util.List;

/**
 * 네트워크로 전송할 패킷 정보
 */
public class NetworkData implements Serializable {

    /**
     * NetworkModule also splits reply fields on this separator.
     */
    private static final String mSeparator = "}~";

    private Object mReciver; //데이터를 보낸 곳
    private String mStringData; //송신할 데이타

    private List<String[]> receiveData;


    private boolean bAddImage; //이미지 정보가 있는가?
    private byte[] mAddImage; //이미지 데이타

    public NetworkData(Object reciver, String strdata) {
        bAddImage = false;
        mReciver = null;

        mReciver = reciver;
        mStringData = strdata;
    }

    /**
     * Reply form: mStringData stays null.
     */
    public NetworkData(Object reciver, List<String[]> dataforreceive) {
        mReciver = reciver;
        receiveData = dataforreceive;
        bAddImage = false;
    }

    public NetworkData(Object reciver, String[] data) {
        bAddImage = false;
        mReciver = reciver; //송신 데이타를 보낸 곳
        mStringData = ""; //데이타 설정
        int nSize = 1;

        // The separator goes only between fields: {"A","B","C"} becomes "A}~B}~C", a single field
        // is kept as is, and an empty array gives an empty string.
        for (String s : data) {
            if (data.length > nSize++)
                mStringData += s + mSeparator;
            else
                mStringData += s;
        }
    }

    public Object getReciver() {
        return mReciver;
    }

    public String getStringData() {
        return mStringData;
    }

    public List<String[]> getReceiveData() {
        return receiveData;
    }

    /**
     * The flag tells NetworkModule to send the image after the text.
     */
    public void setAddImage(byte[] addImage) {
        bAddImage = true;
        mAddImage = addImage;
    }

    public boolean isAddImage() {
        return bAddImage;
    }

    public byte[] getAddImageData() {
        return mAddImage;
    }
}
