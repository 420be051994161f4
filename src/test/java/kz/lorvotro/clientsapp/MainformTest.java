/*
 * Robolectric tests for mainform, the main screen, whose drawer switches between five sections.
 * Section 0 shows news and section 1 the terminal monitor; sections 2, 3 and 4 show report_list,
 * incs_list and full_sms_list. Each test starts the stub server, usually signs in through
 * Run.signIn, picks a section and compares what the lists and totals show with the stub's data.
 * press sets the two dates and runs a section's report button, then waits for its load screen to
 * hide. Other tests cover the SMS paid confirmation, leaving a section while requests wait, and
 * the contacts dialog's intents.
 */
package kz.lorvotro.clientsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainformTest {
    private mainform main;

    @Before
    public void startStub() throws Exception {
        Run.stub();
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Months count from 1, because Run.pickDate subtracts 1 for the picker. The wait ends when
     * load_screen is GONE, which happens after the request.
     */
    private void press(int year, int month, int day, int year2, int month2, int day2) throws Exception {
        Run.pickDate(main, R.id.date1, year, month, day);
        Run.pickDate(main, R.id.date2, year2, month2, day2);
        main.findViewById(R.id.report_button).performClick();
        Run.until(() -> main.findViewById(R.id.load_screen).getVisibility() == View.GONE);
    }

    @Test
    public void opensWithTheDrawerAndClosesWithoutServer() throws Exception {
        // Set before the activity is built, so the first news request finds no server.
        Run.noServer();
        Intent intent = new Intent().putExtra("login", "demo").putExtra("password", "demo123");
        // Built directly with the same extras that loginform puts, skipping the sign-in screen.
        main = Robolectric.buildActivity(mainform.class, intent).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The drawer lists all five menu_items even though loading fails.
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Монитор", drawer.getAdapter().getItem(1));
        Run.until(() -> main.isFinishing());
        // The title already shows section 0 while the activity is finishing because of the failed
        // load.
        assertEquals("Новости", main.getSupportActionBar().getTitle());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signsInAndShowsTheNewsAndRefreshes() throws Exception {
        main = Run.signIn("demo", "demo123");
        ListView news = (ListView) main.findViewById(R.id.news_list);
        assertEquals(2, news.getAdapter().getCount());
        assertEquals("Обновление терминалов", Run.text(news, 0, R.id.news_topic));
        assertEquals("31 декабря офис работает до 15:00.", Run.text(news, 1, R.id.news_body));
        assertEquals("10.12.2026", Run.text(news, 1, R.id.news_date));

        // Section fragments are tagged with their index, so "0" is the news section.
        Run.refresh((mainform.PlaceholderFragment) main.getSupportFragmentManager().findFragmentByTag("0"), news);
        assertEquals(2, news.getAdapter().getCount());
    }

    @Test
    public void drawerReplacesTheSectionAndTitle() throws Exception {
        main = Run.signIn("demo", "demo123");
        String[] titles = main.getResources().getStringArray(R.array.menu_items);
        // Counting down from 4 makes each pick a change, since sign-in leaves section 0 showing.
        for (int section = 4; section >= 0; section--) {
            Run.pick(main, section);
            assertEquals(titles[section], main.getSupportActionBar().getTitle());
            assertEquals(String.valueOf(section), main.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
        }
    }

    @Test
    public void monitorShowsTerminalsAndSummary() throws Exception {
        main = Run.signIn("demo", "demo123");
        mainform.PlaceholderFragment monitor = Run.pick(main, 1);
        ListView list = (ListView) main.findViewById(R.id.monitor_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("ул. Абая, 10", Run.text(list, 0, R.id.hasp_address));
        assertEquals("153000", Run.text(list, 0, R.id.hasp_in));
        assertEquals("95000", Run.text(list, 0, R.id.hasp_out));
        assertEquals("58000", Run.text(list, 0, R.id.hasp_income));
        assertEquals("Заполните адрес!", Run.text(list, 2, R.id.hasp_address));
        // getView with no convertView builds a fresh row, from which the text color and icon can
        // be read.
        View row = list.getAdapter().getView(1, null, list);
        TextView date = (TextView) row.findViewById(R.id.hasp_date);
        assertEquals("16.12.2026 08:00", date.getText().toString().trim());
        // Row 1's time is shown in #ffbb33 with the wait icon.
        assertEquals(Color.parseColor("#ffbb33"), date.getCurrentTextColor());
        ImageView status = (ImageView) row.findViewById(R.id.hasp_status);
        assertEquals(R.drawable.ico_status_wait, shadowOf(status.getDrawable()).getCreatedFromResId());
        // The summary sums all terminals: 206000 in minus 121000 out gives 85000, just as row 0
        // gives 153000 - 95000 = 58000.
        assertEquals(View.VISIBLE, main.findViewById(R.id.topsummary).getVisibility());
        assertEquals("250000", shown(R.id.client_balance));
        assertEquals("206000", shown(R.id.client_in));
        assertEquals("121000", shown(R.id.client_out));
        assertEquals("85000", shown(R.id.client_income));

        Run.refresh(monitor, list);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void reportSumsThePeriodReplacesItsFooterAndShowsAnEmptyOne() throws Exception {
        main = Run.signIn("demo", "demo123");
        Run.pick(main, 2);
        press(2026, 12, 1, 2026, 12, 10);
        assertEquals("01.12.2026", shown(R.id.date1));
        assertEquals("10.12.2026", shown(R.id.date2));
        ListView list = (ListView) main.findViewById(R.id.report_list);
        // Three terminal rows plus one footer, which the adapter counts; the totals are 198000 -
        // 112000 = 86000.
        assertEquals(3 + 1, list.getAdapter().getCount());
        assertEquals("74001", Run.text(list, 1, R.id.hasp_report_id));
        assertEquals("10000", Run.text(list, 1, R.id.hasp_report_summa));
        assertEquals("198000", shown(R.id.report_billin));
        assertEquals("112000", shown(R.id.report_billout));
        assertEquals("86000", shown(R.id.report_summa));

        press(2026, 12, 2, 2026, 12, 2);
        // A second report replaces the footer instead of adding one: the footer count stays 1,
        // with 2 rows plus the footer.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(2 + 1, list.getAdapter().getCount());
        assertEquals("57000", shown(R.id.report_billin));

        // A period with no data leaves only the footer, with totals of 0.
        press(2020, 1, 1, 2020, 1, 31);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0", shown(R.id.report_summa));
    }

    @Test
    public void collectionsShowFreshMoney() throws Exception {
        main = Run.signIn("demo", "demo123");
        Run.pick(main, 3);
        press(2026, 12, 1, 2026, 12, 31);
        ListView list = (ListView) main.findViewById(R.id.incs_list);
        // Three collections plus the footer; fresh money totals 140000 of the 210000 sum.
        assertEquals(3 + 1, list.getAdapter().getCount());
        assertEquals("1000x40", Run.text(list, 0, R.id.incs_count500_rep));
        assertEquals("80000", Run.text(list, 0, R.id.incs_fresh_rep));
        assertEquals("40000", Run.text(list, 2, R.id.incs_fresh_rep));
        assertEquals("210000", shown(R.id.incs_summa_itogo));
        assertEquals("140000", shown(R.id.incs_fresh_itogo));
    }

    /**
     * Types a search filter, runs it over the month, expects one match plus the footer with a
     * total of 1500.5, and returns the paid box of the row tagged "1".
     */
    private CheckBox searchSms(String text) throws Exception {
        ((TextView) main.findViewById(R.id.findeditText)).setText(text);
        press(2026, 12, 1, 2026, 12, 31);
        ListView list = (ListView) main.findViewById(R.id.full_sms_list);
        assertEquals(1 + 1, list.getAdapter().getCount());
        assertEquals("1500.5", shown(R.id.sms_itogo));
        return (CheckBox) list.findViewWithTag("1").findViewById(R.id.sms_viplata);
    }

    /**
     * Waits for the confirm dialog, checks its question, presses the button and waits until the
     * dialog has gone.
     */
    private void answer(int button) throws Exception {
        Run.until(() -> main.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirm");
        AlertDialog dialog = (AlertDialog) confirm.getDialog();
        assertEquals("Вы уверены?", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        Run.until(() -> main.getSupportFragmentManager().findFragmentByTag("confirm") == null);
    }

    @Test
    public void smsPaidBoxSendsThePaymentOnYes() throws Exception {
        main = Run.signIn("demo", "demo123");
        Run.pick(main, 4);
        CheckBox paid = searchSms("+7705123");
        assertFalse(paid.isChecked());
        paid.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(paid.isChecked());
        assertFalse(paid.isEnabled());
        // Yes leaves the box checked and disabled, and the app later toasts "Done" for the
        // payment.
        Run.until(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh search still shows the SMS as paid, so the payment reached the server.
        paid = searchSms("+7705123");
        assertTrue(paid.isChecked());
        assertFalse(paid.isEnabled());
    }

    @Test
    public void smsPaidBoxStaysUnpaidOnNoAlsoWhenItsRowIsReused() throws Exception {
        main = Run.signIn("demo", "demo123");
        Run.pick(main, 4);
        ((TextView) main.findViewById(R.id.findeditText)).setText("+7705");
        press(2026, 12, 1, 2026, 12, 31);
        ListView list = (ListView) main.findViewById(R.id.full_sms_list);
        CheckBox paid = (CheckBox) list.findViewWithTag("1").findViewById(R.id.sms_viplata);
        paid.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No reverts the box to unchecked and enabled.
        assertFalse(paid.isChecked());
        assertTrue(paid.isEnabled());

        // on a short list, scrolling by a row puts the first row's views on the third one, a paid SMS
        int second = list.getChildAt(1).getTop();
        // The list is cut to a little over one row, so scrolling by one row and a pixel pushes row
        // 0 out and its views are reused.
        list.getLayoutParams().height = second + 2;
        list.requestLayout();
        Run.until(() -> list.getHeight() == second + 2);
        list.scrollListBy(second + 1);
        // The reused box now shows the paid row's state, not the unpaid one left by No.
        assertTrue(paid.isChecked());

        paid = searchSms("+7705123");
        // A fresh search shows the SMS still unpaid, so No sent nothing.
        assertFalse(paid.isChecked());
    }

    @Test
    public void leavingASectionWhileItsRequestsWaitNeitherCrashesNorCloses() throws Exception {
        main = Run.signIn("demo", "demo123");
        Run.pick(main, 2);
        List<Throwable> crashes = new ArrayList<>();
        // Catches exceptions from any thread, such as a request that ends after its section is
        // gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String stub = System.getProperty("clientsapp.server");
        // This socket accepts connections but never answers, so the report request hangs.
        try (ServerSocket slow = new ServerSocket(0)) {
            Run.serverAt(slow);
            main.findViewById(R.id.report_button).performClick();
            // accept returns once the app's request has connected, so the request is known to be
            // waiting.
            Socket waiting = slow.accept();
            main.findViewById(R.id.report_button).performClick();
            // Leaves to section 0 while the requests wait, then restores the stub and closes both
            // sockets, so the waiting requests fail after their section has left.
            Run.choose(main, 0);
            System.setProperty("clientsapp.server", stub);
            slow.close();
            waiting.close();
            Run.loaded(main, 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // The screen must stay open and no thread may have thrown.
        assertFalse(main.isFinishing());
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void contactsCallMailAndOpenTheSite() throws Exception {
        main = Run.signIn("demo", "demo123");
        shadowOf(main).clickMenuItem(R.id.action_example);
        Run.until(() -> main.getSupportFragmentManager().findFragmentByTag("contacts") != null);
        // getRootView from a known child reaches the dialog's whole content view.
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("contacts")).getDialog()
                .findViewById(R.id.contact2).getRootView();
        dialog.findViewById(R.id.contact2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // contact2 dials this number directly with ACTION_CALL.
        assertEquals("tel:+77000000002", call.getDataString());
        dialog.findViewById(R.id.send_mail).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail Intent comes wrapped in a chooser, which is read back out through EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        dialog.findViewById(R.id.open_site).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
