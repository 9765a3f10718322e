package com.weldelio.web.net;

import com.loopj.android.http.RequestParams;

/**
 * The parameters of one request to the server.
 */
public class DHotelRequestParams extends RequestParams {
}
