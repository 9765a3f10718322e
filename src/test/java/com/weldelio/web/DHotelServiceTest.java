package com.weldelio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.weldelio.web.activity.AlertActivity;
import com.weldelio.web.activity.CallActivity;
import com.weldelio.web.activity.UpdateActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The service's polls against the backend: the push poll, the message poll and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class DHotelServiceTest extends AppTestSupport {

    @Test
    public void pushTypeTwoStartsAnAlertWithATelLandingPageAndKeepsTheServersDelay() throws Exception {
        // For landPageType 2, landPage's url parameter, trailing slash dropped, is expected as a
        // tel: URI. The numeric adId and materId are expected as strings.
        answer("push", "{\"type\":\"2\",\"title\":\"订房\",\"content\":\"C\",\"logo\":\"L\","
                + "\"landPage\":\"http://ad/land?a=1&url=4008001234/\",\"landPageType\":\"2\","
                + "\"adId\":7,\"materId\":3,\"weight\":1,\"forceClick\":\"1\",\"delay\":600000}");
        // A delay of 1 ms makes the push poll run at once. The answer's delay of 600000 must then
        // replace it.
        DHotelService.KevinMessageAfterTime = 1;
        startService();
        await(20, () -> startedActivity(AlertActivity.class) != null);
        Intent alert = startedActivity(AlertActivity.class);
        assertEquals("订房", alert.getStringExtra("title"));
        assertEquals("L", alert.getStringExtra("logo"));
        assertEquals("tel:4008001234", alert.getStringExtra("landPage"));
        assertEquals(1, alert.getIntExtra("type", 0));
        assertEquals(1, alert.getIntExtra("action_type", 0));
        assertEquals("7", alert.getStringExtra("adId"));
        assertEquals("3", alert.getStringExtra("materId"));
        assertEquals(600000, DHotelService.KevinMessageAfterTime);
        // The server records the push request with empty parameters.
        assertTrue(server.received.contains("push {}"));
    }

    @Test
    public void pushTypeOnePostsAPictureNotificationThatOpensCallActivityAndVibrates() throws Exception {
        servePicture("logo.png");
        // Type 1 becomes a notification rather than an activity, with its picture fetched from
        // this server.
        answer("push", "{\"type\":\"1\",\"title\":\"热线\",\"content\":\"C\",\"imgUrl\":\"" + base + "logo.png\","
                + "\"landPage\":\"http://ad/land?a=1&url=4008001234/\",\"landPageType\":\"2\",\"adId\":7,\"materId\":3,\"weight\":2,\"delay\":600000}");
        DHotelService.KevinMessageAfterTime = 1;
        startService();
        await(20, () -> notificationTitled("热线") != null);
        Notification notification = notificationTitled("热线");
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CallActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("tel:4008001234", tap.getStringExtra("landPage"));
        assertEquals("7", tap.getStringExtra("adId"));
        assertEquals("2", tap.getStringExtra("weight"));
        // With shockState never set, posting vibrates once for 100 ms.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pushWithoutPictureAndVibrationOffPostsTheNotificationSilently() throws Exception {
        // Written before the service starts, so the service reads it as off.
        app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit().putBoolean("shockState", false).commit();
        answer("push", "{\"type\":\"1\",\"title\":\"安静\",\"landPage\":\"http://ad/page\",\"forceClick\":\"1\",\"delay\":600000}");
        DHotelService.KevinMessageAfterTime = 1;
        startService();
        await(20, () -> notificationTitled("安静") != null);
        Notification notification = notificationTitled("安静");
        assertNull(notification.getLargeIcon());
        // forceClick "1" makes the notification ongoing.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("http://ad/page", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("landPage"));
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aFailedPushPollWaitsFourHours() {
        // With the server down the poll fails, and the next one is set four hours (14400000 ms)
        // ahead.
        server.stop();
        DHotelService.KevinMessageAfterTime = 1;
        startService();
        // Longer than other waits: the first poll may need a retry before it fails.
        await(30, () -> DHotelService.KevinMessageAfterTime == 4 * 60 * 60 * 1000);
    }

    @Test
    public void messagePollPostsNotificationsAndAlertsAndKeepsTheRequestTime() throws Exception {
        servePicture("logo.png");
        // showlocation 1 items become notifications and showlocation 2 an activity. requesttime is
        // saved as msgrequesttime, and each poll sends a requesttime parameter.
        answer("getAndroidSendInfo", "{\"requesttime\":\"1765530000\",\"androidSendInfo\":["
                + "{\"showlocation\":1,\"msgtype\":5,\"title\":\"特惠\",\"content\":\"八折\",\"imgUrl\":\"" + base + "logo.png\"},"
                + "{\"showlocation\":1,\"msgtype\":5,\"title\":\"通知\",\"content\":\"早餐\",\"landPage\":\"http://p\"},"
                + "{\"showlocation\":2,\"msgtype\":3,\"title\":\"欢迎\",\"content\":\"入住\",\"forceClick\":\"1\"}]}");
        startService();
        // the first poll runs one minute after the service starts
        await(90, () -> notificationTitled("特惠") != null && notificationTitled("通知") != null
                && startedActivity(AlertActivity.class) != null);
        // An item with imgUrl gets a large icon. One with landPage passes it on the tap.
        assertNotNull(notificationTitled("特惠").getLargeIcon());
        Intent tap = shadowOf(notificationTitled("通知").contentIntent).getSavedIntent();
        assertEquals(AlertActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(5, tap.getIntExtra("type", 0));
        assertEquals("http://p", tap.getStringExtra("landPage"));
        Intent alert = startedActivity(AlertActivity.class);
        assertEquals("欢迎", alert.getStringExtra("title"));
        assertEquals(3, alert.getIntExtra("type", 0));
        assertEquals(1, alert.getIntExtra("action_type", 0));
        assertEquals("1765530000",
                app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).getString("msgrequesttime", ""));
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("getAndroidSendInfo {requesttime=")));
    }

    @Test
    public void updateCheckWithNotificationPostsOneThatOpensUpdateActivity() throws Exception {
        answer("updateversion", "{\"updateversion\":{\"title\":\"1.1\",\"memo\":\"新\",\"updateurl\":\"" + base
                + "u.apk\",\"updateflag\":true}}");
        // True posts a notification instead of starting UpdateActivity.
        startService().AppUpdate(true);
        await(20, () -> notificationTitled("1.1") != null);
        Intent tap = shadowOf(notificationTitled("1.1").contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(base + "u.apk", tap.getStringExtra("apkurl"));
        assertEquals("新", tap.getStringExtra("content"));
        assertEquals(app.getPackageName(), tap.getStringExtra("packagename"));
    }

    @Test
    public void anAnswerWithoutUpdateflagOpensAndPostsNothing() throws Exception {
        // Without updateflag, neither form of the check posts or starts anything.
        answer("updateversion", "{\"updateversion\":{\"title\":\"1.1\",\"updateurl\":\"" + base + "u.apk\"}}");
        DHotelService service = startService();
        service.AppUpdate(true);
        service.AppUpdate(false);
        // both answers handled: each is logged first
        await(20, () -> ShadowLog.getLogsForTag("DHotelService").stream()
                .filter(log -> log.msg.startsWith("{\"updateversion\"")).count() == 2);
        // Checked only after both answers are logged, so a late notification or activity would
        // already show.
        assertNull(notificationTitled("1.1"));
        assertNull(startedActivity(UpdateActivity.class));
    }
}
