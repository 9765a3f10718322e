/*
 * Application subclass that keeps a static reference to itself so any class can get the app
 * context, and lazily builds one shared ThreadSafePackageManager from that context. On creation it
 * caches the system Vibrator for doVibrator and starts DHotelService. Its public model and
 * favorites fields give activities a place to pass objects through the application object.
 */
package com.weldelio.web;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.weldelio.web.model.Article;
import com.weldelio.web.model.Commodity;
import com.weldelio.web.model.ProductInfo;
import com.weldelio.web.model.SalesPromotionList;
import com.weldelio.web.util.ThreadSafePackageManager;
import com.weldelio.web.util.Utils;

public class DHotelApplication extends Application {
	public static final String PREFS_NAME = "DHotelService";

	private static DHotelApplication instance;
	private static ThreadSafePackageManager packageManager;
	private boolean ranOnce = false;

	public static Boolean ISRUNNING = false;
	private static final String TAG = "DHotelApplication";

	public Article article;
	public Commodity commodity;
	public ProductInfo product;
	public SalesPromotionList mSalesPromotionList;

	public DHotelApplication() {
		// The reference is set in the constructor, so getContext works as soon as the application
		// object exists, even before onCreate runs.
		instance = this;
	}

	// --------------Instance--------------
	public static Context getContext() {
		return instance;
	}

	/**
	 * Built on the first call from the context's PackageManager and reused afterwards; this needs
	 * instance to be set already.
	 */
	public static ThreadSafePackageManager getSafePackageManager() {
		if (packageManager == null) {
			packageManager = new ThreadSafePackageManager(getContext()
					.getPackageManager());
		}
		return packageManager;
	}

	private static Vibrator vibrator;

	@Override
	public void onCreate() {
		super.onCreate();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The flag is an instance field, so it only stops a second launch within this same
		// Application object.
		if (!ranOnce) {
			launchService();

			ranOnce = true;
		}
	}

	private void launchService() {
		Utils.Log(TAG, "launchService");
		Intent it = new Intent(this, DHotelService.class);
		startService(it);
	}

	public int favoritestype = 0;

	/**
	 * Depends on onCreate having set vibrator; each call vibrates for 100 ms.
	 */
	public static void doVibrator() {
		vibrator.vibrate(100);
	}
}
