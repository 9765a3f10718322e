package com.weldelio.web.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.web.R;
import com.weldelio.web.DHotelApplication;
import com.weldelio.web.DHotelService;
import com.weldelio.web.net.HttpDownloadThread;

public class UpdateActivity extends Activity implements View.OnClickListener {
    private final int NF_ID = 9999;
    private NotificationManager manager;
    private Notification notification;
    private String apkUrl = "";
    private String packagename = "";
    DHotelService serviceBinder;
    private String title = DHotelApplication.getContext().getString(R.string.app_name) + DHotelApplication.getContext().getString(R.string.update_title);
    private String content = DHotelApplication.getContext().getString(R.string.update_content);
    @Override
    protected void onDestroy() {
        getApplicationContext().unbindService(mConnection);
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.update_alert_dialog);
        if (serviceBinder == null) {
            Intent serviceIntent = new Intent(this, DHotelService.class);
            getApplicationContext().bindService(serviceIntent, mConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if(getIntent().getStringExtra("apkurl")!=null) {
            apkUrl = getIntent().getStringExtra("apkurl");
        }
        if(getIntent().getStringExtra("title")!=null) {
            title = getIntent().getStringExtra("title");
        }
        if(getIntent().getStringExtra("content")!=null) {
            content = getIntent().getStringExtra("content");
        }
        packagename = getIntent().getStringExtra("packagename");
        if(packagename==null){
            packagename = DHotelApplication.getContext().getPackageName();
        }
        findViewById(R.id.update_alert_dialog_btn_ok).setOnClickListener(this);
        findViewById(R.id.update_alert_dialog_btn_cancel).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.update_alert_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) findViewById(R.id.update_alert_content);
        tv_content.setText(Html.fromHtml(content));
        notification = new Notification(R.drawable.icon, getResources()
                .getString(R.string.update_ing), System.currentTimeMillis());
        notification.icon = R.drawable.icon;
        notification.contentView = new RemoteViews(packagename, R.layout.update_notification);
        notification.contentView.setImageViewResource(R.id.update_notifi_icon,
                R.drawable.icon);
        notification.contentView
                .setTextViewText(R.id.update_notifi_title, DHotelApplication
                        .getContext().getString(R.string.app_name)+DHotelApplication.getContext().getString(R.string.update));
        notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
                false);
        notification.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public int getProgress(int completed, int total) {
        return  total > 0 ? (int) (completed * 100L / total) : 0;
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        try {
            switch(msg.what) {
            case DHotelService.msg_download_progress:
                Bundle bundle = msg.getData();
                int completed = bundle.getInt("completed");
                int total = bundle.getInt("total");
                int progress = getProgress(completed,total);
                notification.contentView.setProgressBar(R.id.progressBar1,100, progress, false);
                notification.contentView.setTextViewText(R.id.textView1,progress + "%");
                manager.notify(NF_ID, notification);
                if(progress >=100){
                    manager.cancel(NF_ID);
                    UpdateActivity.this.finish();
                }
                break;
            case DHotelService.msg_download_complete:
            case DHotelService.msg_download_finish:
                manager.cancel(NF_ID);
                UpdateActivity.this.finish();
                break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.update_alert_dialog_btn_ok:
            manager.notify(NF_ID, notification);
            if (serviceBinder == null) {
                manager.cancel(NF_ID);
                Toast.makeText(UpdateActivity.this, R.string.update_no,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            HttpDownloadThread downloadThread = serviceBinder.downloadAndInstall(
                    apkUrl, packagename, "dhotel", "", mHandler, true);
            if (downloadThread == null) {
                manager.cancel(NF_ID);
                Toast.makeText(UpdateActivity.this,R.string.update_fail,
                        Toast.LENGTH_SHORT).show(); 
            }
            Intent intent = new Intent(Intent.ACTION_MAIN); 
            intent.addCategory(Intent.CATEGORY_HOME); 
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(intent);
            break;
        case R.id.update_alert_dialog_btn_cancel:
            manager.cancel(NF_ID);
            this.finish();
            break;
        }

    }
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = ((DHotelService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }
    };
}
