package com.weldelio.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.telrilio.web.R;
import com.weldelio.web.activity.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: the app under Robolectric against the server -Dserver names, for about 75
 * seconds, past the service's first polls. Robolectric runs the application and the activities; this
 * class does what it leaves to the device: it starts and binds the service that the application asks
 * for, and shows what the app posts and starts.
 * <p>
 * mvn test -Dtest=RunApp -Dserver=http://127.0.0.1:8765/
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null) {
            // Saved before the service is created, so the service reads this server when it
            // starts.
            app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit().putString("server", server).commit();
        }
        // Lets the app see external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The application asked for the service at start. Robolectric records that intent but
        // creates nothing.
        Intent start = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + start.getComponent().getClassName());
        // startCommand(0, 1) delivers the start as Android would, with start id 1.
        DHotelService service = Robolectric.buildService(DHotelService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DHotelService.class),
                start.getComponent(), service.onBind(start));

        // Created after the binder is registered, so its bind connects and runs the update check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("page: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Notification> shown = new HashSet<Notification>();
        long end = System.currentTimeMillis() + 75 * 1000;
        while (System.currentTimeMillis() < end) {
            // Runs what other threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + describe(started));
            }
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // getAllNotifications returns every posted notification each time. The set prints
                // each object only once.
                if (shown.add(n)) {
                    System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + (n.getLargeIcon() != null ? " (with picture)" : "")
                            + ", tap: " + describe(shadowOf(n.contentIntent).getSavedIntent()));
                }
            }
            Thread.sleep(100);
        }
    }

    private static String describe(Intent intent) {
        String target = intent.getComponent() != null ? intent.getComponent().getShortClassName()
                : intent.getAction() + " " + intent.getData();
        return target + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }
}
