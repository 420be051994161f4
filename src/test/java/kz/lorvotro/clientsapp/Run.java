package kz.lorvotro.clientsapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.AppStub;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app pointed at the stub server, and waiting for the app's requests. */
final class Run {
    private static HttpServer server;

    private Run() {
    }

    /** Points the app at a fresh stub server with the data of stubs/app-data.txt. */
    static void stub() throws IOException {
        if (server != null) server.stop(0);
        server = AppStub.start(0);
        System.setProperty("clientsapp.server", AppStub.url(server));
    }

    /** Points the app at a loopback port where nothing listens. */
    static void noServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            serverAt(socket);
        }
    }

    /** Points the app at a loopback socket that the test itself holds. */
    static void serverAt(ServerSocket socket) {
        System.setProperty("clientsapp.server", "http://127.0.0.1:" + socket.getLocalPort() + "/app.php");
    }

    /** Runs the main looper until the condition holds, as the app's requests finish. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Signs in on the launcher screen as a user would and opens the main screen it starts. */
    static mainform signIn(String login, String password) throws Exception {
        loginform form = Robolectric.setupActivity(loginform.class);
        ((EditText) form.findViewById(R.id.login)).setText(login);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.login_button).performClick();
        mainform main = Robolectric.buildActivity(mainform.class, shadowOf(form).getNextStartedActivity()).setup().get();
        loaded(main, 0);
        return main;
    }

    /** Opens the drawer, picks a section and waits until the drawer has closed and the section loaded. */
    static mainform.PlaceholderFragment pick(mainform main, int section) throws Exception {
        choose(main, section);
        return loaded(main, section);
    }

    /** Opens the drawer, picks a section and waits until the drawer has closed. */
    static void choose(mainform main, int section) throws Exception {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, section, section);
        // Robolectric draws no frames: run the drawer's closing slide as drawing would
        until(() -> {
            layout.computeScroll();
            return !layout.isDrawerVisible(GravityCompat.START);
        });
    }

    /** Waits until the section's fragment stands in the container with its load screen hidden. */
    static mainform.PlaceholderFragment loaded(mainform main, int section) throws Exception {
        until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(section));
            return f != null && f.getView() != null
                    && f.getView().findViewById(R.id.load_screen).getVisibility() == View.GONE;
        });
        return (mainform.PlaceholderFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(section));
    }

    /** Pulls the section to refresh, as the gesture does, and waits until its list is filled again. */
    static void refresh(mainform.PlaceholderFragment section, ListView list) throws Exception {
        ListAdapter before = list.getAdapter();
        section.swipe.onRefresh();
        until(() -> list.getAdapter() != before);
    }

    /** Taps a date field and chooses the day in the date picker that opens (month from 1). */
    static void pickDate(mainform main, int field, int year, int month, int day) throws Exception {
        main.findViewById(field).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.dismiss();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
    }

    /** The text that row i of a list shows in the view with that id. */
    static String text(ListView list, int i, int id) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
