package am2.driverapp.network;

/**
 * NetworkModule에서 받은 데이타를 전달받는 인터페이스
 *
 */
public interface NetworkReceiver
{
    /**
     * NetworkModule 에서 수신한 데이타를 {@link NetworkData} 인스턴스로 전달받는다.
     *
     * @param data 수신 데이타를 담은 {@link NetworkData} 인스턴스
     */
    public void onReceiveData(NetworkData data);
}
