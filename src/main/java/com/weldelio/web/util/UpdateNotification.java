package com.weldelio.web.util;

import android.content.Context;
import android.content.Intent;

import com.weldelio.web.activity.UpdateActivity;

/**
 * Posts a notification of a new version whose tap opens UpdateActivity.
 */
public class UpdateNotification {
	/**
	 * A fixed id, so a newer update notification replaces the previous one.
	 */
	private static final int NOTIFY_ID = 9998;

	public UpdateNotification(Context context, String title, String content, String apk_url, boolean is_update) {
		// Posts nothing when the answer is not an update or names no APK URL.
		if (!is_update || apk_url == null || apk_url.equals("")) {
			return;
		}
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.putExtra("apkurl", apk_url);
		intent.putExtra("packagename", context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		MessageNotification.notify(context, NOTIFY_ID,
				MessageNotification.builder(context, title, content, intent, NOTIFY_ID).build());
	}
}
