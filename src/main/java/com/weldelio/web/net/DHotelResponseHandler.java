package com.weldelio.web.net;

import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JSON response handler that also gets a kept response through onCacheSuccess before the
 * request runs.
 */
public class DHotelResponseHandler extends JsonHttpResponseHandler {
	/**
	 * JsonHttpResponseHandler posts the parsed JSON through a Handler that it makes only on a
	 * thread with a Looper; a handler made on another thread, such as the service's Timer thread,
	 * runs the result where it was parsed.
	 */
	private final boolean onLooper = Looper.myLooper() != null;
	/**
	 * DHotelRestClient.post sets this before the request, and onSuccess keeps the response under
	 * it.
	 */
	String cacheKey;

	public void onCacheSuccess(JSONObject response) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// A subclass that overrides onSuccess must call super, or its response is never cached.
		DHotelRestClient.keep(cacheKey, response);
		super.onSuccess(statusCode, headers, response);
	}

	@Override
	public void onFinish() {
		// Drops the strong reference that post took, on success and failure alike.
		DHotelRestClient.running.remove(this);
	}

	@Override
	protected void postRunnable(Runnable r) {
		if (onLooper) {
			super.postRunnable(r);
		} else if (r != null) {
			r.run();
		}
	}
}
