package com.weldelio.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telrilio.web.R;
import com.weldelio.web.net.DHotelRequestParams;
import com.weldelio.web.net.DHotelResponseHandler;
import com.weldelio.web.net.DHotelRestClient;
import com.weldelio.web.util.Utils;
import com.weldelio.web.view.SmartImageView;
import com.weldelio.web.view.WebImage;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AlertActivity extends Activity {
    protected static final String TAG = "AlertActivity";
    private SmartImageView icon;
    private Button close, open;
    private String packagename = "";
    private String title = "";
    private String content = "";
    private String landPage = "";
    private int type = 0;
    private String id = "";
    private int action_type = 0;
    @SuppressWarnings("unused")
    private int user_id;
    private String adId="";
    private String materId="";
    private String weight="";
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alert_dialog);
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().getStringExtra("adId") != null) {
            adId = getIntent().getStringExtra("adId");
        }
        if (getIntent().getStringExtra("materId") != null) {
            materId = getIntent().getStringExtra("materId");
        }
        if (getIntent().getStringExtra("weight") != null) {
            weight = getIntent().getStringExtra("weight");
        }
        if (getIntent().getStringExtra("landPage") != null) {
            landPage = getIntent().getStringExtra("landPage");
        }
        if (getIntent().getStringExtra("content") != null) {
            content = getIntent().getStringExtra("content");
        }
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        }
        type = getIntent().getIntExtra("type", 0);
        action_type = getIntent().getIntExtra("action_type", 0);
        close = (Button) findViewById(R.id.alert_dialog_btn_cancel);
        open = (Button) findViewById(R.id.alert_dialog_btn_ok);
        icon = (SmartImageView) findViewById(R.id.icon);
        if (getIntent().getStringExtra("logo") != null
                && getIntent().getStringExtra("logo").length() > 0) {
            icon.setImage(
                    new WebImage(getIntent().getStringExtra("logo")),
                    R.drawable.def_icon);
        } else {
            icon.setImage(new WebImage(""), R.drawable.icon);
        }
        if (action_type == 1) {
            close.setVisibility(View.GONE);
        } else
            close.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.alert_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) findViewById(R.id.alert_content);
        tv_content.setText(Html.fromHtml(content));
        String statical_msg = this.getResources().getString(R.string.statistical_msg);
        statical_msg = URLEncoder.encode(statical_msg);
    }
    public void open(View view) {
        this.finish();
        if (type == 1) {
            doStat();
            if (landPage.startsWith("tel:")) {
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(landPage));
                startActivity(call);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);    
                Uri content_url = Uri.parse(landPage);
                intent.setData(content_url);
                startActivity(intent);
            }
            
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("url", landPage);
            startActivity(intent);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void close(View view) {
        this.finish();
    }
    
    private void doStat(){
        try {
            DHotelRequestParams params = new DHotelRequestParams();
            params.put("adId", adId);
            params.put("pushType", "2");
            params.put("materId",materId);
            params.put("weight",weight);
            DHotelResponseHandler responseHandler = new DHotelResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Utils.Log(TAG, response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCacheSuccess(JSONObject response) {
                    onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error) {
                    
                }
            };
            DHotelRestClient.post(this, "clickLog", params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    
    }
}
