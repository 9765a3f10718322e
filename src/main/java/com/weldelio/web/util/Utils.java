package com.weldelio.web.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldelio.web.DHotelApplication;

public class Utils {
	/** The type name of the active network ("WIFI", "MOBILE"), or "" when there is none. */
	public static String network_type = "";

	public static void Log(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	/**
	 * Returns nothing: it refreshes network_type from the active network. Call it before reading
	 * that field.
	 */
	public static void getNumFromTel() {
		ConnectivityManager manager = (ConnectivityManager) DHotelApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		network_type = info != null ? info.getTypeName() : "";
	}
}
