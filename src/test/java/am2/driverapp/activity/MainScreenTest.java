package am2.driverapp.activity;

import static org.junit.Assert.assertTrue;

import am2.driverapp.Host;
import am2.driverapp.R;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Host host;
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.device("01023456789", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity2.class);
        main = (MainActivity2) host.top();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void orderListIsRefreshedByTheService() throws Exception {
        ListView list = main.findViewById(R.id.main2_list_view);
        host.waitFor(() -> list.getAdapter().getCount() > 0);
        host.snap("order-list");
    }
}
