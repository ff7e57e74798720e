/*
 * Gives an activity a sending handle on the shared NetworkModule and tags every packet with that
 * activity as the reply receiver.
 */
package am2.driverapp.network;

public class NetworkInterface
{
    private NetworkReceiver mReceiver;
    private NetworkModule mModule;

    /**
     *
     * @param ref NetworkReceiver 를 구현한 액티비티
     */
    public NetworkInterface(NetworkReceiver ref)
    {
        // Reuses any existing module; if none exists, null creates one with no connectivity
        // listener, which stays offline. This object keeps its reference even after closeNetwork.
        mModule = NetworkModule.getInstance(null);
        mReceiver = ref;
    }

    /**
     *
     * @param strdata 송신 데이타
     */
    public void send(String[] strdata) throws NullPointerException
    {
        mModule.sendData(new NetworkData(mReceiver, strdata));
    }

    public NetworkReceiver getReceiver()
    {
        return mReceiver;
    }

    public Boolean isConnection()
    {
        return mModule.isConnection();
    }

    public void resetNetwork()
    {
        mModule.resetNetwork();
    }

    public void closeNetwork() { mModule.closeNetwork();}
}
