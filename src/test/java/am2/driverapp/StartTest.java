/*
 * Robolectric tests that drive the driver app's start sequence through the Host harness, from the
 * launcher to the first working screen or to the app closing. Each test builds a Host, sets the
 * simulated phone number and coordinates, adjusts the stub backend, starts the app, and then walks
 * its dialogs. Success paths check that unread notices are confirmed one by one, what the loading
 * screen kept, and that the notice list pages. Failure paths inject a backend fault, stop the
 * server, withhold a permission or GPS, or give a missing or unknown number, and then expect the
 * matching message and an empty activity stack.
 */
package am2.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am2.driverapp.activity.LoadingActivity;
import am2.driverapp.activity.MainActivity1;
import am2.driverapp.activity.AgreeActivity;
import am2.driverapp.activity.MainActivity2;
import am2.driverapp.activity.PolicyActivity;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Assigned first thing in every test and closed after each one by tearDown.
     */
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launcherToMainActivity1ThenStartWork() throws Exception {
        host = new Host();
        // The number is given in international form here, and the start still reaches the first
        // screen with driver code 1001.
        host.device("+821012345678", 37.4979, 127.0276);
        host.start();

        // The two unread notices pop up one after the other, each marked read on OK.
        assertEquals(2, host.confirmUntil(MainActivity1.class));
        // confirmUntil only returns once MainActivity1 is on top, so the cast on the top activity
        // holds.
        MainActivity1 main = (MainActivity1) host.top();
        // The loading screen is no longer on top, so it is read through its static reference.
        LoadingActivity loading = (LoadingActivity) LoadingActivity.mLoadingActivity;
        assertEquals("1001", loading.getDriverCode());
        assertEquals(37.4979, loading.getLocationCodeX(), 1e-6);
        ExpandableListView notices = main.findViewById(R.id.main1_notice_list_view);
        // The notice list fills asynchronously, so the test polls until the adapter reports its
        // five groups.
        host.waitFor(() -> notices.getExpandableListAdapter().getGroupCount() == 5);

        host.click(main.findViewById(R.id.main1_work_start_btn));
        host.waitFor(MainActivity2.class);
        // Starting work replaces the first screen: MainActivity1 is finishing once MainActivity2
        // is shown.
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWorkRefusedOnCloseDay() throws Exception {
        host = new Host();
        host.device("01034567890", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity1.class);
        MainActivity1 main = (MainActivity1) host.top();

        host.click(main.findViewById(R.id.main1_work_start_btn));
        // The refusal shows a non-empty message, and dismissing it still lets the main work screen
        // open.
        assertTrue(host.confirm().length() > 0);
        host.waitFor(MainActivity2.class);
    }

    @Test
    public void noticesPageOnScroll() throws Exception {
        host = new Host();
        // Eight more notices (6 to 13) are added as pipe-separated rows with a relative date.
        // Together with the five the data already gives, that makes 13.
        for (int i = 6; i <= 13; i++)
            host.backend.add("notices", i + "|1|today-2 09:00|공지 " + i + "|내용 " + i);
        host.device("01034567890", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity1.class);
        ExpandableListView notices = host.top().findViewById(R.id.main1_notice_list_view);
        // Only the first page of 10 groups shows at first.
        host.waitFor(() -> notices.getExpandableListAdapter().getGroupCount() == 10);

        // Scrolling to the bottom of a full page asks for the next one.
        notices.setSelection(9);
        // Selecting row 9, the last of the 10, fetches the rest: 10 + 3 = 13.
        host.waitFor(() -> notices.getExpandableListAdapter().getGroupCount() == 13);
    }

    @Test
    public void noticeReadFailGoesOn() throws Exception {
        host = new Host();
        host.device("01012345678", 37.4979, 127.0276);

        // The read mark of the first notice fails: the start goes on to the first screen.
        host.start();
        // The first notice popup is up before the fault is armed, so only its read mark fails.
        host.waitForDialog();
        host.backend.failNext("21");
        host.confirm();
        // The second confirm dismisses the failure message, not another notice.
        assertEquals(host.app.getString(R.string.notice_read_fail_msg), host.confirm());
        host.waitFor(MainActivity1.class);
    }

    @Test
    public void memberCheckDbErrorEndsTheStart() throws Exception {
        host = new Host();
        host.device("01012345678", 37.4979, 127.0276);
        // Armed before start, so the member check itself fails, and its key "1" is formatted into
        // the error message.
        host.backend.failNext("1");
        host.start();
        assertEquals(String.format(host.app.getString(R.string.db_error_msg), "1"), host.confirm());
        // An empty stack means the app closed itself.
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void policyTermsOpenFromTheAgreement() throws Exception {
        host = new Host();
        // The no-argument device and launch() stop at the permission dialog, whose OK is clicked
        // by hand.
        host.device();
        host.launch();
        host.click(host.waitForDialog().findViewById(R.id.okbtn));
        PolicyActivity policy = host.waitFor(PolicyActivity.class);

        // This label opens the location terms, which go back to the policy screen.
        host.click(policy.findViewById(R.id.textView2));
        AgreeActivity terms = host.waitFor(AgreeActivity.class);
        assertEquals("위치정보 이용약관", ((TextView) terms.findViewById(R.id.more_title_txt)).getText().toString());
        host.click(terms.findViewById(R.id.btn_back));
        host.waitFor(PolicyActivity.class);

        // OK with one box unchecked does nothing; leaving unagreed ends the start.
        ((CheckBox) policy.findViewById(R.id.checkBox)).setChecked(true);
        host.click(policy.findViewById(R.id.okbtn));
        // The identity check proves OK kept the policy screen open with one box still unchecked.
        assertTrue(host.top() == policy);
        policy.onBackPressed();
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void refusedPermissionsOrNoLocationStopTheStart() throws Exception {
        host = new Host();
        host.device();
        // With CALL_PHONE denied, OK on the permission dialog closes the app.
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        host.launch();
        host.click(host.waitForDialog().findViewById(R.id.okbtn));
        host.waitFor(() -> host.stack.isEmpty());

        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        // GPS is switched off only after the permission is granted, so the second launch fails on
        // location alone.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Once OK'd, the permission dialog is not shown again while everything is granted.
        host.launch();
        host.agree();
        assertEquals(host.app.getString(R.string.gps_check_msg), ((TextView) host.waitForDialog().findViewById(R.id.popup_content_txt)).getText().toString());
    }

    @Test
    public void noServerGivesTheNetworkError() throws Exception {
        host = new Host();
        // The server is stopped before the device is set up or the app starts.
        host.backend.stop();
        host.device();
        host.start();
        assertEquals(host.app.getString(R.string.network_connection_state_check_msg), host.confirm());
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void noPhoneNumberEndsTheStart() throws Exception {
        host = new Host();
        // A null number stands for a device that reports none.
        host.device(null, 37.4979, 127.0276);
        host.start();
        assertEquals(host.app.getString(R.string.phone_number_error_msg), host.confirm());
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void notAMember() throws Exception {
        host = new Host();
        // This number matches no member in the backend data.
        host.device("01099999999", 37.4979, 127.0276);
        host.start();
        assertEquals(host.app.getString(R.string.member_check_fail_msg), host.confirm());
        host.waitFor(() -> host.stack.isEmpty());
    }
}
