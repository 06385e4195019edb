package com.dalvarix.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

// A server on this machine for the tests: the host setting points at it. It answers the
// registration POST with `settings`, any GET with a small page, and keeps each request.
class TestHost {
    static String settings = "{}";
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    static String start(String answer) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                byte[] page = (exchange.getRequestMethod().equals("POST") ? settings
                        : "<p>Page " + exchange.getRequestURI().getPath() + " <a href=\"https://example.com/more\">more</a></p>").getBytes(UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            server.start();
            System.setProperty("host", "http://127.0.0.1:" + server.getAddress().getPort());
            // As on a device, so that Retrofit answers on the main looper
            System.setProperty("java.vm.name", "Dalvik");
        }
        settings = answer;
        requests.clear();
        return System.getProperty("host");
    }

    // Starts MainActivity from the launcher intent and runs the main looper until the server has answered.
    static ActivityController<MainActivity> launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dalvarix.android");
        launcher.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).getComponentInfo().getComponentName());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity app = controller.get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before || app.findViewById(R.id.Navi) != null
                || app.findViewById(R.id.Loading).getVisibility() == View.GONE);
        return controller;
    }

    // Runs the main looper until done, for at most five seconds.
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
