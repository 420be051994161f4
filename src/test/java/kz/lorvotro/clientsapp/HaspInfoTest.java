/*
 * Robolectric tests for the terminal details screen, hasp_info, against the stub server. Before
 * each test, the user signs in, picks the monitor (section 1) and keeps its terminal list. Helpers
 * tap a row and build hasp_info from the Intent that mainform started. Tests check the tab icons,
 * the three lists and the settings fields, which settings are editable, saving through the menu
 * and on back, and the toast shown when the server fails or is absent.
 */
package kz.lorvotro.clientsapp;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HaspInfoTest {
    private mainform main;
    private mainform.PlaceholderFragment monitor;
    private ListView terminals;

    @Before
    public void openMonitor() throws Exception {
        // Run.stub stops any server left by an earlier test and points clientsapp.server at a new
        // one.
        Run.stub();
        main = Run.signIn("demo", "demo123");
        monitor = Run.pick(main, 1);
        terminals = (ListView) main.findViewById(R.id.monitor_list);
    }

    /** Taps the monitor's row and opens the details screen that it starts. */
    private hasp_info open(int row) {
        // The view is null and the row serves as both position and id; getNextStartedActivity pops
        // the Intent, so each open consumes one.
        terminals.performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs the activity up to resumed, but its data arrives later from the server.
        return Robolectric.buildActivity(hasp_info.class, intent).setup().get();
    }

    private hasp_info loaded(int row) throws Exception {
        hasp_info info = open(row);
        ListView daily = (ListView) info.findViewById(R.id.dohod_list);
        // The daily list gets an adapter only once the request has finished, so its presence marks
        // the screen as loaded.
        Run.until(() -> daily.getAdapter() != null);
        return info;
    }

    private static String shown(hasp_info info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTerminalsDetails() throws Exception {
        hasp_info info = loaded(0);
        TabHost tabs = (TabHost) info.findViewById(R.id.tabHost);
        int[] icons = {R.drawable.ico_hasp_dohod, R.drawable.ico_hasp_incs, R.drawable.ico_hasp_sms, R.drawable.ico_hasp_settings};
        for (int tab = 0; tab < icons.length; tab++) {
            // Tabs are tagged "tag1" to "tag4" in the same order as the icons array.
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tag" + (tab + 1));
            ImageView icon = (ImageView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_img);
            assertEquals(icons[tab], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        ListView daily = (ListView) info.findViewById(R.id.dohod_list);
        assertEquals(3, daily.getAdapter().getCount());
        assertEquals("02.12.2026", Run.text(daily, 1, R.id.row_date));
        assertEquals("-3000", Run.text(daily, 1, R.id.row_income));
        ListView incs = (ListView) info.findViewById(R.id.incs_list);
        assertEquals("Купюр 1000x", shown(info, R.id.nominal_label));
        assertEquals("05.12.2026\n12:00", Run.text(incs, 0, R.id.row_date));
        assertEquals("80000", Run.text(incs, 0, R.id.row_income));
        ListView sms = (ListView) info.findViewById(R.id.sms_list);
        assertEquals(2, sms.getAdapter().getCount());
        assertEquals("+77051112233", Run.text(sms, 1, R.id.row_phone_sms));

        assertEquals("75010", shown(info, R.id.hasp_id));
        assertEquals("v2.4", shown(info, R.id.hasp_verison));
        assertEquals("/dev/ttyUSB1", shown(info, R.id.hasp_billac_port));
        assertEquals("+77010000010", shown(info, R.id.hasp_phone_edit));
        assertEquals("50000", shown(info, R.id.hasp_maxwin_edit));
        Spinner math = (Spinner) info.findViewById(R.id.hasp_math_spinner);
        // For row 0 (terminal 75010), the math spinner is at position 1 and enabled; the next test
        // contrasts this with row 1.
        assertEquals(1, math.getSelectedItemPosition());
        assertTrue(math.isEnabled());
        assertEquals(1, ((Spinner) info.findViewById(R.id.hasp_nominal_spinner)).getSelectedItemPosition());
    }

    @Test
    public void settingsStayReadOnlyBelow75000() throws Exception {
        hasp_info info = loaded(1);
        // Ports the terminal lacks show these placeholder texts.
        assertEquals("Не найден", shown(info, R.id.hasp_disp_port));
        assertEquals("Неизвестен", shown(info, R.id.hasp_billac_port));
        assertFalse(info.findViewById(R.id.hasp_math_spinner).isEnabled());
        assertFalse(info.findViewById(R.id.hasp_nominal_spinner).isEnabled());
        assertFalse(info.findViewById(R.id.hasp_maxwin_edit).isEnabled());
        assertTrue(info.findViewById(R.id.hasp_address_edit).isEnabled());
    }

    /** Refreshes the monitor, as a pull does, and opens the row's details again. */
    private hasp_info reopen(int row) throws Exception {
        // The refresh swaps the monitor's adapter, so a saved address shows in the list before the
        // details are opened again.
        Run.refresh(monitor, terminals);
        return open(row);
    }

    @Test
    public void savesTheSettingsFromTheMenuAndOnBack() throws Exception {
        hasp_info info = loaded(0);
        ((EditText) info.findViewById(R.id.hasp_address_edit)).setText("ул. Новая, 1");
        ((Spinner) info.findViewById(R.id.hasp_nominal_spinner)).setSelection(2);
        // The test waits for the screen to finish, which follows the save from the menu.
        shadowOf(info).clickMenuItem(R.id.save_btn);
        Run.until(info::isFinishing);

        // Reopening loads the values from the server again, so they prove the save rather than the
        // screen's own state.
        info = reopen(0);
        assertEquals("ул. Новая, 1", Run.text(terminals, 0, R.id.hasp_address));
        assertEquals("ул. Новая, 1", shown(info, R.id.hasp_address_edit));
        // Nominal spinner position 2 turns the label to 2000x, where position 1 showed 1000x.
        assertEquals("Купюр 2000x", shown(info, R.id.nominal_label));

        ((EditText) info.findViewById(R.id.hasp_phone_edit)).setText("+77019999999");
        // Back saves as well: the phone change is read back after reopening.
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertEquals("+77019999999", shown(reopen(0), R.id.hasp_phone_edit));
    }

    @Test
    public void saveThatTheServerFailsIsNotShownAsDone() throws Exception {
        hasp_info info = loaded(0);
        // Port 0 takes any free port; the handler answers 500 with no body (-1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The switch happens after loading, so only the save hits the failing server.
        System.setProperty("clientsapp.server", AppStub.url(failing));
        shadowOf(info).clickMenuItem(R.id.save_btn);
        Run.until(info::isFinishing);
        failing.stop(0);
        // The screen still finishes, but shows the connection toast instead of "Done".
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesWithoutServer() throws Exception {
        // Nothing listens there, so the details request fails and the screen closes itself.
        Run.noServer();
        hasp_info info = open(0);
        Run.until(info::isFinishing);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
