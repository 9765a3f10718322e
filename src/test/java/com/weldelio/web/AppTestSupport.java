package com.weldelio.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.weldelio.web.net.DHotelRestClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.BackendServer;

/** A backend stand-in on loopback for each test, and waiting on work of other threads. */
public abstract class AppTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected BackendServer server;
    protected String base;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> started = new ArrayList<Intent>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port. The server serves files from this test's
        // temporary folder.
        server = new BackendServer(0, folder.getRoot());
        // BASE_URL is static, so each test points it at its own server again.
        base = "http://127.0.0.1:" + server.port() + "/";
        DHotelRestClient.BASE_URL = base;
        // no push poll unless a test asks for one
        DHotelService.KevinMessageAfterTime = 24 * 60 * 60 * 1000;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Creates the service, as Android would, and hands its binder to bindService. */
    protected DHotelService startService() {
        DHotelService service = Robolectric.buildService(DHotelService.class).create().get();
        Intent intent = new Intent(app, DHotelService.class);
        // Robolectric creates no service for bindService. This hands it the binder, so
        // MainActivity's bind connects and calls onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DHotelService.class), service.onBind(intent));
        return service;
    }

    /** The first activity intent the app started that matches, or null. */
    protected Intent started(Predicate<Intent> match) {
        // getNextStartedActivity removes each intent it returns, so every intent is kept in
        // started for later calls.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        for (Intent intent : started) {
            if (match.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    protected Intent startedActivity(Class<?> activity) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    protected Notification notificationTitled(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /** Serves the sample's 32x32 orange picture as name. */
    protected void servePicture(String name) throws IOException {
        // Copied into the folder the server serves. Copying a name that is already there throws.
        Files.copy(Paths.get("stubs/server/sample/logo.png"), new File(folder.getRoot(), name).toPath());
    }

    /** Makes the server answer a POST to /name with json. */
    protected void answer(String name, String json) throws IOException {
        // The file is name.json. Calling again with the same name replaces the answer.
        Files.write(new File(folder.getRoot(), name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until condition holds, failing after seconds. */
    protected static void await(int seconds, BooleanSupplier condition) {
        // Work from other threads is posted to the main looper, which Robolectric runs only when
        // told. Each round idles it, then sleeps 20 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
