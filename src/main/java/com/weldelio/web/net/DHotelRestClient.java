package com.weldelio.web.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.weldelio.web.DHotelService;
import com.weldelio.web.util.CachedResponse;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Posts relative to BASE_URL. A still-fresh cached answer goes to onCacheSuccess before the
 * network answer comes in.
 */
public class DHotelRestClient {
	/**
	 * The server's address; DHotelService replaces it with the saved "server" setting. The real
	 * server is not known here: the default is the backend stand-in of the README (stubs/server).
	 */
	public static String BASE_URL = "http://localhost:8765/";

	private static final AsyncHttpClient client = new AsyncHttpClient();
	/** Each JSON object a post returned, under its URL and parameters. */
	private static final Map<String, CachedResponse> cache = new ConcurrentHashMap<String, CachedResponse>();
	/** The library holds a handler made on a Looper thread only weakly: each is kept here until onFinish. */
	static final Set<DHotelResponseHandler> running = Collections.newSetFromMap(new ConcurrentHashMap<DHotelResponseHandler, Boolean>());

	public static void post(Context context, String url, DHotelRequestParams params,
			DHotelResponseHandler responseHandler) {
		String absoluteUrl = BASE_URL + url;
		// The key joins the full URL with the text of the parameters, so a new BASE_URL or any
		// changed parameter misses the cache.
		String key = absoluteUrl + "?" + params;
		CachedResponse cached = cache.get(key);
		// The time is stored in whole seconds, so age() is scaled to milliseconds to match
		// cacheLimitTime. The request is sent whether or not a cached answer was passed on.
		if (cached != null && cached.age() * 1000 < DHotelService.cacheLimitTime) {
			JSONObject response = cached.response();
			if (response != null) {
				responseHandler.onCacheSuccess(response);
			}
		}
		responseHandler.cacheKey = key;
		// Added before the post so the handler stays held even if the request finishes at once.
		// onFinish removes it.
		running.add(responseHandler);
		client.post(context, absoluteUrl, params, responseHandler);
	}

	static void keep(String key, JSONObject response) {
		if (key != null && response != null) {
			// The JSON is kept as text, with the time in whole seconds.
			cache.put(key, new CachedResponse(response.toString(), System.currentTimeMillis() / 1000));
		}
	}
}
