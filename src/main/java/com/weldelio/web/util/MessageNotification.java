package com.weldelio.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.telrilio.web.R;
import com.weldelio.web.DHotelApplication;
import com.weldelio.web.DHotelService;
import com.weldelio.web.activity.AlertActivity;
import com.weldelio.web.activity.CallActivity;

/**
 * Posts a message as notification notifyId when it is made; a tap opens CallActivity for an ad
 * (type 1), AlertActivity for other types.
 */
public class MessageNotification {

	/**
	 * Same as the constructor below, with no large icon.
	 */
	public MessageNotification(Context context, String title, String content, int type, int action_type,
			String id, int notifyId, String landPage, String adId, String materId, String weight) {
		this(context, title, content, type, action_type, id, notifyId, landPage, null, adId, materId, weight);
	}

	public MessageNotification(Context context, String title, String content, int type, int action_type,
			String id, int notifyId, String landPage, Bitmap icon, String adId, String materId, String weight) {
		Intent intent;
		// Type 1 passes the ad's landing page and ids. Every other type passes the message text,
		// its id and both types to AlertActivity.
		if (type == 1) {
			intent = new Intent(context, CallActivity.class);
			intent.putExtra("landPage", landPage);
			intent.putExtra("adId", adId);
			intent.putExtra("materId", materId);
			intent.putExtra("weight", weight);
		} else {
			intent = new Intent(context, AlertActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			intent.putExtra("action_type", action_type);
			intent.putExtra("landPage", landPage);
		}
		// notifyId doubles as the request code. With FLAG_UPDATE_CURRENT, a later message under
		// the same id replaces the extras of the earlier pending intent.
		Notification.Builder builder = builder(context, title, content, intent, notifyId);
		// forceClick: only a tap clears it
		builder.setOngoing(action_type == 1);
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		notify(context, notifyId, builder.build());
		// Vibrates after posting, and only while the service's shockState is on.
		if (DHotelService.shockState) {
			DHotelApplication.doVibrator();
		}
	}

	/** A notification with the app's icon, cleared when tapped, whose tap starts intent. */
	static Notification.Builder builder(Context context, String title, String content, Intent intent,
			int requestCode) {
		return new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, requestCode, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
	}

	static void notify(Context context, int notifyId, Notification notification) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notification);
	}
}
