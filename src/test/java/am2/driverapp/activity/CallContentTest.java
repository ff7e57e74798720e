/*
 * Robolectric tests for the call detail screens and the card payment flows started from them, run
 * against the stub backend through Host. start and startWith copy the backend data file, can
 * rewrite the agency's terminal fields, add call rows, and bring driver 1002 to MainActivity2.
 * tapRow reaches offered calls, and detail() reaches dispatched ones through their tab. Payment
 * apps are simulated by registering bare packages and answering the intents that Host records, and
 * the tests check both the screens and the call status the backend ends with. The van code picks
 * the payment app: 8 SMARTRO, 3 CHECKBILL, 7 TPAY.
 */
package am2.driverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am2.driverapp.Host;
import am2.driverapp.R;
import am2.driverapp.data.CallData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.extra.FCreditCancelTransactionExtra;
import com.fenvilio.extra.FCreditTransactionExtra;
import com.fenvilio.extra.FCreditTransactionResultExtra;
import com.tpay.TPayActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallContentTest {
    /** Driver 1002's call 20009 as the data file has it: assigned, paid by card (21000 won). */
    private static final String CALL_20009 = "20009|1|0|피자나라 서초점|302|서울 서초구 서초동 1309|null|025345678|37.4920|127.0160"
            + "|교대역 오피스텔|1208호|서울 서초구 서초동 1590|서울 서초구 서초중앙로 50|01090900000|37.4930|127.0140|3500|21000|1|35|1|0"
            + "|null|null|0|0|null|assigned|now-30|1002|now-28|null|null";
    /**
     * The payment app packages the app looks for. When one is absent, its store page is opened
     * instead.
     */
    private static final String SMARTRO = "com.smartro.secapps.freepay", CHECKBILL = "devcrane.android.checkbill.activity",
            TPAY = "kr.co.JTNet.mobilepayment";

    /**
     * Created by startWith for each test; tearDown skips it if setup never got that far.
     */
    private Host host;
    /**
     * The main screen found by startWith, which the helpers wait to see on top again.
     */
    private MainActivity2 main;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    /** Driver 1002 (working) from the launcher to the main screen; the agency's van code as given. */
    private void start(String vanCode, String... calls) throws Exception {
        // The van code follows the agency's van kind in the data. start("8") leaves the file as it
        // is, while start("3") turns "|KICC|8|" into "|KICC|3|".
        startWith("|KICC|8|", "|KICC|" + vanCode + "|", calls);
    }

    /** The same with one change to the agency's data and further calls. */
    private void startWith(String agency, String changed, String... calls) throws Exception {
        // A temporary copy keeps the shared stubs file unchanged. replace rewrites every
        // occurrence of the agency string.
        Path data = Files.createTempFile("calls", ".txt");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.txt")).replace(agency, changed));
        host = new Host(data.toString());
        for (String c : calls)
            host.backend.add("calls", c);
        host.device("01023456789", 37.4979, 127.0276);
        host.start();
        // Driver 1002 is working, so the start ends on MainActivity2 rather than the first screen.
        host.confirmUntil(MainActivity2.class);
        main = (MainActivity2) host.top();
    }

    private static String call(String no, String payType, String status, String pickup) {
        // Builds a variant of CALL_20009 under a new number, with the pay type field after the
        // amount, the status and the pickup field swapped in. For example, call("20022", "1",
        // "picked", "now-10") gives a picked-up card call.
        return CALL_20009.replace("20009|", no + "|").replace("|21000|1|", "|21000|" + payType + "|")
                .replace("|assigned|now-30|1002|now-28|null|", "|" + status + "|now-30|1002|now-28|" + pickup + "|");
    }

    /** Taps the row of a call in the main screen's list once it shows. */
    private void tapRow(String callNo) {
        ListView list = main.findViewById(R.id.main2_list_view);
        // ListView only keeps views for laid-out rows. The test waits until the call is in the
        // adapter and its row index (position minus first visible position) is below the child
        // count.
        host.waitFor(() -> position(list, callNo) >= 0 && list.getChildCount() > position(list, callNo) - list.getFirstVisiblePosition());
        host.click(list.getChildAt(position(list, callNo) - list.getFirstVisiblePosition()));
    }

    /**
     * A linear scan of the adapter. It returns -1 when the call is absent, which keeps waitFor
     * polling.
     */
    private static int position(ListView list, String callNo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((CallData) list.getAdapter().getItem(i)).getCallNo().equals(callNo))
                return i;
        return -1;
    }

    /** The dispatched tab, then the call's row: its detail once the cmd 6 answer is shown. */
    private CallContentActivity detail(String callNo) {
        // Callers come back from other screens, so the tab is only clicked once main is on top.
        host.waitFor(() -> host.top() == main);
        host.click(main.findViewById(R.id.main2_baecha_btn));
        tapRow(callNo);
        CallContentActivity detail = host.waitFor(CallContentActivity.class);
        // Without this wait, the assertions could read the labels before the answer fills them.
        host.waitFor(() -> text(detail, R.id.call_content_no_txt).equals("No." + callNo));
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return host.app.getString(id);
    }

    private void waitForToast(String text) {
        // Polls the latest toast, since the toast follows a backend answer.
        host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void install(String pkg) {
        // A bare PackageInfo is enough for the app's package lookup to find the payment app. Its
        // intents are only recorded, never run.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    /** The pay button, then the pay dialog that the cmd 24 answer opens. */
    private Dialog payDialog(CallContentActivity detail) {
        host.click(detail.findViewById(R.id.call_content_pay_btn));
        return host.waitForDialog();
    }

    private Intent lastExternal() {
        // Callers use it right after an external start, so the list is not empty.
        return host.external.get(host.external.size() - 1);
    }

    /** The Smartro app's screen once the app has noted the transaction it waits for. */
    private Intent smartro(String trantype) {
        String prefix = "smartroapp://freepaylink?mode=normal&trantype=" + trantype + "&";
        // Waits for three things: a recorded intent, its URI carrying the expected trantype
        // prefix, and a non-empty auth date on main, which marks the pending transaction.
        // String.valueOf turns a missing URI into "null" instead of failing.
        host.waitFor(() -> !host.external.isEmpty() && String.valueOf(lastExternal().getDataString()).startsWith(prefix) && !main.getAuthDate().isEmpty());
        return lastExternal();
    }

    private static Intent smartroAnswer(String trantype, String approvalNo, String dateKey) {
        // dateKey lets one builder give "approvaldate" for a payment answer and "autheddate" for a
        // cancel answer.
        return new Intent().putExtra("resultval", "0").putExtra("trantype", trantype).putExtra("subtran", trantype)
                .putExtra("approvalno", approvalNo).putExtra(dateKey, "251216").putExtra("totalamount", "21000")
                .putExtra("installment", "0").putExtra("acquiername", "국민카드 ").putExtra("issuername", "국민카드")
                .putExtra("cardno", "9430-****").putExtra("merchantno", "00112233");
    }

    // ---- an offered call ----

    @Test
    public void offeredCallShowsItsCountdownAndIsAccepted() throws Exception {
        start("8");
        tapRow("20001");
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        // Opening an offered call already marks it requested in the backend.
        assertEquals("requested", host.backend.callStatus("20001"));
        assertEquals("서울 강남구 역삼동 823 1층", text(call, R.id.call_content_start_area_txt));
        assertEquals("역삼래미안 101동 1203호", text(call, R.id.call_content_end_area_txt));
        assertEquals(str(R.string.call_pay_type_1), text(call, R.id.call_content_card_txt));
        // Polls until the countdown title reads 8, which shows the countdown is running.
        host.waitFor(() -> text(call, R.id.call_content_title_txt).equals(String.format(str(R.string.baecha_cancel_wait_msg), 8)));
        host.snap("offered-call");

        // Accepting assigns the call and returns to main with the dispatched tab selected.
        host.click(call.findViewById(R.id.call_content_allot_btn));
        host.waitFor(MainActivity2.class);
        assertEquals("assigned", host.backend.callStatus("20001"));
        assertEquals("baecha", main.getCallBtnType());
    }

    @Test
    public void offeredCallDeclinedOrLeftWithTheBackKey() throws Exception {
        start("8");
        tapRow("20001");
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        host.click(call.findViewById(R.id.call_content_cancel_btn));
        host.waitFor(MainActivity2.class);
        waitForToast(str(R.string.baecha_cancel_ok_msg));
        assertEquals("waiting", host.backend.callStatus("20001"));

        tapRow("20001");
        CallContentActivity again = host.waitFor(CallContentActivity.class);
        // The back key returns the call to waiting just like the decline button, though without a
        // check of its toast.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor(MainActivity2.class);
        assertEquals("waiting", host.backend.callStatus("20001"));
    }

    @Test
    public void unansweredOfferIsSentBackWhenTheCountdownEnds() throws Exception {
        start("8");
        tapRow("20001");
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        // The start area opens its map; the end of the countdown closes it with the call.
        host.click(call.findViewById(R.id.call_content_start_area_txt));
        host.waitFor(LocationActivity.class);
        host.waitFor(() -> text(call, R.id.call_content_title_txt).equals(String.format(str(R.string.baecha_cancel_wait_msg), 3)));
        host.waitFor(() -> host.top() == main);
        assertEquals("waiting", host.backend.callStatus("20001"));

        // A screen that goes away unanswered takes its countdown with it: no decline follows.
        tapRow("20001");
        CallContentActivity gone = host.waitFor(CallContentActivity.class);
        host.waitFor(() -> text(gone, R.id.call_content_title_txt).equals(String.format(str(R.string.baecha_cancel_wait_msg), 7)));
        // The screen is finished by hand while 7 is still left on the countdown.
        gone.finish();
        host.waitFor(() -> host.top() == main);
        // A real sleep gives any countdown left running time to act. The call still being
        // requested shows that none did.
        Thread.sleep(8000);
        assertEquals("requested", host.backend.callStatus("20001"));
    }

    @Test
    public void callScreenWithoutACallGivesTheMainScreenItsTouchBack() throws Exception {
        start("8");
        // Android destroys a screen that finishes in onCreate without stopping it.
        ActivityController<CallContentActivity> empty = Robolectric.buildActivity(CallContentActivity.class).create();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        host.click(main.findViewById(R.id.main2_baecha_btn));
        // The tab switch only happens if main took touches again after the empty screen was
        // destroyed.
        host.waitFor(() -> main.getCallBtnType().equals("baecha"));
    }

    @Test
    public void groupOfferListsItsCallsAndIsDeclinedThenAccepted() throws Exception {
        start("8");
        // Call 20002 is offered as a group with 20003, so opening it marks both requested.
        tapRow("20002");
        CallContentGroupActivity group = host.waitFor(CallContentGroupActivity.class);
        ExpandableListView list = group.findViewById(R.id.call_content_group_list_view);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("requested", host.backend.callStatus("20003"));
        host.waitFor(() -> list.getChildCount() > 0);
        // Clicking the first group expands it, and settle lets the expansion finish before the
        // check.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.settle();
        assertTrue(list.isGroupExpanded(0));
        host.snap("group-offer");

        host.click(group.findViewById(R.id.call_content_cancel_btn));
        host.waitFor(MainActivity2.class);
        assertEquals("waiting", host.backend.callStatus("20002"));
        assertEquals("waiting", host.backend.callStatus("20003"));

        // 뒤로 leaves the offer as the back key does, long before its countdown runs out.
        tapRow("20002");
        // The group screen opens only after the backend shows 20003 requested again.
        host.waitFor(() -> "requested".equals(host.backend.callStatus("20003")));
        group = host.waitFor(CallContentGroupActivity.class);
        host.click(group.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);
        String left = text(group, R.id.call_content_title_txt);
        // The title is read after leaving, and its digits give the time that was left. For
        // example, a title holding 7 passes as more than 5.
        assertTrue(left, Integer.parseInt(left.replaceAll("\\D", "")) > 5);
        assertEquals("waiting", host.backend.callStatus("20002"));
        assertEquals("waiting", host.backend.callStatus("20003"));

        // Opening the other member brings up the same group, and accepting it assigns both calls.
        tapRow("20003");
        group = host.waitFor(CallContentGroupActivity.class);
        host.click(group.findViewById(R.id.call_content_baecha_btn));
        host.waitFor(MainActivity2.class);
        assertEquals("assigned", host.backend.callStatus("20002"));
        assertEquals("assigned", host.backend.callStatus("20003"));
        assertEquals("baecha", main.getCallBtnType());
    }

    // ---- a dispatched call ----

    @Test
    public void dispatchedCashCallIsPickedUpThenCompleted() throws Exception {
        // A cash call that is assigned but has no pickup time, so it shows pickup but not
        // complete.
        start("8", call("20021", "0", "assigned", "null"));
        CallContentActivity detail = detail("20021");
        assertEquals(str(R.string.call_pay_type_2), text(detail, R.id.call_content_card_txt));
        assertTrue(detail.findViewById(R.id.call_content_pickup_btn).isShown());
        assertFalse(detail.findViewById(R.id.call_content_complete_btn).isShown());
        host.snap("dispatched-call");

        host.click(detail.findViewById(R.id.call_content_pickup_btn));
        host.waitFor(() -> host.top() == main);
        assertEquals("picked", host.backend.callStatus("20021"));
        // Pickup moves main to the "order" tab type, and completion moves it on to "complete".
        assertEquals("order", main.getCallBtnType());

        // detail() clicks the dispatched tab again, so the call is reached from there.
        detail = detail("20021");
        assertTrue(detail.findViewById(R.id.call_content_complete_btn).isShown());
        host.click(detail.findViewById(R.id.call_content_complete_btn));
        host.waitFor(() -> host.top() == main);
        assertEquals("completed", host.backend.callStatus("20021"));
        assertEquals("complete", main.getCallBtnType());

        // The completed call from the complete tab: its times, and (van 8) the pay button for a cancel.
        tapRow("20021");
        CallContentActivity done = host.waitFor(CallContentActivity.class);
        // The pay button showing means the completed call's answer has arrived.
        host.waitFor(() -> done.findViewById(R.id.call_content_pay_btn).isShown());
        assertEquals(str(R.string.completiontime_t), text(done, R.id.call_content_subdata2_title_txt));
        assertTrue(text(done, R.id.call_content_subdata2_txt).startsWith(java.time.LocalDate.now().toString()));
        assertFalse(done.findViewById(R.id.call_content_complete_btn).isShown());
        host.snap("completed-call");
        // A call of the working day keeps its memo open to changes.
        host.click(done.findViewById(R.id.call_content_note_txt));
        Dialog memo = host.waitForDialog();
        ((EditText) memo.findViewById(R.id.messageedit)).setText("현관 비밀번호 1234");
        host.click(memo.findViewById(R.id.okbtn));
        host.waitFor(() -> text(done, R.id.call_content_note_txt).equals("현관 비밀번호 1234"));
    }

    @Test
    public void memoAndDelayMessage() throws Exception {
        start("8");
        CallContentActivity detail = detail("20009");
        // Call 20009 has no memo, so the placeholder text shows.
        assertEquals("내용없음", text(detail, R.id.call_content_note_txt));
        host.click(detail.findViewById(R.id.call_content_note_txt));
        Dialog memo = host.waitForDialog();
        ((EditText) memo.findViewById(R.id.messageedit)).setText("경비실에 맡겨 주세요");
        host.snap("memo");
        host.click(memo.findViewById(R.id.okbtn));
        host.waitFor(() -> text(detail, R.id.call_content_note_txt).equals("경비실에 맡겨 주세요"));

        host.click(detail.findViewById(R.id.call_content_msg_btn));
        Dialog delay = host.waitForDialog();
        ((EditText) delay.findViewById(R.id.popup_time)).setText("15");
        host.snap("delay");
        host.click(delay.findViewById(R.id.okbtn));
        waitForToast("지연 메세지 보내기에 성공하였습니다");
    }

    @Test
    public void phoneCallsGoToTheDialer() throws Exception {
        start("8");
        CallContentActivity detail = detail("20009");
        // Both numbers come from CALL_20009, the store's first and the guest's second, and each
        // goes out as ACTION_CALL.
        host.click(detail.findViewById(R.id.call_content_tel_txt));
        assertEquals(Intent.ACTION_CALL, lastExternal().getAction());
        assertEquals("tel:025345678", lastExternal().getDataString());
        host.click(detail.findViewById(R.id.call_content_guest_tel_txt));
        assertEquals("tel:01090900000", lastExternal().getDataString());
    }

    @Test
    public void mapsOfTheCallAndItsRoadView() throws Exception {
        start("8");
        CallContentActivity detail = detail("20009");
        host.click(detail.findViewById(R.id.call_content_end_area_txt));
        LocationActivity map = host.waitFor(LocationActivity.class);
        // Index 2 of the map's data holds the destination name from CALL_20009.
        assertEquals("교대역 오피스텔", map.getIntent().getStringArrayExtra("data")[2]);
        host.snap("end-map");
        // No road-view app: the popup offers its market page.
        host.click(map.findViewById(R.id.location_road_view_btn));
        // Confirming the popup opens the market page because no road-view app is installed.
        host.confirm();
        assertEquals("market://details?id=net.daum.android.map", lastExternal().getDataString());
        host.click(map.findViewById(R.id.btn_back));
        host.waitFor(() -> host.top() == detail);

        host.click(detail.findViewById(R.id.call_content_navi_btn));
        LocationNaviActivity navi = host.waitFor(LocationNaviActivity.class);
        String[] points = navi.getIntent().getStringArrayExtra("data");
        // Index 0 holds the store's latitude and index 3 the destination's, both taken from
        // CALL_20009.
        assertEquals("37.4920", points[0]);
        assertEquals("37.4930", points[3]);
        host.snap("navi-map");
    }

    @Test
    public void payTypeChangeAndItsHistory() throws Exception {
        start("8");
        CallContentActivity detail = detail("20009");
        host.click(detail.findViewById(R.id.call_content_changelist_btn));
        PayChangeListActivity list = host.waitFor(PayChangeListActivity.class);
        host.waitFor(() -> list.findViewById(R.id.no_data_layout).isShown());
        host.snap("pay-change-list-empty");
        host.click(list.findViewById(R.id.btn_back));
        host.waitFor(() -> host.top() == detail);

        host.click(detail.findViewById(R.id.call_content_pay_change_btn));
        host.snap("pay-change");
        // The change asks for confirmation first. After the toast, the card call shows as cash.
        assertEquals(str(R.string.pay_change_question_msg_1), host.confirm());
        waitForToast(str(R.string.pay_change_ok_msg));
        assertEquals(str(R.string.call_pay_type_2), text(detail, R.id.call_content_card_txt));

        host.click(detail.findViewById(R.id.call_content_changelist_btn));
        PayChangeListActivity changed = host.waitFor(PayChangeListActivity.class);
        ListView rows = changed.findViewById(R.id.amt_list_listview);
        // The change leaves exactly one history row, naming the driver and the card to cash
        // switch.
        host.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("기사", text(changed, R.id.name));
        assertEquals("카드 → 현금", text(changed, R.id.memo));
        host.snap("pay-change-list");
    }

    // ---- card payment and cancel ----

    @Test
    public void smartroPaymentLetsTheCardCallComplete() throws Exception {
        start("8", call("20022", "1", "picked", "now-10"));
        CallContentActivity detail = detail("20022");
        host.click(detail.findViewById(R.id.call_content_complete_btn));
        host.waitForDialog();
        host.snap("complete-refused");
        // A card call cannot complete before it is paid, and its status stays picked.
        assertEquals(str(R.string.pay_no_finish_msg), host.confirm());
        assertEquals("picked", host.backend.callStatus("20022"));

        Dialog pay = payDialog(detail);
        // The dialog is prefilled with the call's 21000. The installment row only shows for this
        // van.
        assertEquals("21000", ((EditText) pay.findViewById(R.id.popup_pay_amt)).getText().toString());
        assertTrue(pay.findViewById(R.id.popup_pay_inslayout).isShown());
        host.snap("pay-dialog");
        host.click(pay.findViewById(R.id.popup_pay_btn));
        host.waitForDialog();
        host.snap("no-pay-app");
        assertEquals(str(R.string.no_pay_app_msg), host.confirm());
        // With no SMARTRO package installed, the message is followed by that package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=" + SMARTRO, lastExternal().getDataString());

        install(SMARTRO);
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        Intent smartro = smartro("card");
        assertEquals(SMARTRO, smartro.getPackage());
        String uri = smartro.getDataString();
        // The URI carries the amount, plus the business number and terminal id taken from the
        // agency's data.
        assertTrue(uri, uri.contains("&totalamount=21000&businessno=2148612345&catid=1012345&installment=0&tranno="));
        host.answer(smartro, Activity.RESULT_OK, smartroAnswer("card", "30055555", "approvaldate"));
        waitForToast(str(R.string.pay_ok_msg));

        host.click(detail.findViewById(R.id.call_content_complete_btn));
        host.waitFor(() -> host.top() == main);
        // Once the approval is answered, the same complete button now succeeds.
        assertEquals("completed", host.backend.callStatus("20022"));
    }

    @Test
    public void smartroCancelOfAnApprovedPayment() throws Exception {
        start("8");
        // The approval field joins the approval number and date with a slash. The cancel URI below
        // splits them into authedno=30012345 and autheddate=251216.
        host.backend.add("approvals", "20009|30012345/251216|21000|0|국민카드|now-5|1");
        install(SMARTRO);
        CallContentActivity detail = detail("20009");
        host.click(payDialog(detail).findViewById(R.id.popup_pay_cancel_btn));
        Intent smartro = smartro("card_cancel");
        assertTrue(smartro.getDataString(), smartro.getDataString().contains("&authedno=30012345&autheddate=251216&"));
        host.answer(smartro, Activity.RESULT_OK, smartroAnswer("card_cancel", "30012345", "autheddate"));
        waitForToast(str(R.string.pay_cancel_msg));

        // Nothing approved is left to cancel.
        host.click(payDialog(detail).findViewById(R.id.popup_pay_cancel_btn));
        // The first cancel used up the only approval, so there is nothing left to cancel.
        waitForToast(str(R.string.no_pay_data_msg));
    }

    @Test
    public void smartroDeclineAndTheLastQueryOfAnUnansweredPayment() throws Exception {
        start("8", call("20022", "1", "picked", "now-10"));
        install(SMARTRO);
        CallContentActivity detail = detail("20022");
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        Intent smartro = smartro("card");
        // A cancelled answer with no approval number leaves the call unpaid.
        host.answer(smartro, Activity.RESULT_CANCELED, smartroAnswer("card", "", "approvaldate"));
        host.click(detail.findViewById(R.id.call_content_complete_btn));
        assertEquals(str(R.string.pay_no_finish_msg), host.confirm());

        // A payment the app never heard back about is asked after when a call screen opens next.
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        // Waiting here makes sure the pending auth date is set before the screen is left
        // unanswered.
        smartro("card");
        host.click(detail.findViewById(R.id.btn_back));
        detail = detail("20022");
        // The query may not be the last intent recorded, so all of them are searched.
        Intent last = host.external.stream().filter(i -> i.getDataString() != null && i.getDataString().contains("trantype=lastquery"))
                .findFirst().orElseThrow();
        assertTrue(last.getDataString(), last.getDataString().contains("&totalamount=21000&businessno=2148612345&catid=1012345&tranno="));
        host.answer(last, Activity.RESULT_OK, smartroAnswer("card", "30077777", "approvaldate"));
        // Answering the query clears the pending auth date. After that, the call counts as paid
        // and can complete.
        host.waitFor(() -> main.getAuthDate().isEmpty());
        host.click(detail.findViewById(R.id.call_content_complete_btn));
        host.waitFor(() -> host.top() == main);
        assertEquals("completed", host.backend.callStatus("20022"));
    }

    @Test
    public void checkBillPaymentAndCancel() throws Exception {
        start("3");
        CallContentActivity detail = detail("20009");
        Dialog pay = payDialog(detail);
        // Van 3 has no installment row in the pay dialog.
        assertFalse(pay.findViewById(R.id.popup_pay_inslayout).isShown());
        host.click(pay.findViewById(R.id.popup_pay_btn));
        assertEquals(str(R.string.no_pay_app_msg), host.confirm());
        assertEquals("https://play.google.com/store/apps/details?id=" + CHECKBILL, lastExternal().getDataString());

        install(CHECKBILL);
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        Intent credit = lastExternal();
        assertEquals(CHECKBILL + "/com.fenvilio.export.CreditActivity", credit.getComponent().flattenToString());
        assertTrue(credit.hasExtra("FOptionValueExtra"));
        FCreditTransactionExtra request = new FCreditTransactionExtra();
        // fetch reads the request back out of the intent's extras, so its amount, van kind and
        // business number can be checked.
        request.fetch(credit);
        assertEquals(21000, request.FinputAmount);
        assertEquals("KICC", request.FvanKind);
        assertEquals("2148612345", request.FregNum);
        FCreditTransactionResultExtra approved = new FCreditTransactionResultExtra();
        approved.FapprovalNo = "40012345";
        approved.FissuerName = "신한카드";
        approved.FreqSum = 21000;
        host.answer(credit, Activity.RESULT_OK, approved.write(new Intent()));
        waitForToast(str(R.string.pay_ok_msg));

        host.click(payDialog(detail).findViewById(R.id.popup_pay_cancel_btn));
        Intent cancel = lastExternal();
        assertEquals(CHECKBILL + "/com.fenvilio.export.CreditCancelActivity", cancel.getComponent().flattenToString());
        FCreditCancelTransactionExtra cancelRequest = new FCreditCancelTransactionExtra();
        cancelRequest.fetch(cancel);
        assertEquals("40012345", cancelRequest.FapprovalNo);
        // The cancel carries today's approval date as yyyyMMdd, built by stripping the dashes from
        // LocalDate.
        assertEquals(java.time.LocalDate.now().toString().replace("-", ""), cancelRequest.FapprovalDate);
        // The approved result is reused as the cancel's answer.
        host.answer(cancel, Activity.RESULT_OK, approved.write(new Intent()));
        waitForToast(str(R.string.pay_cancel_msg));
    }

    @Test
    public void declinedCheckBillPaymentSendsNothing() throws Exception {
        start("3", call("20022", "1", "picked", "now-10"));
        install(CHECKBILL);
        CallContentActivity detail = detail("20022");
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        FCreditTransactionResultExtra declined = new FCreditTransactionResultExtra();
        // A non-zero result code is not taken as a payment, even with an approval number.
        declined.FresCode = 8;
        declined.FapprovalNo = "40012345";
        declined.FissuerName = "신한카드";
        host.answer(lastExternal(), Activity.RESULT_OK, declined.write(new Intent()));
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        // A plain cancel with no data also records nothing.
        host.answer(lastExternal(), Activity.RESULT_CANCELED, null);

        host.click(detail.findViewById(R.id.call_content_complete_btn));
        assertEquals(str(R.string.pay_no_finish_msg), host.confirm());
        assertEquals("picked", host.backend.callStatus("20022"));
    }

    @Test
    public void tPayIsAskedWithTheCallsKeys() throws Exception {
        start("7");
        CallContentActivity detail = detail("20009");
        host.click(payDialog(detail).findViewById(R.id.popup_pay_btn));
        assertEquals(str(R.string.no_pay_app_msg), host.confirm());
        assertEquals("https://play.google.com/store/apps/details?id=" + TPAY, lastExternal().getDataString());

        install(TPAY);
        Dialog pay = payDialog(detail);
        // TPAY is started as an in-app activity, so its intent is peeked from the shadow
        // application rather than read from Host's record.
        pay.findViewById(R.id.popup_pay_btn).performClick();
        Intent tpay = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(TPayActivity.class.getName(), tpay.getComponent().getClassName());
        assertEquals("20009", tpay.getStringExtra("call_no"));
        // pay_tp is "1" for a payment, and the cancel below sends "2".
        assertEquals("1", tpay.getStringExtra("pay_tp"));
        assertEquals(21000, tpay.getIntExtra("amt", 0));
        host.settle();
        // After settling, the detail screen is still on top.
        assertTrue(host.top() == detail);

        // A cancel of an approved payment goes to TPay too.
        host.backend.add("approvals", "20009|50012345|21000|0|현대카드|now-5|1");
        payDialog(detail).findViewById(R.id.popup_pay_cancel_btn).performClick();
        assertEquals("2", shadowOf(host.app).peekNextStartedActivity().getStringExtra("pay_tp"));
        host.settle();
        assertTrue(host.top() == detail);
    }

    // ---- branches ----

    @Test
    public void acceptRefusedWhenTheCallWasGivenToAnother() throws Exception {
        start("8");
        tapRow("20001");
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        // The call is forced onto driver 1001 before the accept, so the accept is refused and the
        // call stays requested.
        host.backend.add("forced", "1001|20001|강제배차");
        host.click(call.findViewById(R.id.call_content_allot_btn));
        assertEquals(str(R.string.cancel_fail_msg), host.confirm());
        host.waitFor(() -> host.top() == main);
        assertEquals("requested", host.backend.callStatus("20001"));
    }

    @Test
    public void databaseErrorOnAcceptClosesTheOffer() throws Exception {
        start("8");
        tapRow("20001");
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        // The accept fails with a database error that carries the armed key "5", and the offer
        // screen closes.
        host.backend.failNext("5");
        host.click(call.findViewById(R.id.call_content_allot_btn));
        assertEquals(String.format(str(R.string.db_error_msg), "5"), host.confirm());
        host.waitFor(() -> host.top() == main);
        assertEquals("requested", host.backend.callStatus("20001"));
    }

    @Test
    public void noCardTerminalForTheStore() throws Exception {
        // Nulling the business number and van kind leaves the store without a card terminal, so
        // paying is refused before any dialog opens.
        startWith("|2148612345|KICC|", "|null|null|");
        CallContentActivity detail = detail("20009");
        host.click(detail.findViewById(R.id.call_content_pay_btn));
        assertEquals(str(R.string.no_pay_store_msg), host.confirm());
    }
}
