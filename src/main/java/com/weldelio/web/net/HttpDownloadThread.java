package com.weldelio.web.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldelio.web.DHotelService;
import com.weldelio.web.db.DownloadDatabase;
import com.weldelio.web.util.Utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dir/packageName.apk, reports to the handler with DHotelService's
 * msg_download_* codes, records the download in DownloadDatabase and, when install is set,
 * starts the installer for the finished file.
 */
public class HttpDownloadThread extends Thread {
	private static final String TAG = "HttpDownloadThread";

	private Context context;
	private final String url;
	private final String dir;
	private final String packageName;
	private final String appName;
	private final String icon;
	private final Handler handler;
	private boolean install = false;
	private String agent;

	public HttpDownloadThread(Context context, String url, String dir, String packageName, String appName,
			String icon, Handler handler, boolean is_update) {
		this.context = context;
		this.url = url;
		this.dir = dir;
		this.packageName = packageName;
		this.appName = appName;
		this.icon = icon;
		this.handler = handler;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// The file is always named after packageName, so a second download of the same package
		// overwrites the first.
		File file = new File(dir, packageName + ".apk");
		DownloadDatabase database = new DownloadDatabase(context);
		int completed = 0;
		int total = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (agent != null && agent.length() > 0) {
				connection.setRequestProperty("User-Agent", agent);
			}
			InputStream in = connection.getInputStream();
			// This is -1 when the server sends no length, and then any amount read counts as
			// complete.
			total = connection.getContentLength();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end. Each chunk of up to 8192 bytes sends one progress
				// message.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					completed += n;
					Bundle bundle = new Bundle();
					bundle.putInt("completed", completed);
					bundle.putInt("total", total);
					send(DHotelService.msg_download_progress, bundle);
				}
			} finally {
				in.close();
				out.close();
				connection.disconnect();
			}
			// A short body is thrown so the catch records it as paused, e.g. 5000 of 8000 bytes.
			if (total > 0 && completed < total) {
				throw new EOFException(completed + " of " + total + " bytes");
			}
			// Recorded as completed only after the streams are closed and the length is checked.
			database.setCompleted(packageName, appName, icon, url, completed, file.getPath());
			send(DHotelService.msg_download_complete, null);
			if (install) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an
				// activity.
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Utils.Log(TAG, e.toString());
			// Only a download that got some bytes is recorded as paused. msg_download_finish is
			// sent either way.
			if (completed > 0) {
				database.setPaused(packageName, appName, icon, url, completed, total, file.getPath());
			}
			send(DHotelService.msg_download_finish, null);
		} finally {
			database.close();
		}
	}

	private void send(int what, Bundle data) {
		// With a null handler, messages are skipped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			if (data != null) {
				msg.setData(data);
			}
			handler.sendMessage(msg);
		}
	}
}
