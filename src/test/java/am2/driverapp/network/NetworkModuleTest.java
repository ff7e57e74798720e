/*
 * Sends three commands through the NetworkModule singleton while no connection is open. The
 * instance is closed first, so no earlier connection remains, and every NetworkData callback
 * appends its command and the first field of its reply. The expected string shows that each
 * command got exactly one error reply, "10000", in the order it was sent.
 */
package am2.driverapp.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    @Test
    public void eachSendWhileOfflineFailsOnce() {
        NetworkModule.getInstance(null).closeNetwork();
        NetworkModule module = NetworkModule.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder errors = new StringBuilder();

        for (String command : new String[]{"4", "13", "14"})
            module.sendData(new NetworkData((NetworkReceiver) data -> errors.append(command).append(':')
                    .append(data.getReceiveData().get(0)[0]).append(' '), new String[]{command, "1003"}));

        // One "command:code " entry per send, with the trailing space, so a doubled or missing
        // callback changes the string.
        assertEquals("4:10000 13:10000 14:10000 ", errors.toString());
        module.closeNetwork();
    }
}
