/*
 * Robolectric tests for the home screen widget, WidgetLotocetrClass, and its configure screen
 * against the stub server. add creates a widget in the shadow host, fills the configure screen
 * with a login and password, and checks that the screen returns RESULT_OK with the widget id.
 * Tests check the values after setup, cancelling without an id, reloading on a tap of imageView6,
 * a failed update, and that a deleted widget forgets its credentials and sends no request.
 */
package kz.lorvotro.clientsapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager acts as the launcher host; getViewFor returns the views the widget pushed
     * last.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void startStub() throws Exception {
        Run.stub();
    }

    private String shown(int widget, int id) {
        return ((TextView) host.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** Adds a widget as a launcher does: creates it, then runs its configure screen. */
    private int add(String login, String password) throws Exception {
        int widget = host.createWidget(WidgetLotocetrClass.class, R.layout.widget_lotocetr_class);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        Activity configure = Robolectric.buildActivity(WidgetLotocetrClassConfigureActivity.class, intent).setup().get();
        ((EditText) configure.findViewById(R.id.widget_login)).setText(login);
        ((EditText) configure.findViewById(R.id.widget_password)).setText(password);
        configure.findViewById(R.id.add_button).performClick();
        // The configure screen must answer RESULT_OK with the same id for the host to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widget, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return widget;
    }

    @Test
    public void setUpFillsTheWidget() throws Exception {
        int widget = add("north", "north77");
        // imageView6 turns visible once an update has finished, which marks the values as ready.
        Run.until(() -> host.getViewFor(widget).findViewById(R.id.imageView6).getVisibility() == View.VISIBLE);
        assertEquals("1000", shown(widget, R.id.widget_balance));
        assertEquals("99000", shown(widget, R.id.widget_in));
        assertEquals("98000", shown(widget, R.id.widget_income));
        assertEquals("Интерфейс - Север", shown(widget, R.id.intname));
        assertEquals(View.GONE, host.getViewFor(widget).findViewById(R.id.viewFlipper).getVisibility());
    }

    @Test
    public void configureClosesWithoutAWidgetId() {
        // With no EXTRA_APPWIDGET_ID, the configure screen finishes at once with RESULT_CANCELED.
        Activity configure = Robolectric.buildActivity(WidgetLotocetrClassConfigureActivity.class).setup().get();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }

    @Test
    public void refreshImageReloadsTheValues() throws Exception {
        int widget = add("demo", "demo123");
        Run.until(() -> "250000".equals(shown(widget, R.id.widget_balance)));
        ((TextView) host.getViewFor(widget).findViewById(R.id.widget_balance)).setText("");
        host.getViewFor(widget).findViewById(R.id.imageView6).performClick();
        Run.until(() -> "250000".equals(shown(widget, R.id.widget_balance)));
        assertEquals("85000", shown(widget, R.id.widget_income));
        // a host that rebuilds the widget (a rotation, a restart) uses the views pushed last
        host.reconstructWidgetViewAsIfPhoneWasRotated(widget);
        // The click listener survives a rebuild, so it is part of the views that were pushed.
        assertTrue(host.getViewFor(widget).findViewById(R.id.imageView6).hasOnClickListeners());
    }

    @Test
    public void failedUpdateLeavesTheRefreshImageToTap() throws Exception {
        Run.noServer();
        int widget = add("demo", "demo123");
        // The listener is present right after add, before the failing update has ended.
        assertTrue(host.getViewFor(widget).findViewById(R.id.imageView6).hasOnClickListeners());
        Run.until(() -> host.getViewFor(widget).findViewById(R.id.imageView6).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.getViewFor(widget).findViewById(R.id.viewFlipper).getVisibility());
        assertTrue(host.getViewFor(widget).findViewById(R.id.imageView6).hasOnClickListeners());
    }

    @Test
    public void removedWidgetForgetsItsCredentialsAndSendsNothing() throws Exception {
        int widget = add("demo", "demo123");
        Run.until(() -> "250000".equals(shown(widget, R.id.widget_balance)));
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, WidgetLotocetrClass.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // Credentials live in preferences named after the widget class, which empty once the
        // delete broadcast is handled.
        Run.until(() -> context.getSharedPreferences("kz.lorvotro.clientsapp.WidgetLotocetrClass", 0).getAll().isEmpty());

        try (ServerSocket server = new ServerSocket(0)) {
            // With a one-second timeout, accept throws SocketTimeoutException when no request
            // arrives; if a request does arrive, the test fails.
            server.setSoTimeout(1000);
            Run.serverAt(server);
            WidgetLotocetrClass.updateAppWidget(context, AppWidgetManager.getInstance(context), widget);
            server.accept();
            fail("a widget without credentials sent a request");
        } catch (SocketTimeoutException expected) {
            // nothing asked
        }
    }
}
