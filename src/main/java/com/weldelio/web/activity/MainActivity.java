package com.weldelio.web.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrilio.web.R;
import com.weldelio.web.DHotelService;
import com.weldelio.web.net.DHotelRestClient;

/**
 * The launcher: shows the server's page, or the page an intent names, and runs the update check
 * once bound to DHotelService.
 */
public class MainActivity extends Activity {
    /** The WeChat app id that WXEntryActivity registers: a placeholder, the real one is not known. */
    public static final String APP_ID = "wx0000000000000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Only type 1 uses the intent's url. Any other or missing type (0 by default) shows
        // BASE_URL as it stands when the activity is created.
        String url = getIntent().getIntExtra("type", 0) == 1
                ? getIntent().getStringExtra("url") : DHotelRestClient.BASE_URL;
        String code = getIntent().getStringExtra("code");
        // An empty code, like the one a denied WeChat login sends, leaves the URL as it is. Any
        // other code is appended encoded, e.g. "c 1" gives "&code=c%201".
        if (code != null && code.length() > 0) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("code", code).build().toString();
        }
        webView.loadUrl(url);
        // The binding goes through the application context, and onDestroy unbinds through the same
        // context.
        getApplicationContext().bindService(new Intent(this, DHotelService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unbindService(mConnection);
        super.onDestroy();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DHotelService.MyBinder) service).getService().AppUpdate(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
