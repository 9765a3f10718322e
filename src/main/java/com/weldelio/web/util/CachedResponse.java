/*
 * Pairs a raw response string with its creation time in seconds, and exposes its age, whether it
 * is empty, and a parsed JSONObject.
 */
package com.weldelio.web.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedResponse {
    String response;
    long   createdAt;

    public CachedResponse(String response, long createdAt) {
        this.response  = response;
        this.createdAt = createdAt;
    }

    /**
     * createdAt must be in epoch seconds; a createdAt in the future clamps the age to 0.
     */
    public long age() {
        return Math.max(0, System.currentTimeMillis()/1000 - createdAt);
    }

    public boolean isEmpty() {
        return (response == null || response.length() <= 0);
    }

    /**
     * Parses again on each call and returns null for a null or malformed body.
     */
    public JSONObject response() {
        try {
            return response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format("CachedResponse age:%d, response:%s", age(), response);
    }
}
