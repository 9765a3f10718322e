package com.weldelio.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that fetches its SmartImage off the main thread and shows it on the main thread.
 */
public class SmartImageView extends ImageView {
	/**
	 * A cached pool: threads are made as needed and reused, with no cap on how many fetches run at
	 * once.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the fallback resource when the image gives no bitmap.
	 */
	public void setImage(final SmartImage image, final Integer fallbackResource) {
		// Bound to the main looper, so the result reaches the view whatever thread called
		// setImage.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(getContext());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Fetches are never cancelled. If setImage is called twice, the fetch that
						// finishes last decides the picture.
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}
}
