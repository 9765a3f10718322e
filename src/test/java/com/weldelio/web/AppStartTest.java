package com.weldelio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telrilio.web.R;
import com.telrilio.web.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weldelio.web.activity.MainActivity;
import com.weldelio.web.activity.UpdateActivity;
import com.weldelio.web.net.DHotelRestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up paths: the application starting the service, the page MainActivity picks, its update
 * check, WeChat login results, and boot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    /** The page MainActivity shows for intent, bound to the service as on a device. */
    private String pageOf(Intent intent) {
        // The service must be bindable before setup, since onCreate binds it and the update check
        // runs in onServiceConnected.
        startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theApplicationStartsTheService() {
        assertEquals(DHotelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainActivityShowsTheServersPageAndOpensTheUpdateTheServerNames() throws Exception {
        String newServer = "http://localhost:" + server.port() + "/";
        answer("updateversion", "{\"updateversion\":{\"title\":\"1.1\",\"memo\":\"新\",\"updateurl\":\"" + base
                + "u.apk\",\"updateflag\":true,\"server\":\"" + newServer + "\"}}");
        // The page loads before the update answer can change BASE_URL, so it still shows base.
        assertEquals(base, pageOf(new Intent(app, MainActivity.class)));
        // The check finishes on other threads. await runs the main looper until UpdateActivity has
        // been started.
        await(20, () -> startedActivity(UpdateActivity.class) != null);
        Intent update = startedActivity(UpdateActivity.class);
        assertEquals(base + "u.apk", update.getStringExtra("apkurl"));
        assertEquals("1.1", update.getStringExtra("title"));
        assertEquals("新", update.getStringExtra("content"));
        assertEquals(app.getPackageName(), update.getStringExtra("packagename"));
        assertTrue((update.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(newServer, DHotelRestClient.BASE_URL);
        assertEquals(newServer, app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).getString("server", ""));
    }

    @Test
    public void aTypeOneIntentShowsItsUrlWithTheLoginCode() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("type", 1)
                .putExtra("url", "http://hotel/page?a=1").putExtra("code", "c 1");
        // The code goes after the url's own query, with the space encoded.
        assertEquals("http://hotel/page?a=1&code=c%201", pageOf(intent));
    }

    @Test
    public void aWeChatLoginGoesToMainActivityWhosePageCarriesTheCode() {
        Intent result = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(WXAPIFactory.EXTRA_CODE, "abc");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, result).setup().get();
        assertTrue(entry.isFinishing());
        Intent main = startedActivity(MainActivity.class);
        assertEquals("abc", main.getStringExtra("code"));
        // WXEntryActivity passes the code on. With no type extra, MainActivity shows base with the
        // code added.
        assertEquals(base + "?code=abc", pageOf(main));
    }

    @Test
    public void aDeniedWeChatLoginSendsAnEmptyCodeAndItsErrorCode() {
        Intent result = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
        Robolectric.buildActivity(WXEntryActivity.class, result).setup();
        Intent main = startedActivity(MainActivity.class);
        // A denied login still opens MainActivity. Its empty code leaves the page at base.
        assertEquals("", main.getStringExtra("code"));
        assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, main.getIntExtra("resp.errCode", 0));
        assertEquals(base, pageOf(main));
    }

    @Test
    public void bootCompletedStartsTheService() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, which must idle before the started
        // service shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DHotelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
