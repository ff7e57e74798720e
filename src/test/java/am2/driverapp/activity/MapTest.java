/*
 * Drives the driver app under Robolectric to check what the Google, Naver and Daum map screens
 * draw for the dispatched calls, for one order and for the call detail screen, and covers the
 * road-view hand-off and the error paths. Each test gets a fresh Host through working() or its own
 * setup, and picks the map type either in SettingActivity or by writing a "Map" row with
 * mapType(). It then clicks through the screens and compares drawn() against an expected list.
 * drawn() reads markers and lines out of whichever map view the screen holds, by reflection, and
 * formats them with marker() and line() into a sorted list, so the expectations do not depend on
 * drawing order.
 */
package am2.driverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am2.driverapp.Host;
import am2.driverapp.R;
import am2.driverapp.data.CallData;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.midadex.database.DatabaseHelper;
import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.overlay.NMapPOIdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    // Driver 1002 stands at ME; its dispatched call 20009 runs from the store to the office flat.
    private static final String ME = "37.4979,127.0276";
    /**
     * Written in the format line() produces. Tests wait until drawn() contains it before comparing
     * the whole list, so the comparison does not run before the dispatched route is on the map.
     */
    private static final String ROUTE_20009 = "line#ff0000:37.4920,127.0160>37.4930,127.0140";
    // A call of driver 1002 whose start has no coordinates.
    private static final String CALL_20013 = "20013|1|0|강남김밥 본점|304|서울 강남구 대치동 890|null|025678901|null|null|대치삼성"
            + "|103동 1502호|null|null|null|37.4980|127.0620|3000|15000|1|20|1|0|null|null|0|0|null|assigned|now-10|1002|now-5|null|null";
    /**
     * Assigned at the start of every test, either in working() or directly, so each test runs
     * against its own Host, and tearDown closes that Host.
     */
    private Host host;

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the app started by one test is released
        // before the next test builds its own.
        host.close();
    }

    @Test
    public void googleMapOfDispatchedCallsAndOfAnOrder() throws Exception {
        // No map chosen in the settings yet: the "Map" table is empty and MainActivity2 keeps type 0.
        MainActivity2 main = working();
        // The dispatched tab must be loaded first: dispatchedTab waits for row 20009, and the map
        // button shows the calls of that list.
        dispatchedTab(main);
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapActivity map = host.waitFor(MapActivity.class);
        // Waits for the route instead of a count, because the own-position marker can be drawn
        // before the calls are.
        host.waitFor(() -> drawn(map).contains(ROUTE_20009));
        // Sorting puts the untitled own marker first ("@" sorts before "line#" and before the
        // Korean titles), then the red route, then the store and office markers numbered 1.
        assertEquals(List.of("@" + ME + ":ic_mark_g_me", ROUTE_20009, "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1", "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1"), drawn(map));
        host.snap("google-dispatched");

        // Back, and the map button opens the map again (request 1000 came back).
        host.click(map.findViewById(R.id.btn_back));
        // Opening the map a second time after back checks that the map button still answers once
        // the screen has returned.
        host.click(host.waitFor(MainActivity2.class).findViewById(R.id.main2_call_map_btn));
        host.click(host.waitFor(MapActivity.class).findViewById(R.id.btn_back));

        // The order map adds order 20001's green line and its markers numbered 2, alongside
        // everything the dispatched map showed.
        orderMapThenDispatch(main, MapActivity.class, List.of("@" + ME + ":ic_mark_g_me",
                "line#00cc67:37.4995,127.0333>37.4951,127.0402", ROUTE_20009,
                "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1", "맛있는치킨 역삼점@37.4995,127.0333:ic_mark_r_fr_2",
                "역삼래미안@37.4951,127.0402:ic_mark_r_to_2", "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1"));
    }

    @Test
    public void naverMapOfDispatchedCallsAndOfAnOrder() throws Exception {
        MainActivity2 main = working();
        // The user picks the Naver map (1) in the settings of the More tab and goes back.
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_setting_btn));
        SettingActivity setting = host.waitFor(SettingActivity.class);
        ((Spinner) setting.findViewById(R.id.setting_map_choice)).setSelection(1);
        host.settle();
        host.click(setting.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);

        dispatchedTab(main);
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapNaverActivity map = host.waitFor(MapNaverActivity.class);
        host.waitFor(() -> drawn(map).contains(ROUTE_20009));
        // Naver items carry numeric marker ids instead of drawable names. Here the own position
        // has a title, so it sorts last among the titled markers instead of first.
        assertEquals(List.of(ROUTE_20009, "교대역 오피스텔@37.4930,127.0140:514", "피자나라 서초점@37.4920,127.0160:513",
                "현재위치@" + ME + ":258"), drawn(map));
        host.snap("naver-dispatched");
        host.click(map.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);

        orderMapThenDispatch(main, MapNaverActivity.class, List.of("line#00cc67:37.4995,127.0333>37.4951,127.0402",
                ROUTE_20009, "교대역 오피스텔@37.4930,127.0140:514", "맛있는치킨 역삼점@37.4995,127.0333:515",
                "역삼래미안@37.4951,127.0402:516", "피자나라 서초점@37.4920,127.0160:513", "현재위치@" + ME + ":258"));
    }

    @Test
    public void daumMapOfDispatchedCallsAndOfAnOrder() throws Exception {
        MainActivity2 main = working();
        // Picks Daum by writing the type row directly, without going through the settings screen.
        mapType(2);
        dispatchedTab(main);
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapDaumActivity map = host.waitFor(MapDaumActivity.class);
        host.waitFor(() -> drawn(map).contains(ROUTE_20009));
        // Same order as on Naver, because the own marker is titled here too, but the icons are
        // drawable entry names as on Google.
        assertEquals(List.of(ROUTE_20009, "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1",
                "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1", "현재위치@" + ME + ":ic_mark_g_me"), drawn(map));
        host.snap("daum-dispatched");
        host.click(map.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);

        orderMapThenDispatch(main, MapDaumActivity.class, List.of("line#00cc67:37.4995,127.0333>37.4951,127.0402",
                ROUTE_20009, "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1",
                "맛있는치킨 역삼점@37.4995,127.0333:ic_mark_r_fr_2", "역삼래미안@37.4951,127.0402:ic_mark_r_to_2",
                "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1", "현재위치@" + ME + ":ic_mark_g_me"));
    }

    /** The order tab's row 20001: its map button shows it with the dispatched routes; the map's button asks for it (5, step 1). */
    private void orderMapThenDispatch(MainActivity2 main, Class<? extends Activity> screen, List<String> expected) throws Exception {
        host.waitFor(() -> hasRow(main, "20009")); // the dispatched tab has reloaded: the tabs answer again
        host.click(main.findViewById(R.id.main2_order_btn));
        // row() builds the row view from the adapter, so its map button can be clicked even if the
        // list has not laid that row out.
        host.click(row(main, "20001").findViewById(R.id.mapBtn));
        Activity map = host.waitFor(screen);
        // Waits for the full expected count, so the list is compared only once every marker and
        // line is on the map.
        host.waitFor(() -> drawn(map).size() == expected.size());
        assertEquals(expected, drawn(map));
        host.snap(screen.getSimpleName() + "-order");
        // bechaBtn sends the dispatch request for 20001. The test then expects CallContentActivity
        // and the backend status "requested".
        host.click(map.findViewById(R.id.bechaBtn));
        host.waitFor(CallContentActivity.class);
        assertEquals("requested", host.backend.callStatus("20001"));
        // Declined, so its countdown does not outlive the test.
        host.back();
        host.waitFor(() -> "waiting".equals(host.backend.callStatus("20001")));
    }

    // ---- the maps of the call detail screen ----

    @Test
    public void googleMapsOfTheCallScreen() throws Exception {
        CallContentActivity call = callScreen(working(), "20009");
        // The single-point map shows the store marker without a custom icon, which drawn() prints
        // as "-". The navigation map draws a blue line to the end and a red line to the start,
        // both from the driver's position.
        callScreenMaps(call, LocationActivity.class, LocationNaviActivity.class,
                List.of("@" + ME + ":ic_mark_g_me", "line#ff0000:" + ME + ">37.4920,127.0160",
                        "피자나라 서초점@37.4920,127.0160:-"),
                List.of("@" + ME + ":ic_mark_g_me", "line#0000ff:" + ME + ">37.4930,127.0140",
                        "line#ff0000:" + ME + ">37.4920,127.0160", "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1",
                        "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1"));
    }

    @Test
    public void naverMapsOfTheCallScreen() throws Exception {
        MainActivity2 main = working();
        mapType(1);
        // On Naver the single-point store marker has a different numeric id from the store marker
        // on the start/end map.
        callScreenMaps(callScreen(main, "20009"), LocationNaverActivity.class, LocationNaviNaverActivity.class,
                List.of("@" + ME + ":258", "line#ff0000:" + ME + ">37.4920,127.0160", "피자나라 서초점@37.4920,127.0160:257"),
                List.of("@" + ME + ":258", "line#0000ff:" + ME + ">37.4930,127.0140",
                        "line#ff0000:" + ME + ">37.4920,127.0160", "교대역 오피스텔@37.4930,127.0140:514",
                        "피자나라 서초점@37.4920,127.0160:513"));
    }

    @Test
    public void daumMapsOfTheCallScreen() throws Exception {
        MainActivity2 main = working();
        mapType(2);
        callScreenMaps(callScreen(main, "20009"), LocationDaumActivity.class, LocationNaviDaumActivity.class,
                List.of("@" + ME + ":ic_mark_g_me", "line#ff0000:" + ME + ">37.4920,127.0160", "피자나라 서초점@37.4920,127.0160:-"),
                List.of("@" + ME + ":ic_mark_g_me", "line#0000ff:" + ME + ">37.4930,127.0140",
                        "line#ff0000:" + ME + ">37.4920,127.0160", "교대역 오피스텔@37.4930,127.0140:ic_mark_r_to_1",
                        "피자나라 서초점@37.4920,127.0160:ic_mark_r_fr_1"));
    }

    /** The start area opens the single-point map of the store, the navigation button the start/end map; back returns each time. */
    private void callScreenMaps(CallContentActivity call, Class<? extends Activity> single, Class<? extends Activity> navi,
            List<String> store, List<String> startEnd) throws Exception {
        // Each half of this helper waits for the expected count before comparing, for the same
        // reason as in orderMapThenDispatch.
        host.click(call.findViewById(R.id.call_content_start_area_txt));
        Activity map = host.waitFor(single);
        host.waitFor(() -> drawn(map).size() == store.size());
        assertEquals(store, drawn(map));
        host.snap(single.getSimpleName());
        host.click(map.findViewById(R.id.btn_back));
        // Waiting for CallContentActivity checks that back returns to the call screen and not to
        // MainActivity2.
        host.waitFor(CallContentActivity.class);

        host.click(call.findViewById(R.id.call_content_navi_btn));
        Activity naviMap = host.waitFor(navi);
        host.waitFor(() -> drawn(naviMap).size() == startEnd.size());
        assertEquals(startEnd, drawn(naviMap));
        host.snap(navi.getSimpleName());
        host.click(naviMap.findViewById(R.id.btn_back));
        // Compares instances: the same CallContentActivity must come back, not a newly created
        // one.
        assertEquals(call, host.waitFor(CallContentActivity.class));
    }

    // ---- road view ----

    @Test
    public void roadViewOpensTheDaumMapAppOrOffersToInstallIt() throws Exception {
        CallContentActivity call = callScreen(working(), "20009");
        // The end area opens LocationActivity on the office point of call 20009.
        host.click(call.findViewById(R.id.call_content_end_area_txt));
        LocationActivity map = host.waitFor(LocationActivity.class);
        host.click(map.findViewById(R.id.location_road_view_btn));
        // With no Daum map app installed, the road-view button raises a dialog, and confirming it
        // sends the user to the app's market page.
        host.waitForDialog();
        host.snap("road-view-no-app");
        assertEquals(host.app.getString(R.string.road_app_check_fail_msg), host.confirm());
        assertEquals("market://details?id=net.daum.android.map", last().getData().toString());

        // With the Daum map app on the phone: the route from here to the point.
        PackageInfo daum = new PackageInfo();
        daum.packageName = "net.daum.android.map";
        // Registering a package with that name in the shadow package manager makes the app's
        // installed-app check pass on the next tap.
        shadowOf(host.app.getPackageManager()).installPackage(daum);
        host.click(map.findViewById(R.id.location_road_view_btn));
        // The end point is sent as 37.493,127.014, with the trailing zeros dropped, unlike the
        // four-decimal form that drawn() uses.
        assertEquals("daummaps://route?sp=" + ME + "&ep=37.493,127.014&by=CAR", last().getData().toString());

        // The navigation map lets the user choose the start or the end.
        host.click(map.findViewById(R.id.btn_back));
        host.click(host.waitFor(CallContentActivity.class).findViewById(R.id.call_content_navi_btn));
        LocationNaviActivity navi = host.waitFor(LocationNaviActivity.class);
        host.click(navi.findViewById(R.id.location_road_view_btn));
        host.snap("road-view-choice");
        // On the navigation map a dialog asks for start or end. The start button sends the store
        // point 37.492,127.016 as the end point.
        host.click(host.waitForDialog().findViewById(R.id.popup_start_road_btn));
        assertEquals("daummaps://route?sp=" + ME + "&ep=37.492,127.016&by=CAR", last().getData().toString());
    }

    // ---- rules and error paths ----

    @Test
    public void dispatchedMapSkipsCallsWithoutCoordinatesAndShowsDbErrors() throws Exception {
        MainActivity2 main = working();
        mapType(2);
        // CALL_20013 has null start coordinates. The map skips the whole call even though its end
        // has coordinates, so only 20009's route, its two markers and the own position remain: 4
        // items.
        host.backend.add("calls", CALL_20013);
        dispatchedTab(main);
        host.waitFor(() -> hasRow(main, "20013"));
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapDaumActivity map = host.waitFor(MapDaumActivity.class);
        host.waitFor(() -> drawn(map).contains(ROUTE_20009));
        assertEquals(4, drawn(map).size());
        host.click(map.findViewById(R.id.btn_back));
        // After coming back, the list still holds 20013: skipping it on the map does not drop it
        // from the list.
        host.waitFor(() -> hasRow(main, "20013"));

        // A DB error on 1008 is shown on the map (opened from an order: no dispatched-list timer around).
        host.click(main.findViewById(R.id.main2_order_btn));
        // Makes the backend fail the next request with command 1008. The map screen shows that
        // failure as db_error_msg formatted with the command.
        host.backend.failNext("1008");
        host.click(row(main, "20001").findViewById(R.id.mapBtn));
        host.waitFor(MapDaumActivity.class);
        host.waitForDialog();
        host.snap("daum-db-error");
        assertEquals(String.format(host.app.getString(R.string.db_error_msg), "1008"), host.confirm());
    }

    @Test
    public void noDispatchedCallsLeavesOnlyTheOwnPosition() throws Exception {
        // Uses a different phone number from working(). This one's start ends on MainActivity1,
        // and the driver has no dispatched calls.
        host = new Host();
        host.device("01034567890", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity1.class);
        MainActivity1 main1 = (MainActivity1) host.top();
        host.click(main1.findViewById(R.id.main1_work_start_btn));
        // Confirms the dialog that follows the work-start tap before MainActivity2 appears.
        host.confirm();
        MainActivity2 main = host.waitFor(MainActivity2.class);
        host.click(main.findViewById(R.id.main2_baecha_btn));
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapActivity map = host.waitFor(MapActivity.class);
        // With no dispatched calls, the map shows a toast and draws only the driver's own marker.
        host.waitFor(() -> "배차 정보가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("@" + ME + ":ic_mark_g_me"), drawn(map));

        // The Naver map has no box to fit and keeps the driver's position in view.
        host.click(map.findViewById(R.id.btn_back));
        host.waitFor(MainActivity2.class);
        mapType(1);
        host.click(main.findViewById(R.id.main2_call_map_btn));
        MapNaverActivity naver = host.waitFor(MapNaverActivity.class);
        assertEquals(List.of("현재위치@" + ME + ":258"), drawn(naver));
        NMapView view = naver.findViewById(R.id.mapView);
        // toPixels takes longitude before latitude. The assertion checks that the driver's pixel
        // lies within the view's width and height.
        android.graphics.PointF me = view.getMapProjection().toPixels(127.0276, 37.4979);
        assertTrue(me.x >= 0 && me.x < view.getWidth() && me.y >= 0 && me.y < view.getHeight());
    }

    @Test
    public void callWithoutStartCoordinatesOpensOnlyWhatItHas() throws Exception {
        MainActivity2 main = working();
        host.backend.add("calls", CALL_20013);
        CallContentActivity call = callScreen(main, "20013");
        // Without start coordinates the start area gives a toast and opens nothing. host.top()
        // still being the call screen proves that.
        host.click(call.findViewById(R.id.call_content_start_area_txt));
        assertEquals(host.app.getString(R.string.no_start_area_info_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(call, host.top());

        host.click(call.findViewById(R.id.call_content_navi_btn));
        LocationNaviActivity navi = host.waitFor(LocationNaviActivity.class);
        // The navigation map can still draw the end: own position, a blue line to 37.4980,127.0620
        // and the end marker, 3 items in all.
        host.waitFor(() -> drawn(navi).size() == 3);
        assertEquals(List.of("@" + ME + ":ic_mark_g_me", "line#0000ff:" + ME + ">37.4980,127.0620",
                "대치삼성@37.4980,127.0620:ic_mark_r_to_1"), drawn(navi));
    }

    // ---- the user's way ----

    private MainActivity2 working() throws Exception {
        host = new Host();
        // With this number the start leads to MainActivity2. confirmUntil accepts the start
        // dialogs until that screen is on top.
        host.device("01023456789", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity2.class);
        return (MainActivity2) host.top();
    }

    /**
     * Chooses a map type the way SettingActivity stores it (a row in the "Map" table, which
     * MainActivity2 created) while the app is in the background; MainActivity2 reads it on coming back.
     */
    private void mapType(int type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        // Opens the app database file at version 3 and asserts that the insert returned true, so a
        // missing "Map" table fails here and not later on the map.
        assertTrue(new DatabaseHelper(host.app, "DriverDatabase.db", null, 3).insertRow("Map", cv));
        // Cycles the top activity through pause, stop, start and resume, which is how
        // MainActivity2 is made to reread the map type. Callers therefore have MainActivity2 on
        // top.
        host.stack.get(host.stack.size() - 1).pause().stop().start().resume();
        host.settle();
    }

    private void dispatchedTab(MainActivity2 main) {
        host.click(main.findViewById(R.id.main2_baecha_btn));
        // Later clicks look rows up by call number, so this waits until 20009 is listed.
        host.waitFor(() -> hasRow(main, "20009"));
    }

    private CallContentActivity callScreen(MainActivity2 main, String callNo) {
        dispatchedTab(main);
        host.click(row(main, callNo));
        CallContentActivity call = host.waitFor(CallContentActivity.class);
        // Waits until the number field reads "No." plus the call number, so the screen shows this
        // call and not an earlier one.
        host.waitFor(() -> ("No." + callNo).contentEquals(((android.widget.TextView) call.findViewById(R.id.call_content_no_txt)).getText()));
        return call;
    }

    private static boolean hasRow(MainActivity2 main, String callNo) {
        // A position of -1 from position() means the call is not listed.
        return position(main, callNo) >= 0;
    }

    /** The list row of a call, as the list's adapter makes it for the list. */
    private View row(MainActivity2 main, String callNo) {
        ListView list = main.findViewById(R.id.main2_list_view);
        host.waitFor(() -> hasRow(main, callNo));
        // getView with a null convertView builds a fresh row view on each call. Clicks go to this
        // built view, not to a view found in the list's children.
        return list.getAdapter().getView(position(main, callNo), null, list);
    }

    private static int position(MainActivity2 main, String callNo) {
        android.widget.ListAdapter adapter = ((ListView) main.findViewById(R.id.main2_list_view)).getAdapter();
        // Linear search by call number. Items that are not CallData are skipped, and -1 is
        // returned when no row matches.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof CallData && ((CallData) adapter.getItem(i)).getCallNo().equals(callNo))
                return i;
        return -1;
    }

    private android.content.Intent last() {
        // host.external holds the intents sent outside the app, the newest last. This throws if
        // none was sent.
        return host.external.get(host.external.size() - 1);
    }

    // ---- what the stand-in map was given, sorted: markers "title@lat,lng:icon", lines "line#rgb:lat,lng>lat,lng" ----

    private static List<String> drawn(Activity a) {
        List<String> out = new ArrayList<>();
        // The screen kind is told apart by view id: mapView holding an NMapView means Naver, a
        // map_view container means Daum, and anything else is read as Google.
        View naver = a.findViewById(R.id.mapView);
        View daum = a.findViewById(R.id.map_view);
        if (naver instanceof NMapView) {
            for (NMapOverlay o : ((NMapView) naver).getOverlays()) {
                if (o instanceof NMapPOIdata) {
                    // POI items become markers, with their int markerId printed as the icon.
                    for (Object item : ReflectionHelpers.<List<?>>getField(o, "items"))
                        out.add(marker(ReflectionHelpers.getField(item, "title"), ReflectionHelpers.getField(item, "latitude"),
                                ReflectionHelpers.getField(item, "longitude"), String.valueOf((int) ReflectionHelpers.getField(item, "markerId"))));
                } else {
                    // Any other overlay is read as a two-point line. Each point is stored as
                    // {longitude, latitude}, so index 1 is passed as the latitude.
                    List<double[]> p = ReflectionHelpers.getField(o, "points");
                    Object style = ReflectionHelpers.getField(o, "lineStyle");
                    // An overlay without a lineStyle gets colour 0, which prints as line#000000.
                    out.add(line(style == null ? 0 : ReflectionHelpers.getField(style, "color"),
                            p.get(0)[1], p.get(0)[0], p.get(1)[1], p.get(1)[0]));
                }
            }
        } else if (daum != null) {
            // The Daum MapView is the first child of the map_view container.
            MapView map = (MapView) ((ViewGroup) daum).getChildAt(0);
            for (MapPOIItem item : ReflectionHelpers.<List<MapPOIItem>>getField(map, "items")) {
                Object point = ReflectionHelpers.getField(item, "mapPoint");
                // A customImageResourceId of 0 means no custom icon and prints as "-"; otherwise
                // the drawable's entry name is used.
                int icon = ReflectionHelpers.getField(item, "customImageResourceId");
                out.add(marker(ReflectionHelpers.getField(item, "itemName"), ReflectionHelpers.getField(point, "latitude"),
                        ReflectionHelpers.getField(point, "longitude"), icon == 0 ? "-" : a.getResources().getResourceEntryName(icon)));
            }
            for (MapPolyline line : ReflectionHelpers.<List<MapPolyline>>getField(map, "polylines")) {
                List<Object> p = ReflectionHelpers.getField(line, "points");
                // Only polylines with exactly two points are listed; all others are left out.
                if (p.size() == 2)
                    out.add(line(ReflectionHelpers.getField(line, "lineColor"), ReflectionHelpers.getField(p.get(0), "latitude"),
                            ReflectionHelpers.getField(p.get(0), "longitude"), ReflectionHelpers.getField(p.get(1), "latitude"),
                            ReflectionHelpers.getField(p.get(1), "longitude")));
            }
        } else {
            GoogleMap map = ReflectionHelpers.getField(a, "mGoogleMap");
            // Until the activity holds a GoogleMap the list is empty, so callers that wait on
            // contents or size keep waiting.
            if (map == null)
                return out;
            for (MarkerOptions m : ReflectionHelpers.<List<MarkerOptions>>getField(map, "markers"))
                out.add(marker(m.getTitle(), m.getPosition().latitude, m.getPosition().longitude,
                        m.getIcon() == null ? "-" : a.getResources().getResourceEntryName(m.getIcon().getResourceId())));
            for (PolylineOptions l : ReflectionHelpers.<List<PolylineOptions>>getField(map, "lines")) {
                // Only the first two points of each Google polyline are read.
                LatLng p = l.getPoints().get(0), q = l.getPoints().get(1);
                out.add(line(l.getColor(), p.latitude, p.longitude, q.latitude, q.longitude));
            }
        }
        // Sorting makes every expected list independent of the order in which the screen drew its
        // items.
        Collections.sort(out);
        return out;
    }

    private static String marker(String title, double lat, double lng, String icon) {
        // Locale.ROOT keeps the decimal separator a dot. Four decimals turn 37.49 into 37.4900,
        // and a null title becomes empty, so an untitled marker starts with "@".
        return String.format(Locale.ROOT, "%s@%.4f,%.4f:%s", title == null ? "" : title, lat, lng, icon);
    }

    private static String line(int color, double lat1, double lng1, double lat2, double lng2) {
        // Masking with 0xffffff drops the alpha byte: 0xffff0000 prints as line#ff0000.
        return String.format(Locale.ROOT, "line#%06x:%.4f,%.4f>%.4f,%.4f", color & 0xffffff, lat1, lng1, lat2, lng2);
    }
}
