/*
 * Drives the app through a Host from launch to the main screen, opens the settings screen from the
 * more menu, checks the defaults and then changes every control. It saves with the back button and
 * checks what the main screen reads back. It then checks how the order list draws an order under
 * those settings, and that reopening the screen shows the stored values and saves again. Last, it
 * makes one table write fail and checks that the screen stays open. The Host is built inside the
 * test and is closed after every run by tearDown.
 */
package am2.driverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import am2.driverapp.Host;
import am2.driverapp.R;

import com.midadex.database.DatabaseHelper;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Settings saved to the SQLite tables MainActivity2 creates and to the preferences, read back by MainActivity2. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Works for radio buttons and the switch alike, since both are CompoundButtons; an id that is
     * not a compound button throws ClassCastException.
     */
    private boolean checked(SettingActivity s, int id) {
        return ((CompoundButton) s.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreSavedAndReadBackByTheMainScreen() throws Exception {
        host = new Host();
        host.device("01023456789", 37.4979, 127.0276);
        host.start();
        host.confirmUntil(MainActivity2.class);
        MainActivity2 main = (MainActivity2) host.top();
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_setting_btn));
        SettingActivity s = host.waitFor(SettingActivity.class);

        // Nothing stored yet: the defaults.
        assertEquals(0, ((SeekBar) s.findViewById(R.id.setting_fontsize_seekbar)).getProgress());
        assertEquals(4, ((SeekBar) s.findViewById(R.id.call_setting_seekbar)).getProgress());
        assertTrue(checked(s, R.id.setting_call_sound_type_0) && checked(s, R.id.setting_address_name) && checked(s, R.id.setting_detail_off));
        // The dongle spinner starts on position 1, not 0, when nothing is stored.
        assertEquals(1, ((Spinner) s.findViewById(R.id.setting_dongle_choice)).getSelectedItemPosition());

        ((SeekBar) s.findViewById(R.id.setting_fontsize_seekbar)).setProgress(6);
        host.click(s.findViewById(R.id.setting_color_blue2));
        ((SeekBar) s.findViewById(R.id.call_setting_seekbar)).setProgress(9);
        ((Spinner) s.findViewById(R.id.setting_map_choice)).setSelection(1);
        host.click(s.findViewById(R.id.setting_call_sound_type_1));
        host.click(s.findViewById(R.id.switch1));
        host.click(s.findViewById(R.id.setting_address_road));
        host.click(s.findViewById(R.id.setting_detail_on));
        ((Spinner) s.findViewById(R.id.setting_dongle_choice)).setSelection(3);
        // setProgress and setSelection are not clicks, so the test waits for their effects to
        // reach the activity before it reads the preview colour.
        host.settle();
        // The preview text takes the colour of the setting_color_blue2 button clicked above.
        assertEquals(Color.parseColor("#494f93"), ((TextView) s.findViewById(R.id.setting_font_result_txt)).getCurrentTextColor());
        host.snap("settings");

        host.click(s.findViewById(R.id.btn_back));
        // Leaving through btn_back both saves and shows setting_ok_msg, so the toast is the sign
        // that the save went through.
        assertEquals(s.getString(R.string.setting_ok_msg), ShadowToast.getTextOfLatestToast());
        host.waitFor(MainActivity2.class);
        // The main screen reports 11 and 5 for the chosen sound and dongle, not the raw positions
        // 1 and 3, so these checks cover its mapping as well as the storage.
        assertEquals(1, (int) main.getMapType());
        assertEquals(11, (int) main.getSoundType());
        assertEquals(5, main.getDongleType());

        // The order list draws the road address, in the chosen colour, two sizes under 25 for details.
        host.click(main.findViewById(R.id.main2_order_btn));
        ListView list = main.findViewById(R.id.main2_list_view);
        host.waitFor(() -> list.getChildCount() > 0);
        TextView end = list.getChildAt(0).findViewById(R.id.call_list_item_end_addr_txt);
        // The road-style address appears because setting_address_road was chosen over the default
        // setting_address_name.
        assertEquals("서울 강남구 논현로 508", end.getText().toString());
        assertEquals(Color.parseColor("#494f93"), end.getCurrentTextColor());
        // getTextSize is in pixels, so the expected 23 sp is scaled by scaledDensity; the 0.01
        // tolerance absorbs float rounding.
        assertEquals(23 * main.getResources().getDisplayMetrics().scaledDensity, end.getTextSize(), 0.01);
        host.snap("orders-after-settings");

        // Opened again, the screen shows what was stored, and saving again updates the rows.
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_setting_btn));
        SettingActivity again = host.waitFor(SettingActivity.class);
        // The reopened activity loads its stored values before they are read back.
        host.settle();
        assertEquals(6, ((SeekBar) again.findViewById(R.id.setting_fontsize_seekbar)).getProgress());
        assertEquals(9, ((SeekBar) again.findViewById(R.id.call_setting_seekbar)).getProgress());
        assertEquals(1, ((Spinner) again.findViewById(R.id.setting_map_choice)).getSelectedItemPosition());
        assertTrue(checked(again, R.id.setting_call_sound_type_1) && checked(again, R.id.switch1));
        assertTrue(checked(again, R.id.setting_address_road) && checked(again, R.id.setting_detail_on));
        // Checking that detail_off is cleared shows the restored radio group holds a single
        // choice.
        assertFalse(checked(again, R.id.setting_detail_off));
        assertEquals(3, ((Spinner) again.findViewById(R.id.setting_dongle_choice)).getSelectedItemPosition());
        host.click(again.findViewById(R.id.btn_back));
        assertEquals(s.getString(R.string.setting_ok_msg), ShadowToast.getTextOfLatestToast());
        host.waitFor(MainActivity2.class);

        // A write that fails keeps the screen open and names the write, on every try.
        host.click(main.findViewById(R.id.main2_more_btn));
        host.click(main.findViewById(R.drawable.more_setting_btn));
        SettingActivity failing = host.waitFor(SettingActivity.class);
        ((DatabaseHelper) ReflectionHelpers.getField(failing, "helper_db")).deleteRow("Map", null, null);
        // Two tries show that the failure is repeatable: each click shows the failure toast with
        // "42" filled in, and the activity never starts finishing.
        for (int i = 0; i < 2; i++) {
            host.click(failing.findViewById(R.id.btn_back));
            assertEquals(String.format(s.getString(R.string.setting_fail_msg), "42"), ShadowToast.getTextOfLatestToast());
            assertFalse(failing.isFinishing());
        }
    }
}
