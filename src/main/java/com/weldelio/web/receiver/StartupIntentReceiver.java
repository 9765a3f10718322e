/*
 * Whenever it receives a broadcast, it logs the intent's action and starts DHotelService through
 * the receiving context.
 */
package com.weldelio.web.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldelio.web.DHotelService;

public class StartupIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartupIntentReceiver", intent.getAction());

        // The service intent is built fresh, so none of the received intent's action or extras
        // reach the service.
        Intent intentToStartService = new Intent(context, DHotelService.class);
        intentToStartService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intentToStartService);
    }
}
