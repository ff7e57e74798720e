/*
 * Drives MainActivity2's More tab under Robolectric and checks each screen its buttons open
 * against the data the backend holds. These are driver and agency info, notices, the schedule
 * calendar and its input form, the amount, recharge and tax lists with the withdrawal dialog, the
 * version screen and the policy link. startMore brings a working driver to the More tab. open()
 * taps a More button and waits for its screen, while text, waitText, waitToast and pick read, poll
 * and answer what the user sees. Tests add rows through host.backend or, when they need sections
 * emptied, build a Host from a filtered copy of the data file with hostWithout. tearDown closes
 * the Host after each test.
 */
package am2.driverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import am2.driverapp.Host;
import am2.driverapp.R;
import am2.driverapp.data.AmtData;
import am2.driverapp.data.NoticeData;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The More tab of MainActivity2 and the screens its buttons open, answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MorePanelTest {
    /**
     * Computed once when the class loads. It is the reference day for the date pickers and for the
     * expected dates in the schedule and amount tests.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Set by startMore or directly by a test before anything else runs, so tearDown can close it.
     */
    private Host host;
    /**
     * The More tab's activity, whose buttons open() clicks.
     */
    private MainActivity2 main;

    @After
    public void tearDown() {
        host.close();
    }

    /** Driver 1002 (working) from the launcher to MainActivity2's More tab. */
    private void startMore(Host h) throws Exception {
        // The field is assigned before anything can fail, so tearDown closes this Host even if the
        // start goes wrong.
        host = h;
        host.device("01023456789", 37.4979, 127.0276);
        host.start();
        // Accepts the start dialogs until MainActivity2 is on top.
        host.confirmUntil(MainActivity2.class);
        main = (MainActivity2) host.top();
        host.click(main.findViewById(R.id.main2_more_btn));
    }

    private void startMore() throws Exception {
        startMore(new Host());
    }

    private <T extends Activity> T open(int button, Class<T> screen) {
        // More buttons are looked up by R.drawable ids, so those views use drawable resource ids
        // as their view ids.
        host.click(main.findViewById(button));
        return host.waitFor(screen);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitText(Activity a, int id, String expected) {
        // Polls instead of asserting once, because the field is filled only after the backend's
        // answer arrives.
        host.waitFor(() -> expected.equals(text(a, id)));
    }

    private void waitToast(String expected) {
        // Only the latest toast is compared, so an earlier toast with the same text does not count
        // once a newer one has appeared.
        host.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user picks a day in the date dialog the last tap opened. */
    private void pick(LocalDate day) {
        DatePickerDialog d = (DatePickerDialog) host.waitForDialog();
        // updateDate takes a zero-based month, hence getMonthValue() - 1: day 5 of March becomes
        // (year, 2, 5).
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button applies the picked date to the field that opened the dialog.
        host.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A data file like the shipped one without the rows of the given sections. */
    private static Host hostWithout(String... sections) throws Exception {
        List<String> out = new ArrayList<>();
        boolean drop = false;
        // The path is relative to the working directory the tests run in.
        for (String line : Files.readAllLines(Path.of("stubs/backend/data.txt"))) {
            // A "[name]" header starts a section. drop is recomputed at every header, so rows are
            // dropped only in the listed sections.
            if (line.startsWith("["))
                drop = Arrays.asList(sections).contains(line.substring(1, line.indexOf(']')));
            else if (drop && !line.startsWith("#") && !line.isBlank())
                continue;
            // Headers, "#" comments and blank lines are always kept, so the dropped sections stay
            // present but empty.
            out.add(line);
        }
        Path file = Files.createTempFile("data", ".txt");
        Files.write(file, out);
        // The temp file is removed when the JVM exits, not when the test ends.
        file.toFile().deleteOnExit();
        return new Host(file.toString());
    }

    @Test
    public void myInfoShowsTheDriversRecord() throws Exception {
        startMore();
        MyInfoActivity info = open(R.drawable.more_myinfo_btn, MyInfoActivity.class);
        // Once the name shows, the remaining fields are read directly without another wait.
        waitText(info, R.id.my_info_name, "이영호");
        assertEquals("1002", text(info, R.id.my_info_code));
        assertEquals("010-2345-6789", text(info, R.id.my_info_tel1));
        // "-" is what the screen shows for the empty cyber code and, below, for the empty penalty.
        assertEquals("-", text(info, R.id.my_info_cyber_code));
        assertEquals("30,000원", text(info, R.id.my_info_amt));
        assertEquals("-", text(info, R.id.my_info_penalty));
        host.snap("my-info");

        host.click(info.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);
    }

    @Test
    public void agentInfoCallsTheAgency() throws Exception {
        startMore();
        AgentInfoActivity agent = open(R.drawable.more_agentinfo_btn, AgentInfoActivity.class);
        waitText(agent, R.id.agent_info_name, "강남배달대행");
        assertEquals("정수현", text(agent, R.id.agent_info_orner_name));
        assertEquals("0215881234", text(agent, R.id.agent_info_tel));
        host.snap("agent-info");

        // The call button sends ACTION_CALL with a tel: URI of the agency number, and
        // host.external records it.
        host.click(agent.findViewById(R.id.agent_info_call_btn));
        Intent call = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0215881234", call.getDataString());
    }

    @Test
    public void noticesListAndReadMark() throws Exception {
        startMore();
        // The notices of the start were read on their popups; one more comes in.
        host.backend.add("notices", "6|1|now-5|배달 구역 조정|내일부터 역삼동 일부가 서초 지사 구역이 됩니다.");
        NoticeActivity notices = open(R.drawable.more_notice_btn, NoticeActivity.class);
        ExpandableListView list = notices.findViewById(R.id.notice_list_view);
        // The added notice makes six groups, and getChildCount() > 0 means rows are laid out for
        // the click below.
        host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 6 && list.getChildCount() > 0);
        // Being the newest, the added notice is group 0 and unread ("0"), while group 1, shown at
        // start, is already read ("1").
        NoticeData fresh = (NoticeData) list.getExpandableListAdapter().getGroup(0);
        assertEquals("배달 구역 조정", fresh.getSubject());
        assertEquals("0", fresh.getReadYn());
        assertEquals("1", ((NoticeData) list.getExpandableListAdapter().getGroup(1)).getReadYn());

        // Opening the unread notice shows its text and marks it read on the server (21).
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.waitFor(() -> list.isGroupExpanded(0));
        host.snap("notice-open");
        host.click(notices.findViewById(R.id.btn_back));

        // Reopening reloads from the server, so group 0 reading "1" proves the mark was stored
        // there.
        notices = open(R.drawable.more_notice_btn, NoticeActivity.class);
        ExpandableListView again = notices.findViewById(R.id.notice_list_view);
        host.waitFor(() -> again.getExpandableListAdapter().getGroupCount() == 6);
        assertEquals("1", ((NoticeData) again.getExpandableListAdapter().getGroup(0)).getReadYn());
    }

    @Test
    public void noticesPageAtTheEndOfTheList() throws Exception {
        startMore();
        // Adds notices 6 to 13, each older than the last. With the five shipped notices that makes
        // 13, and the first page shows 10.
        for (int i = 6; i <= 13; i++)
            host.backend.add("notices", i + "|1|today-" + (40 + i) + " 09:00|지난 공지 " + i + "|내용 " + i);
        NoticeActivity notices = open(R.drawable.more_notice_btn, NoticeActivity.class);
        ExpandableListView list = notices.findViewById(R.id.notice_list_view);
        host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10 && list.getChildCount() > 0);

        // Selecting position 9, the last loaded group, makes the list fetch the next page,
        // bringing the count to 13. Notice 13, the oldest, ends up last at index 12.
        list.setSelection(9);
        host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 13);
        assertEquals("지난 공지 13", ((NoticeData) list.getExpandableListAdapter().getGroup(12)).getSubject());
    }

    @Test
    public void emptyNoticesAndNoNewerVersion() throws Exception {
        // Empties both sections, so the notice list has no rows and the server has no version to
        // report.
        startMore(hostWithout("notices", "version"));
        NoticeActivity notices = open(R.drawable.more_notice_btn, NoticeActivity.class);
        // An empty notice list shows no_data_layout and hides the list view.
        host.waitFor(() -> notices.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notices.findViewById(R.id.notice_list_view).getVisibility());
        host.click(notices.findViewById(R.id.btn_back));

        // The server knows no version ("0"): the installed one is shown and no update is offered.
        VersionActivity version = open(R.drawable.more_update_btn, VersionActivity.class);
        waitText(version, R.id.version_new_version_txt, "1.0.0");
        assertEquals(View.GONE, version.findViewById(R.id.version_update_btn).getVisibility());
        host.click(version.findViewById(R.id.btn_back));

        // An older version with more digits is still older, part by part.
        host.backend.add("version", "Android|0.12.3");
        VersionActivity older = open(R.drawable.more_update_btn, VersionActivity.class);
        waitText(older, R.id.version_new_version_txt, "1.0.0");
        assertEquals(View.GONE, older.findViewById(R.id.version_update_btn).getVisibility());
    }

    private static TextView cell(Activity a, int day) {
        ViewGroup cal = a.findViewById(R.id.schedule_calendar_layout);
        // Row 0 of the calendar layout is skipped; each later row is read as seven TextView cells.
        // The first cell whose text equals the day number is returned.
        for (int r = 1; r < cal.getChildCount(); r++)
            for (int c = 0; c < 7; c++) {
                TextView t = (TextView) ((ViewGroup) cal.getChildAt(r)).getChildAt(c);
                if (t.getText().toString().equals(String.valueOf(day)))
                    return t;
            }
        // Failing here ends the test with the missing day number in the message.
        throw new AssertionError("no day " + day);
    }

    private static boolean marked(Activity a, LocalDate day) {
        // A day counts as marked when its background is a ColorDrawable of schedule_mark. Any
        // other background type makes the cast throw.
        return ((ColorDrawable) cell(a, day.getDayOfMonth()).getBackground()).getColor()
                == a.getResources().getColor(R.color.schedule_mark);
    }

    /** Steps the calendar forward to the month of the day. */
    private void showMonth(ScheduleActivity s, LocalDate day) {
        // M has no leading zero, so month 3 appears as "3월". The loop only steps forward, so the
        // day must not lie before the shown month.
        String title = day.format(DateTimeFormatter.ofPattern("yyyy년 M월"));
        while (!title.equals(text(s, R.id.txt_date)))
            host.click(s.findViewById(R.id.btn_next));
    }

    @Test
    public void scheduleMarksDaysAndListsADay() throws Exception {
        startMore();
        ScheduleActivity s = open(R.drawable.more_worktime_btn, ScheduleActivity.class);
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("yyyy년 M월")), text(s, R.id.txt_date));
        waitText(s, R.id.schedule_date_txt, TODAY.toString());
        // Nobody is off today, so the count shows zero.
        assertEquals(" / 0명", text(s, R.id.schedule_count_txt));
        assertEquals(s.getString(R.string.empty_msg), text(s, R.id.schedule_name_txt));

        // Driver 1002 is off tomorrow (가족 여행): the day is marked, and a tap lists who is off.
        LocalDate tomorrow = TODAY.plusDays(1);
        // Tomorrow can fall in the next month, so the calendar is stepped there if needed before
        // looking for its cell.
        showMonth(s, tomorrow);
        host.waitFor(() -> marked(s, tomorrow));
        host.click(cell(s, tomorrow.getDayOfMonth()));
        // Each name is listed with its reason cut to two characters plus "..".
        waitText(s, R.id.schedule_name_txt, "이영호(가족..)");
        assertEquals(tomorrow.toString(), text(s, R.id.schedule_date_txt));
        assertEquals(" / 1명", text(s, R.id.schedule_count_txt));
        host.snap("schedule");

        // The next month asks for its own marked days.
        LocalDate later = tomorrow.plusMonths(1).withDayOfMonth(15);
        // Another driver is off on the 15th of the month after tomorrow's. Only that month's
        // request can return this row.
        host.backend.add("schedules", "1003|" + later + "|" + later + "|교육");
        host.click(s.findViewById(R.id.btn_next));
        assertEquals(later.format(DateTimeFormatter.ofPattern("yyyy년 M월")), text(s, R.id.txt_date));
        host.waitFor(() -> marked(s, later));
        // The day before stays unmarked, so marks are per day and not per range start.
        assertFalse(marked(s, later.minusDays(1)));
        host.click(s.findViewById(R.id.btn_prev));
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("yyyy년 M월")), text(s, R.id.txt_date));
        // Stepping back asks again for the earlier month, and tomorrow's mark returns.
        host.waitFor(() -> marked(s, tomorrow));
    }

    @Test
    public void scheduleInputSavesAndTheCalendarMarksIt() throws Exception {
        startMore();
        ScheduleActivity s = open(R.drawable.more_worktime_btn, ScheduleActivity.class);
        host.click(s.findViewById(R.id.btn_schedule_input));
        ScheduleInputActivity in = host.waitFor(ScheduleInputActivity.class);
        // The start date defaults to tomorrow.
        assertEquals(TODAY.plusDays(1).toString(), text(in, R.id.schedule_input_date_start_txt));

        // No content, then tomorrow (already taken: the server's "-1" message), then an end before the start.
        host.click(in.findViewById(R.id.schedule_input_btn));
        assertEquals(in.getString(R.string.no_content_msg), host.confirm());
        ((EditText) in.findViewById(R.id.schedule_input_content_edit)).setText("병원 진료");
        host.click(in.findViewById(R.id.schedule_input_btn));
        assertEquals("이미 등록된 일정과 겹칩니다.", host.confirm());
        host.click(in.findViewById(R.id.schedule_input_date_end_txt));
        // Start is tomorrow and end is now today, so the end precedes the start.
        pick(TODAY);
        host.click(in.findViewById(R.id.schedule_input_btn));
        assertEquals(in.getString(R.string.error_date_choice_msg), host.confirm());

        // A day five days ahead is free, so the save succeeds and the screen returns to
        // ScheduleActivity.
        LocalDate day = TODAY.plusDays(5);
        host.click(in.findViewById(R.id.schedule_input_date_start_txt));
        pick(day);
        host.click(in.findViewById(R.id.schedule_input_date_end_txt));
        pick(day);
        host.click(in.findViewById(R.id.schedule_input_btn));
        assertEquals(in.getString(R.string.schedule_input_ok_msg), host.confirm());

        host.waitFor(ScheduleActivity.class);
        // s is the calendar instance opened earlier. It must show the saved day's month before the
        // cell can be found.
        showMonth(s, day);
        host.waitFor(() -> marked(s, day));
        host.click(cell(s, day.getDayOfMonth()));
        // The saved reason is shortened the same way as in the schedule list.
        waitText(s, R.id.schedule_name_txt, "이영호(병원..)");
    }

    private AmtListActivity amounts(int button) {
        AmtListActivity a = open(button, AmtListActivity.class);
        ListView list = a.findViewById(R.id.amt_list_listview);
        // Waits until the first load has shown either the empty layout or rows, and only then sets
        // the start date ten days back.
        host.waitFor(() -> a.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE || list.getAdapter().getCount() > 0);
        host.click(a.findViewById(R.id.amt_list_date_start_txt));
        pick(TODAY.minusDays(10));
        return a;
    }

    @Test
    public void amountsWithdrawAndCheck() throws Exception {
        startMore();
        AmtListActivity a = open(R.drawable.more_amt_all_btn, AmtListActivity.class);
        // Today alone has no rows for 1002; ten days have two.
        host.waitFor(() -> a.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        host.click(a.findViewById(R.id.amt_list_date_start_txt));
        pick(TODAY.minusDays(10));
        ListView list = a.findViewById(R.id.amt_list_listview);
        // The two rows of the ten-day range and the withdraw button appear together after the date
        // is picked.
        host.waitFor(() -> list.getAdapter().getCount() == 2 && a.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        // Subtract type 20: the monthly fee and the days left in the month.
        waitText(a, R.id.amt_list_amt_txt, "100,000");
        assertEquals("100,000", text(a, R.id.amt_list_all_amt_txt));
        assertEquals(a.getString(R.string.month_money_t), text(a, R.id.amt_list_amt_title_txt));
        // Today counts as a rest day: on day 10 of a 30-day month this is 30 - 10 + 1 = 21, shown
        // as "21일".
        assertEquals((TODAY.lengthOfMonth() - TODAY.getDayOfMonth() + 1) + "일", text(a, R.id.amt_list_rest_day_txt));
        assertEquals("가상계좌 충전", ((AmtData) list.getAdapter().getItem(0)).getMessage());

        host.click(a.findViewById(R.id.button));
        // The withdrawal dialog is recognised by its popup_money field, since host.dialog() can
        // return other dialogs.
        host.waitFor(() -> host.dialog() != null && host.dialog().findViewById(R.id.popup_money) != null);
        assertEquals("29,500원", ((TextView) host.dialog().findViewById(R.id.withdraw_txt)).getText().toString());
        assertEquals("(신한은행) 110-432-765432 이영호", ((TextView) host.dialog().findViewById(R.id.bank_txt)).getText().toString());
        assertEquals("1일 1회 제한, 건당 30만원 한도", ((TextView) host.dialog().findViewById(R.id.limit_txt)).getText().toString());
        host.snap("withdraw-dialog");
        ((EditText) host.dialog().findViewById(R.id.popup_money)).setText("10000");
        host.click(host.dialog().findViewById(R.id.ok_btn));
        waitToast("출금 요청이 접수되었습니다.");

        // The list comes back with the withdrawal waiting for its check; tapping it checks it (CHCK).
        host.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        AmtData wd = (AmtData) list.getAdapter().getItem(0);
        assertTrue(wd.getCheck());
        // The new row books the 10,000 requested plus a 500 fee as one negative amount, -10,500.
        assertEquals(-10500, (int) wd.getAmt());
        // While a withdrawal waits for its check, the withdraw button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
        host.snap("amounts");
        // Clicking the waiting withdrawal row checks it, and afterwards its getCheck() turns
        // false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitToast("출금이 완료되었습니다.");
        host.waitFor(() -> list.getAdapter().getCount() == 3 && !((AmtData) list.getAdapter().getItem(0)).getCheck());
    }

    @Test
    public void withdrawDialogChecks() throws Exception {
        startMore();
        AmtListActivity a = amounts(R.drawable.more_amt_all_btn);
        host.waitFor(() -> a.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        host.click(a.findViewById(R.id.button));
        host.waitFor(() -> host.dialog() != null && host.dialog().findViewById(R.id.popup_money) != null);

        // No salary to pay out: a toast, and the dialog closes.
        host.click(host.dialog().findViewById(R.id.salaryBtn));
        assertEquals("출금액이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(host.dialog());

        host.click(a.findViewById(R.id.button));
        host.waitFor(() -> host.dialog() != null && host.dialog().findViewById(R.id.popup_money) != null);
        EditText money = host.dialog().findViewById(R.id.popup_money);
        // 900 is refused as too small, and 29,501 exceeds the 29,500 available by one.
        money.setText("900");
        host.click(host.dialog().findViewById(R.id.ok_btn));
        assertEquals("금액을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        money.setText("29501");
        host.click(host.dialog().findViewById(R.id.ok_btn));
        assertEquals("한도액을 초과하였습니다.", ShadowToast.getTextOfLatestToast());

        // Meanwhile a withdrawal waits for its check: the server refuses (ER), the rows stay,
        // and the next request for the limits answers -999999999.
        host.backend.add("ledger", "99|1002|now|4|출금 요청 (수수료 500원)|-5500|0|1");
        money.setText("29500");
        host.click(host.dialog().findViewById(R.id.ok_btn));
        waitToast("출금 요청을 할 수 없습니다.");
        // The refused request leaves the list at its two rows.
        assertEquals(2, ((ListView) a.findViewById(R.id.amt_list_listview)).getAdapter().getCount());
        host.click(a.findViewById(R.id.button));
        // The button's request for the limits is also refused, with a slightly different message,
        // and no dialog opens.
        waitToast("출금 요청을 할 수가 없습니다.");
        assertNull(host.dialog());
    }

    @Test
    public void salaryWithdrawalOfAPerCallDriver() throws Exception {
        host = new Host();
        // A third number, whose start lands on MainActivity1. Here the work-start tap leads to
        // MainActivity2 without a confirmation dialog.
        host.device("01012345678", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity1.class);
        host.click(host.top().findViewById(R.id.main1_work_start_btn));
        main = host.waitFor(MainActivity2.class);
        host.click(main.findViewById(R.id.main2_more_btn));

        AmtListActivity a = amounts(R.drawable.more_amt_all_btn);
        ListView list = a.findViewById(R.id.amt_list_listview);
        // Subtract type 10: the call fees of the range, and the penalty on top.
        waitText(a, R.id.amt_list_all_amt_txt, "4,500");
        assertEquals(a.getString(R.string.subtraction_money_t), text(a, R.id.amt_list_amt_title_txt));
        assertEquals("1,500", text(a, R.id.amt_list_amt_txt));
        assertEquals("3", text(a, R.id.amt_list_call_count_txt));
        // Per-call drivers have no monthly fee, so the whole rest-day row is hidden.
        assertEquals(View.GONE, ((View) a.findViewById(R.id.amt_list_rest_day_txt).getParent()).getVisibility());

        host.waitFor(() -> a.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        host.click(a.findViewById(R.id.button));
        host.waitFor(() -> host.dialog() != null && host.dialog().findViewById(R.id.popup_money) != null);
        // The dialog shows 150,000 of salary, and the salary button requests all of it.
        assertEquals("150,000원", ((TextView) host.dialog().findViewById(R.id.salaryTxt)).getText().toString());
        host.click(host.dialog().findViewById(R.id.salaryBtn));
        waitToast("급여 출금 요청이 접수되었습니다.");
        host.waitFor(() -> list.getAdapter().getCount() > 0 && ((AmtData) list.getAdapter().getItem(0)).getCheck() && list.getChildCount() > 0);
        assertEquals(150000, (int) ((AmtData) list.getAdapter().getItem(0)).getIncome());
        // The salary row shows its amount before tax in the extra text.
        assertEquals("세전금액 (150,000원)", text(list.getChildAt(0), R.id.amt_list_item_etc_txt));
    }

    @Test
    public void rechargeListShowsDepositsOnly() throws Exception {
        startMore();
        AmtListActivity a = amounts(R.drawable.more_recharge_btn);
        ListView list = a.findViewById(R.id.amt_list_listview);
        // Only one deposit falls within the ten-day range.
        host.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals(a.getString(R.string.list_charge_t), text(a, R.id.more_title_txt));
        // The recharge list hides the call count row, and each row hides its running total.
        assertEquals(View.GONE, a.findViewById(R.id.amt_list_count_layout).getVisibility());
        assertEquals("130,000", text(list.getChildAt(0), R.id.amt_list_item_amt_txt));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.amt_list_item_total_txt).getVisibility());
        host.snap("recharge");
    }

    /**
     * Row views are read with this overload, which takes a View instead of an Activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void taxListYearWithTotalThenAnEmptyYear() throws Exception {
        startMore();
        String y = Year.now().toString();
        // Months are keyed as the year plus a two-digit month. The second row's pay date is null,
        // which the list shows as "미지급".
        host.backend.add("tax", "1002|" + y + "01|" + y + "-02-10|1000000");
        host.backend.add("tax", "1002|" + y + "02|null|2000000");
        TaxListActivity t = open(R.drawable.more_tax_btn, TaxListActivity.class);
        assertEquals(y + "년", text(t, R.id.tax_list_date_txt));
        ListView list = t.findViewById(R.id.tax_list_listview);
        // Two months give three rows, because a total row is added in front.
        host.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        // The total row first, then the months; income tax 3 % and local tax a tenth of it.
        assertEquals("합계", text(list.getChildAt(0), R.id.tax_list_item_month_txt));
        assertEquals("3,000,000", text(list.getChildAt(0), R.id.tax_list_item_income_txt));
        // Income 3,000,000: 3 % income tax is 90,000 and a tenth of that is 9,000 local tax, so
        // the net is 3,000,000 - 99,000 = 2,901,000.
        assertEquals("2,901,000", text(list.getChildAt(0), R.id.tax_list_item_total_txt));
        assertEquals("01월", text(list.getChildAt(1), R.id.tax_list_item_month_txt));
        assertEquals("미지급", text(list.getChildAt(2), R.id.tax_list_item_date_txt));
        host.snap("tax");

        host.click(t.findViewById(R.id.tax_list_date_prev_btn));
        assertEquals((Year.now().getValue() - 1) + "년", text(t, R.id.tax_list_date_txt));
        // The previous year has no rows, so the empty layout shows.
        host.waitFor(() -> t.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void versionOffersTheUpdate() throws Exception {
        startMore();
        VersionActivity v = open(R.drawable.more_update_btn, VersionActivity.class);
        // The server's 1.0.2 is newer than the installed 1.0.0, so the update button is offered.
        waitText(v, R.id.version_new_version_txt, "1.0.2");
        assertEquals("1.0.0", text(v, R.id.version_now_version_txt));
        host.snap("version");
        host.click(v.findViewById(R.id.version_update_btn));
        // The update button opens the app's own market page.
        assertEquals("market://details?id=am2.driverapp", host.external.get(host.external.size() - 1).getDataString());
    }

    @Test
    public void policyLinkOpensTheBrowser() throws Exception {
        startMore();
        host.click(main.findViewById(R.drawable.more_policy));
        Intent web = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The policy link is sent as an ACTION_VIEW intent with that URL.
        assertEquals("http://driver-app.example/policy", web.getDataString());
    }

    @Test
    public void databaseErrorsCloseTheScreens() throws Exception {
        startMore();
        int[] buttons = {R.drawable.more_myinfo_btn, R.drawable.more_agentinfo_btn, R.drawable.more_notice_btn,
                R.drawable.more_worktime_btn, R.drawable.more_amt_all_btn, R.drawable.more_tax_btn, R.drawable.more_update_btn};
        // Paired with buttons by index: each button's screen fails on the command at the same
        // position.
        String[] commands = {"13", "16", "14", "17", "11", "36", "20"};
        for (int i = 0; i < buttons.length; i++) {
            // Arms a failure for the next request with that command only, so each loop pass fails
            // exactly one screen.
            host.backend.failNext(commands[i]);
            host.click(main.findViewById(buttons[i]));
            // Confirming the error dialog closes that screen, and the wait then expects
            // MainActivity2 back on top before the next button.
            assertEquals(String.format(main.getString(R.string.db_error_msg), commands[i]), host.confirm());
            host.waitFor(MainActivity2.class);
        }
    }
}
