/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Keeps the text answers of requests without a body for a while, per request method: HttpUtils
 * answers a repeated request from here while the method is enabled. GET is enabled at first;
 * the app turns caching off (setEnabled(method, false)) before each request it sends.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpCache {

    private static final long DEFAULT_EXPIRY_MILLIS = 60 * 1000;
    private static final int MAX_ENTRIES = 100;

    private static final class Entry {
        final String result;
        final long expiresAt;

        Entry(String result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<HttpMethod, Boolean> enabled = new EnumMap<>(HttpMethod.class);
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public HttpCache() {
        enabled.put(HttpMethod.GET, true);
    }

    public synchronized void setEnabled(HttpMethod method, boolean enable) {
        enabled.put(method, enable);
        if (!enable) {
            entries.keySet().removeIf(key -> key.startsWith(method.name() + " "));
        }
    }

    synchronized boolean isEnabled(HttpMethod method) {
        return Boolean.TRUE.equals(enabled.get(method));
    }

    /** The kept answer of method url, or null when there is none or it has expired. */
    synchronized String get(HttpMethod method, String url) {
        String key = method.name() + " " + url;
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.expiresAt) {
            entries.remove(key);
            return null;
        }
        return entry.result;
    }

    synchronized void put(HttpMethod method, String url, String result) {
        entries.put(method.name() + " " + url, new Entry(result, System.currentTimeMillis() + DEFAULT_EXPIRY_MILLIS));
    }
}
