package com.weldelio.web.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.weldelio.web.util.AsyncImageLoader;

/**
 * A picture fetched from its URL through AsyncImageLoader's file cache.
 */
public class WebImage implements SmartImage {
	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		// A new loader on each call. It blocks the calling thread while fetching.
		return new AsyncImageLoader(context).loadImageFromUrl(context, url);
	}
}
