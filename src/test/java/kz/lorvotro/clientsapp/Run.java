package kz.lorvotro.clientsapp;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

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
            System.setProperty("clientsapp.server", "http://127.0.0.1:" + socket.getLocalPort() + "/app.php");
        }
    }

    /** Runs the main looper until the condition holds, as the app's requests finish. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
