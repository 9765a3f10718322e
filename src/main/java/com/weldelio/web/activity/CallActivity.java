package com.weldelio.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telrilio.web.R;
import com.weldelio.web.net.DHotelRequestParams;
import com.weldelio.web.net.DHotelResponseHandler;
import com.weldelio.web.net.DHotelRestClient;

import org.json.JSONObject;

public class CallActivity extends Activity {
    private String landPage = "";
    private String adId="";
    private String materId="";
    private String weight="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(getIntent().getStringExtra("landPage")!=null){
            landPage = getIntent().getStringExtra("landPage");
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
        doStat();
        if(landPage.startsWith("tel:")){
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(landPage));
            startActivity(call);
       }else if(landPage.startsWith("http:") || landPage.startsWith("https:")){
            Uri content_url = Uri.parse(landPage);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url); 
            intent.setData(content_url);
            startActivity(intent);
        }
        this.finish();
    } 
    private void doStat(){
        try {
            DHotelRequestParams params = new DHotelRequestParams();
            params.put("adId", adId);
            params.put("pushType", "1");
            params.put("materId",materId);
            params.put("weight",weight);
            DHotelResponseHandler responseHandler = new DHotelResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    
                }

                @Override
                public void onCacheSuccess(JSONObject response) {
                    onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error) {
                    CallActivity.this.finish();
                }
            };
            DHotelRestClient.post(this, "clickLog", params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
