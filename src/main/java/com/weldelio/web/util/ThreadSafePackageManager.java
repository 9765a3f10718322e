package com.weldelio.web.util;

import android.content.pm.PackageManager;

/**
 * The application's one wrapper of its PackageManager.
 */
public class ThreadSafePackageManager {
	private final PackageManager packageManager;

	/**
	 * The PackageManager is stored as given, null included.
	 */
	public ThreadSafePackageManager(PackageManager packageManager) {
		this.packageManager = packageManager;
	}
}
