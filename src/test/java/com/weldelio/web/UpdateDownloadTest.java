package com.weldelio.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telrilio.web.R;
import com.weldelio.web.activity.UpdateActivity;
import com.weldelio.web.db.DownloadDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends AppTestSupport {
    private ShadowNotificationManager notifications;

    @Before
    public void mountStorage() {
        // The downloaded update is read back from the public Downloads folder, so external storage
        // is mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The service is started first, then the screen gets the apk URL and this app's own package
     * name, so the download record is keyed by getPackageName().
     */
    private UpdateActivity updateScreen(String apkUrl) {
        startService();
        Intent intent = new Intent(app, UpdateActivity.class).putExtra("apkurl", apkUrl)
                .putExtra("packagename", app.getPackageName());
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    @Test
    public void okDownloadsTheUpdateShowingProgressRecordsItAndStartsTheInstaller() throws Exception {
        // Seeded random bytes give the same 50000-byte file on every run. The byte-exact check and
        // the recorded total of 50000 both rest on this size.
        byte[] apk = new byte[50000];
        new Random(1).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "u.apk").toPath(), apk);
        UpdateActivity update = updateScreen(base + "u.apk");
        update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
        // The progress notification with id 9999 exists as soon as OK is clicked. It is gone again
        // once the installer starts.
        Notification progress = notifications.getNotification(9999);
        assertNotNull(progress);

        await(20, () -> started(i -> Intent.ACTION_VIEW.equals(i.getAction())) != null);
        // The installer intent comes from a background thread. Idling the main looper runs the
        // queued main-thread work, such as cancelling the notification and finishing the screen,
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getPackageName() + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent installer = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle record = new DownloadDatabase(app).getData(app.getPackageName());
        // Status 2 is the value setCompleted writes in StoresTest.
        assertEquals(2, record.getInt("status"));
        assertEquals(50000, record.getInt("total"));
        assertEquals(file.getPath(), record.getString("filepath"));
        // The kept Notification still holds its last content view after being cancelled, and it
        // shows the final "100%".
        View shown = progress.contentView.apply(app, null);
        assertEquals("100%", ((TextView) shown.findViewById(R.id.textView1)).getText().toString());
        assertNull(notifications.getNotification(9999));
        assertTrue(update.isFinishing());
    }

    @Test
    public void cancelClosesTheScreen() {
        UpdateActivity update = updateScreen(base + "u.apk");
        update.findViewById(R.id.update_alert_dialog_btn_cancel).performClick();
        assertNull(notifications.getNotification(9999));
        assertTrue(update.isFinishing());
    }

    @Test
    public void aFailedDownloadEndsWithFinishAndNoRecord() {
        // With the server stopped, the download cannot connect. Only the handler's message codes
        // show how it ended.
        server.stop();
        List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        // downloadAndInstall gives a non-null result even though the connection will fail. A
        // failure still sends msg_download_finish, but no msg_download_complete and no database
        // record.
        assertNotNull(startService().downloadAndInstall(base + "u.apk", "com.hotel.failed", "dhotel", "", handler, true));
        await(30, () -> codes.contains(DHotelService.msg_download_finish));
        assertFalse(codes.contains(DHotelService.msg_download_complete));
        assertNull(new DownloadDatabase(app).getData("com.hotel.failed"));
    }
}
