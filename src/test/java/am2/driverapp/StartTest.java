package am2.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import am2.driverapp.activity.LoadingActivity;
import am2.driverapp.activity.MainActivity1;
import am2.driverapp.activity.MainActivity2;
import am2.driverapp.activity.PolicyActivity;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    /** Taps OK on the showing popup and returns its text. */
    static String confirm(Host host) {
        Dialog d = host.waitForDialog();
        String text = ((TextView) d.findViewById(R.id.popup_content_txt)).getText().toString();
        host.click(d.findViewById(R.id.popup_ok_btn));
        return text;
    }

    /** The user's way from the launcher through permissions, policy and notices to the first screen. */
    static void start(Host host) {
        host.launch();
        host.click(host.waitForDialog().findViewById(R.id.okbtn));

        PolicyActivity policy = host.waitFor(PolicyActivity.class);
        ((CheckBox) policy.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) policy.findViewById(R.id.checkBox2)).setChecked(true);
        host.click(policy.findViewById(R.id.okbtn));
    }

    /** Confirms the notices that pop up until the given screen opens; returns how many there were. */
    static <T extends android.app.Activity> int confirmUntil(Host host, Class<T> screen) {
        int popups = 0;
        host.waitFor(() -> host.dialog() != null || screen.isInstance(host.top()));
        while (!screen.isInstance(host.top())) {
            confirm(host);
            popups++;
            host.waitFor(() -> host.dialog() != null || screen.isInstance(host.top()));
        }
        return popups;
    }

    @Test
    public void launcherToMainActivity1ThenStartWork() throws Exception {
        host = new Host();
        host.device("+821012345678", 37.4979, 127.0276);
        start(host);

        // The two unread notices pop up one after the other, each marked read on OK.
        assertEquals(2, confirmUntil(host, MainActivity1.class));
        MainActivity1 main = (MainActivity1) host.top();
        LoadingActivity loading = (LoadingActivity) LoadingActivity.mLoadingActivity;
        assertEquals("1001", loading.getDriverCode());
        assertEquals(37.4979, loading.getLocationCodeX(), 1e-6);
        ExpandableListView notices = main.findViewById(R.id.main1_notice_list_view);
        host.waitFor(() -> notices.getExpandableListAdapter().getGroupCount() == 5);

        host.click(main.findViewById(R.id.main1_work_start_btn));
        host.waitFor(MainActivity2.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWorkRefusedOnCloseDay() throws Exception {
        host = new Host();
        host.device("01034567890", 37.4979, 127.0276);
        start(host);
        confirmUntil(host, MainActivity1.class);
        MainActivity1 main = (MainActivity1) host.top();

        host.click(main.findViewById(R.id.main1_work_start_btn));
        assertTrue(confirm(host).length() > 0);
        host.waitFor(MainActivity2.class);
    }

    @Test
    public void noPhoneNumberOrNotAMemberEndsTheStart() throws Exception {
        host = new Host();
        host.device(null, 37.4979, 127.0276);
        start(host);
        assertEquals(host.app.getString(R.string.phone_number_error_msg), confirm(host));
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void notAMember() throws Exception {
        host = new Host();
        host.device("01099999999", 37.4979, 127.0276);
        start(host);
        assertEquals(host.app.getString(R.string.member_check_fail_msg), confirm(host));
        host.waitFor(() -> host.stack.isEmpty());
    }
}
