/*
 * Drives the main order screen end to end under Robolectric. Each test seeds records into
 * host.backend and calls start() to log a device in by phone number and location and confirm its
 * way to MainActivity2. It then polls with host.waitFor until the list, popups, toasts or backend
 * call statuses reach the expected state. setUp records every MediaPlayer created and every
 * order-list broadcast the service sends, so played() and lastResult() can check sounds and reply
 * headers afterwards. Helpers find rows by call number and popups by their message text, and
 * tearDown closes the host after every test.
 */
package am2.driverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am2.driverapp.Host;
import am2.driverapp.R;
import am2.driverapp.data.CallAdapter;
import am2.driverapp.data.CallData;
import am2.driverapp.util.ForegroundService;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The main screen (MainActivity2) as LoadingActivity opens it for a working driver, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** A working driver who may see all dispatched calls and whose repeated touches are limited. */
    private static final String DRIVER_1004 = "1004|01045678901|최현우|01045678901|null|20000|0|정상|1|10|1|today|1|1|null|null|null|null|0";
    /**
     * PHONE_1004 matches the phone field of DRIVER_1004, so tests using it add that driver record
     * before start(). Tests using PHONE_1002 add no driver record, so the backend must already
     * know that phone.
     */
    private static final String PHONE_1002 = "01023456789", PHONE_1004 = "01045678901";

    /**
     * Built fresh in setUp and closed in tearDown; it owns the backend, the activity stack and the
     * polling helpers every test uses.
     */
    private Host host;
    /**
     * Cached by start() from the top of the stack; tab clicks and view lookups all go through this
     * instance.
     */
    private MainActivity2 main;
    /**
     * The list is shared by all tabs, so callNos() reflects whichever tab is selected when it is
     * read.
     */
    private ListView list;
    /**
     * Holds every player created since setUp, in creation order; played() scans all of them rather
     * than only the latest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** The order-list replies ForegroundService hands to the screen (cmd 4), as they came. */
    private final List<List<String[]>> replies = new ArrayList<>();

    /**
     * The listener and receiver are registered before any test calls start(), so the first tone
     * and the first list reply are not missed.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registered on the application context rather than an activity, so replies keep arriving
        // while other screens are on top.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                // Each entry keeps the reply's rows as sent; row 0 is a header, and lastResult()
                // reads its second column.
                replies.add((List<String[]>) intent.getSerializableExtra("receiveData"));
            }
        }, new IntentFilter("am2.driverapp.ReceiveOrderData"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Stops the host so the service and screens of one test do not carry into the next.
        host.close();
    }

    /**
     * The coordinates are set before starting because the call-all toggle filters calls by
     * distance from this point. Afterwards main and list are cached, and the helpers below depend
     * on both.
     */
    private void start(String phone) {
        host.device(phone, 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity2.class);
        main = (MainActivity2) host.top();
        list = main.findViewById(R.id.main2_list_view);
    }

    /**
     * Reads the adapter, not the child views, so rows that are not laid out or are scrolled off
     * still count.
     */
    private List<String> callNos() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            l.add(((CallData) list.getAdapter().getItem(i)).getCallNo());
        return l;
    }

    private CallData row(String callNo) {
        // Works only for a call number present in the list, because the index comes from
        // callNos().indexOf.
        return ((CallAdapter) list.getAdapter()).getItem(callNos().indexOf(callNo));
    }

    /** The user tapping the row of a call on screen. */
    private void tap(String callNo) {
        // Only visible rows have child views, so the adapter index is shifted by the first visible
        // position. For example, a call at index 3 with position 1 first visible is child 2, and
        // the wait lasts until more than 2 children exist.
        host.waitFor(() -> list.getChildCount() > callNos().indexOf(callNo) - list.getFirstVisiblePosition());
        // Clicks the row's own view, so the list's item click handling runs as it would for a
        // user.
        host.click(list.getChildAt(callNos().indexOf(callNo) - list.getFirstVisiblePosition()));
    }

    /** The header result of the last order-list reply. */
    private String lastResult() {
        // An empty string with no replies yet lets waits that compare against "0" or "3" keep
        // polling instead of failing.
        return replies.isEmpty() ? "" : replies.get(replies.size() - 1).get(0)[1];
    }

    /** The showing popup whose message holds the words. */
    private Dialog popup(String words) {
        // getShownDialogs also keeps dismissed dialogs, hence the isShowing check. The content
        // view check skips dialogs of other layouts, such as the date picker, and the first match
        // is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.popup_content_txt) != null && content(d).contains(words))
                return d;
        return null;
    }

    private Dialog waitPopup(String words) {
        // Polls until a matching popup shows, then looks it up again to return it.
        host.waitFor(() -> popup(words) != null);
        return popup(words);
    }

    private static String content(Dialog d) {
        // Callers must pass a dialog with popup_content_txt; popup() checks this before calling.
        return ((TextView) d.findViewById(R.id.popup_content_txt)).getText().toString();
    }

    private static boolean shows(Dialog d, int button) {
        // Only VISIBLE counts, so INVISIBLE and GONE buttons both give false.
        return d.findViewById(button).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        // The id must name a TextView on the main screen; the test uses it for totals, dates and
        // the balance.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean played(int raw) {
        // Any player built from the resource counts if it has started or finished playing. A
        // player that was only created, prepared or stopped does not count.
        for (ShadowMediaPlayer p : players)
            if (p.getSourceResId() == raw && (p.getState() == ShadowMediaPlayer.State.STARTED
                    || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
                return true;
        return false;
    }

    private static int imageOf(ImageView v) {
        // Gives the resource the drawable was inflated from, so images compare directly against
        // R.drawable constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    // ---- order tab ----

    @Test
    public void withoutTheStartTheScreenClosesAtOnce() {
        // No LoadingActivity behind it: onCreate finishes before it registers its receiver.
        LoadingActivity.mLoadingActivity = null;
        // Only create() runs, and with the static reference cleared the activity must already be
        // finishing. destroy() still ends its lifecycle so it does not linger into later tests.
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void orderListIsRefreshedByTheService() throws Exception {
        // The six waiting calls listed for this driver arrive in this order. The group number on
        // 20003 shows that fields beyond the call number are bound as well.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);
        assertEquals(List.of("20001", "20002", "20003", "20004", "20005", "20006"), callNos());
        assertEquals("맛있는치킨 역삼점", row("20001").getStoreName());
        assertEquals("7", row("20003").getGroupNo());
        assertTrue(main.findViewById(R.id.main2_refresh_img).getBackground() instanceof AnimationDrawable);
        // The calls are new to the driver: with no sound setting stored (type 0) the tone plays.
        assertTrue(played(R.raw.track));
        // recv is the tone of a forced dispatch, which this test never sends, so only the new-call
        // tone may have played.
        assertFalse(played(R.raw.recv));
        host.snap("order-list");
    }

    @Test
    public void newCallAlertFollowsTheSoundSetting() throws Exception {
        // Sound type 1 with switch1 on is expected to give a spoken store name plus a 1000 ms
        // vibration instead of the default tone.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);
        // Voice with vibration, chosen in the settings of the More tab.
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_setting_btn));
        SettingActivity setting = host.waitFor(SettingActivity.class);
        host.click(setting.findViewById(R.id.setting_call_sound_type_1));
        host.click(setting.findViewById(R.id.switch1));
        host.click(setting.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);
        host.click(main.findViewById(R.id.main2_order_btn));

        // A waiting call added after start must appear through the service's periodic refresh. Its
        // fourth field is the store name that the spoken alert begins with.
        host.backend.add("calls", "20013|1|0|새벽분식|305|서울 강남구 역삼동 800|null|025550000|37.4985|127.0300|역삼자이|201동 101호|"
                + "서울 강남구 역삼동 700|서울 강남구 테헤란로 200|01000000000|37.5000|127.0350|3000|9000|0|20|1|0|null|null|0|0|null|waiting|now|null|null|null|null");
        host.waitFor(() -> callNos().contains("20013"));
        // The speech instance is taken once and then polled, since the alert is spoken
        // asynchronously after the list updates.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        host.waitFor(() -> "새벽분식 신규 콜입니다.".equals(shadowOf(tts).getLastSpokenText()));
        assertEquals(1000, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void callAllToggleNarrowsTheListToTheRadius() throws Exception {
        // With call-all selected by default, every call is listed whatever its distance from the
        // device location set in start().
        start(PHONE_1002);
        host.waitFor(() -> callNos().contains("20005"));
        ImageView callAll = main.findViewById(R.id.main2_call_all_btn);
        assertTrue(callAll.isSelected());

        // Off: the service asks within the 5 km radius, which leaves out the call at Gwanghwamun.
        host.click(callAll);
        assertFalse(callAll.isSelected());
        // Turning the toggle off makes the next refresh ask within the radius, leaving five calls;
        // turning it on again brings 20005 back.
        host.waitFor(() -> callNos().size() == 5 && !callNos().contains("20005"));
        host.snap("call-all-off");
        host.click(callAll);
        host.waitFor(() -> callNos().contains("20005"));
    }

    /**
     * The tall screen fits all six rows with room below the last one, where the first two touches
     * land on the list but on no row.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void repeatedTouchesBlockTakingACall() throws Exception {
        host.backend.add("drivers", DRIVER_1004);
        start(PHONE_1004);
        host.waitFor(() -> callNos().size() == 6);
        host.waitFor(() -> list.getChildCount() == 6);
        // Two touches within a second on the list (below its rows), then a tap on a call.
        float below = list.getChildAt(5).getBottom() + 20;
        for (int i = 0; i < 2; i++) {
            // Both pairs carry time 0, so the two touches count as within a second of each other.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, below, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, below, 0));
        }
        // The third touch, on a row, is blocked: a toast appears, no call screen opens and the
        // call stays waiting in the backend.
        tap("20001");
        assertEquals("반복 터치로 인해 10초간 터치가 중지상태 입니다.", ShadowToast.getTextOfLatestToast());
        assertSame(main, host.top());
        assertEquals("waiting", host.backend.callStatus("20001"));
    }

    @Test
    public void forcedDispatchRefusedThenAgreed() throws Exception {
        // A forced record holds the driver, the call and the dispatch kind, and this driver's
        // forced calls arrive as a popup that offers only agree and refuse.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        host.backend.add("forced", "1002|20001|강제배차");
        Dialog forced = waitPopup("강제배차 콜이 배정되었습니다");
        assertEquals("강제배차 콜이 배정되었습니다. 수락하시겠습니까?\n맛있는치킨 역삼점 > 역삼래미안(3,500원)\n거절하면 페널티가 부과될 수 있습니다.",
                content(forced));
        assertTrue(shows(forced, R.id.popup_agree_btn) && shows(forced, R.id.popup_refuse_btn) && !shows(forced, R.id.popup_ok_btn));
        assertTrue(played(R.raw.recv));
        host.snap("forced-dispatch");
        // Refusing leaves 20001 waiting. The second record, of a different kind, then produces a
        // separate popup.
        host.click(forced.findViewById(R.id.popup_refuse_btn));

        // Refused (cmd 5 step 4): the next forced dispatch comes instead of this one.
        host.backend.add("forced", "1002|20004|우선배차");
        Dialog priority = waitPopup("우선배차 콜이 배정되었습니다.");
        assertEquals("waiting", host.backend.callStatus("20001"));
        // Agreeing opens the call screen with the call's full data. Its order type and assigned
        // status show it was taken through the forced path.
        host.click(priority.findViewById(R.id.popup_agree_btn));

        // Agreed (cmd 5 step 2): the call is this driver's and its screen opens.
        CallContentActivity content = host.waitFor(CallContentActivity.class);
        CallData call = (CallData) content.getIntent().getSerializableExtra("data");
        assertEquals("20004", call.getCallNo());
        assertEquals("11", call.getOrderType());
        assertEquals("서울 송파구 신천동 29", call.getEndAreaJibun());
        assertEquals("assigned", host.backend.callStatus("20004"));
    }

    @Test
    public void penaltyChoiceIsSent() throws Exception {
        // Two penalty records with the same reason and sequence but codes 10 and 30 are merged
        // into one popup offering both choices. The wait button stays hidden.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        host.backend.add("penalties", "1002|today|7|10|콜 대기|10|분|배차 취소 3회");
        host.backend.add("penalties", "1002|today|7|30|위약금|3000|원|배차 취소 3회");
        Dialog penalty = waitPopup("배차 취소 3회");
        assertEquals("페널티 사유: 배차 취소 3회\n콜 대기 : 10분\n위약금 : 3000원\n\n처리 방법을 선택해 주세요.", content(penalty));
        assertTrue(shows(penalty, R.id.popup_penalty_call_wait) && shows(penalty, R.id.popup_penalty_amt));
        assertFalse(shows(penalty, R.id.popup_penalty_wait));
        host.snap("penalty");

        // The amount (cmd 7 choice 30) comes off the balance.
        host.click(penalty.findViewById(R.id.popup_penalty_amt));
        // Cleared so that only replies sent after the choice can satisfy the wait for a "0"
        // header.
        replies.clear();
        host.waitFor(() -> lastResult().equals("0"));

        // The next penalty offers only a 15-minute wait (code 20): only its button shows.
        host.backend.add("penalties", "1002|today|8|20|대기|15|분|지각 2회");
        Dialog next = waitPopup("지각 2회");
        assertTrue(shows(next, R.id.popup_penalty_wait));
        assertFalse(shows(next, R.id.popup_penalty_call_wait) || shows(next, R.id.popup_penalty_amt));

        // The More tab shows the balance less the amount (cmd 13).
        host.click(main.findViewById(R.id.main2_more_btn));
        // 27,000 won is 30,000 won less the 3,000 won fine chosen above.
        host.waitFor(() -> text(R.id.main2_amt_txt).equals("27,000원"));
    }

    @Test
    public void dispatchPushOpensTheDispatchedTabAndIsMarkedRead() throws Exception {
        // A dispatch push comes as a popup titled 알림 whatever its own title. Its OK switches to
        // the dispatched tab, which lists the dispatched call.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        host.backend.add("pushes", "2|1002|402|배차 안내|20009 콜이 배차되었습니다.|null");
        Dialog push = waitPopup("배차되었습니다");
        assertEquals("알림", ((TextView) push.findViewById(R.id.popup_title_txt)).getText().toString());
        assertEquals("20009 콜이 배차되었습니다.", content(push));
        host.snap("push");
        host.click(push.findViewById(R.id.popup_ok_btn));

        assertTrue(main.findViewById(R.id.main2_baecha_btn).isSelected());
        host.waitFor(() -> callNos().equals(List.of("20009")));
        // Marked read (cmd 28): back on the order tab the list comes, not the push again.
        host.click(main.findViewById(R.id.main2_order_btn));
        host.waitFor(() -> callNos().size() == 6);
        assertNull(popup("배차되었습니다"));
    }

    @Test
    public void newCallPushesShowOnlyOffTheOrderTab() throws Exception {
        // On the order tab a new-call push never pops up. The reply header first carries its id,
        // 3, and reads 0 once it is marked read.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        // On the order tab a push about new calls is only marked read.
        replies.clear();
        host.backend.add("pushes", "3|1002|402|신규 콜|신규 콜이 등록되었습니다.|null");
        host.waitFor(() -> lastResult().equals("3"));
        host.waitFor(() -> lastResult().equals("0"));
        assertNull(popup("신규 콜"));

        // On another tab it is shown, and OK goes back to the order tab.
        host.click(main.findViewById(R.id.main2_baecha_btn));
        // Off the order tab the same kind of push does show, and its OK selects the order tab
        // again.
        host.backend.add("pushes", "4|1002|402|콜 재등록|콜 재등록: 20001|null");
        Dialog push = waitPopup("콜 재등록");
        assertEquals("콜 재등록: 20001", content(push));
        host.click(push.findViewById(R.id.popup_ok_btn));
        assertTrue(main.findViewById(R.id.main2_order_btn).isSelected());
        host.waitFor(() -> callNos().size() == 6);
    }

    // ---- taking a call ----

    @Test
    public void tappingARowOpensTheGroupOrTheCall() throws Exception {
        // Tapping a grouped call holds every call of the group and passes them to the group screen
        // as one string. Calls are split by ### and fields by @@@, and field 2 is the call number.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        // 20002 shares group 7 with 20003: both are held and the group screen gets them joined.
        tap("20002");
        CallContentGroupActivity group = host.waitFor(CallContentGroupActivity.class);
        String[] calls = group.getIntent().getStringExtra("data").split("###");
        assertEquals(2, calls.length);
        assertEquals("20002", calls[0].split("@@@")[2]);
        assertEquals("20003", calls[1].split("@@@")[2]);
        assertEquals("requested", host.backend.callStatus("20003"));
        // Going back declines the held calls, so their countdowns do not run past the test.
        host.back();
        host.waitFor(MainActivity2.class);

        // A call with no group opens the single call screen. It is marked requested while the
        // driver decides.
        tap("20001");
        CallContentActivity content = host.waitFor(CallContentActivity.class);
        CallData call = (CallData) content.getIntent().getSerializableExtra("data");
        assertEquals("20001", call.getCallNo());
        assertEquals("1", call.getOrderType());
        assertEquals("맛있는치킨 역삼점", call.getStoreName());
        assertEquals("서울 강남구 논현로 508", call.getEndAreaRoad());
        assertEquals("requested", host.backend.callStatus("20001"));
        // Declined, so its countdown does not outlive the test.
        host.back();
        host.waitFor(MainActivity2.class);
    }

    @Test
    public void callTakenMeanwhileIsRefusedAndTheNextTapGoesThrough() throws Exception {
        // A forced record for another driver holds 20001. Tapping it gets a header-only answer, so
        // a toast appears, the screen stays, and the next refresh drops the call.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        // Held for another driver's forced dispatch: cmd 5 step 1 answers with the header only.
        host.backend.add("forced", "1001|20001|강제배차");
        tap("20001");
        host.waitFor(() -> "이미 다른 기사에게 배차된 콜입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(main, host.top());
        host.waitFor(() -> !callNos().contains("20001"));

        // A refusal leaves the next tap free to go through; the tap on 20004 opens its call
        // screen.
        tap("20004");
        host.waitFor(CallContentActivity.class);
        host.back();
        host.waitFor(MainActivity2.class);
    }

    // ---- the other tabs ----

    @Test
    public void dispatchedTabShowsMineThenAll() throws Exception {
        // This driver has no dispatched calls but may see all of them. The dispatched tab
        // therefore shows the empty layout together with the mine/all bar.
        host.backend.add("drivers", DRIVER_1004);
        start(PHONE_1004);
        host.waitFor(() -> callNos().size() == 6);

        // None of mine (a header-only 1008 reply); this driver may see all, so the mine/all bar shows.
        host.click(main.findViewById(R.id.main2_baecha_btn));
        host.waitFor(() -> main.findViewById(R.id.main2_driver_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(List.of(), callNos());

        // All dispatched calls are listed in the order of the reply, each with its driver and
        // status.
        host.click(main.findViewById(R.id.list_all));
        host.waitFor(() -> callNos().equals(List.of("20008", "20009", "20007")));
        assertTrue(main.findViewById(R.id.list_all).isSelected());
        assertEquals("김민수", row("20008").getDriverName());
        assertEquals("42", row("20008").getStatusType());
        assertEquals("이영호", row("20009").getDriverName());
        host.snap("dispatched-all");
    }

    @Test
    public void completeTabSearchesPagesAndTotals() throws Exception {
        // Calls 30001 to 30011 are completed today, with fees of 1000 × i won, and 30012 was
        // completed yesterday. Today's total is 1000 × (1 + … + 11) = 66,000 won over 11 calls.
        host.backend.add("drivers", DRIVER_1004);
        for (int i = 1; i <= 12; i++)
            host.backend.add("calls", String.format("%d|1|0|%s|null|서울 강남구 역삼동 1|null|null|37.50|127.03|도착 %d|null|null|null|null|37.49|127.04|"
                    + "%d|10000|0|20|1|0|null|null|0|0|null|completed|today-1 09:00|1004|today-1 09:01|today-1 09:10|%s", 30000 + i,
                    i == 12 ? "어제식당" : "완료식당 " + i, i, 1000 * i, i == 12 ? "today-1 12:00" : String.format("today 00:%02d", i)));
        start(PHONE_1004);

        // Today: 11 calls, 66,000 won; the first page holds 10, the end of the list asks for page 2.
        host.click(main.findViewById(R.id.main2_complete_btn));
        // The first page holds 10 calls, newest first, so 30011 leads. The totals cover all 11.
        host.waitFor(() -> callNos().size() == 10);
        assertEquals("11건", text(R.id.main2_total_count_txt));
        assertEquals("66,000원", text(R.id.main2_total_amt_txt));
        assertEquals("30011", callNos().get(0));
        host.snap("complete");
        host.waitFor(() -> list.getChildCount() > 0);
        // Scrolls at most ten times until the tenth row is visible. Reaching the end of the list
        // requests page 2, which brings the eleventh call.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 9; i++)
            list.scrollListBy(200);
        host.waitFor(() -> callNos().size() == 11);

        // From yesterday, with a keyword.
        host.click(main.findViewById(R.id.main2_date_start_txt));
        // The tap on the start date shows a date picker, which the host returns as its current
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) host.dialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // updateDate takes a month from 0 to 11, hence the minus one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(yesterday.toString(), text(R.id.main2_date_start_txt));
        ((EditText) main.findViewById(R.id.main2_search_edit)).setText("어제");
        host.click(main.findViewById(R.id.main2_search_btn));
        host.waitFor(() -> callNos().equals(List.of("30012")));
        assertEquals("12,000원", text(R.id.main2_total_amt_txt));

        // Nothing found: a header-only reply zeroes the totals.
        ((EditText) main.findViewById(R.id.main2_search_edit)).setText("없는가게");
        host.click(main.findViewById(R.id.main2_search_btn));
        host.waitFor(() -> text(R.id.main2_total_count_txt).equals("0건"));
        assertEquals("0원", text(R.id.main2_total_amt_txt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void moreTabTogglesRelaxation() throws Exception {
        // Opening the More tab hides the list layout, and the relaxation button starts on its on
        // image.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        host.click(main.findViewById(R.id.main2_more_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main2_more_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main2_list_layout).getVisibility());
        ImageButton relax = main.findViewById(R.drawable.more_relaxation_on_btn);
        assertEquals(R.drawable.more_relaxation_on_btn, imageOf(relax));

        // Resting (cmd 18 "1"): the button shows it, and the server holds calls back.
        host.click(relax);
        host.waitFor(() -> imageOf(relax) == R.drawable.more_relaxation_off_btn);
        replies.clear();
        host.waitFor(() -> replies.size() > 0 && replies.get(replies.size() - 1).size() == 1);
        host.snap("more-resting");

        host.click(relax);
        host.waitFor(() -> imageOf(relax) == R.drawable.more_relaxation_on_btn);
        // Seven rows are the header plus the six calls, so calls are offered again once resting
        // ends.
        host.waitFor(() -> replies.get(replies.size() - 1).size() == 7);
    }

    @Test
    public void workEndClosesTheApp() throws Exception {
        // This driver has no open dispatch, so work end succeeds.
        host.backend.add("drivers", DRIVER_1004);
        start(PHONE_1004);
        host.waitFor(() -> callNos().size() == 6);

        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_close_btn));
        Dialog ask = waitPopup("퇴근하시겠습니까?");
        assertTrue(shows(ask, R.id.popup_ok_btn) && shows(ask, R.id.popup_cancel_btn));
        host.click(ask.findViewById(R.id.popup_ok_btn));

        // Ended (cmd 2 "1"); the order list refresh still running is refused from now on ("-1").
        Dialog ended = waitPopup("퇴근 처리되었습니다.");
        // The end popup and the popup refusing the refresh that was still running are both
        // showing. Dismissing both finishes every screen and stops the service.
        Dialog refused = waitPopup("출근 후 이용할 수 있습니다.");
        host.snap("work-end");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_layout).getVisibility());
        host.click(refused.findViewById(R.id.popup_ok_btn));
        host.click(ended.findViewById(R.id.popup_ok_btn));
        host.waitFor(() -> host.stack.isEmpty());
        assertNull(ForegroundService.mThis);
    }

    @Test
    public void workEndRefusedWithACallOpen() throws Exception {
        // This driver has an open dispatch, so the server refuses work end. The error popup's OK
        // still closes the app.
        start(PHONE_1002);
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_close_btn));
        host.click(waitPopup("퇴근하시겠습니까?").findViewById(R.id.popup_ok_btn));

        Dialog error = waitPopup("진행 중인 배차가 있어 퇴근할 수 없습니다.");
        assertEquals("Error", ((TextView) error.findViewById(R.id.popup_title_txt)).getText().toString());
        host.click(error.findViewById(R.id.popup_ok_btn));
        host.waitFor(() -> host.stack.isEmpty());
    }

    @Test
    public void backKeyAsksBeforeClosing() throws Exception {
        // On the order tab the back key asks before closing, and the list refresh pauses while the
        // question shows.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        // On the order tab the refresh pauses while asking; cancel resumes it.
        host.back();
        Dialog ask = waitPopup("앱을 종료하시겠습니까?");
        assertTrue(shows(ask, R.id.popup_ok_btn) && shows(ask, R.id.popup_cancel_btn));
        host.click(ask.findViewById(R.id.popup_cancel_btn));
        assertFalse(ask.isShowing());
        replies.clear();
        // Replies arriving after the cancel show that the refresh has resumed.
        host.waitFor(() -> replies.size() > 0);

        // On another tab OK closes the app: the service stops and the screens finish.
        host.click(main.findViewById(R.id.main2_complete_btn));
        host.back();
        host.click(waitPopup("앱을 종료하시겠습니까?").findViewById(R.id.popup_ok_btn));
        host.waitFor(() -> host.stack.isEmpty());
        assertNull(ForegroundService.mThis);
    }

    @Test
    public void databaseErrorClosesTheApp() throws Exception {
        // The next request with command 4 fails in the backend. The failure shows as a popup
        // naming that command, and its OK closes the app.
        start(PHONE_1002);
        host.waitFor(() -> callNos().size() == 6);

        host.backend.failNext("4");
        Dialog error = waitPopup("서버 처리 중 오류가 발생했습니다. (4)");
        host.click(error.findViewById(R.id.popup_ok_btn));
        host.waitFor(() -> host.stack.isEmpty());
    }
}
