package com.weldelio.web.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A picture that a SmartImageView shows; getBitmap may block, and gives null when there is none.
 */
public interface SmartImage {
	/**
	 * SmartImageView calls this on a pool thread, so network or disk work here does not block the
	 * view.
	 */
	Bitmap getBitmap(Context context);
}
