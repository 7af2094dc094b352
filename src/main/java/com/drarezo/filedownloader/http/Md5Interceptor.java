/*
 * On each request it looks up a stored MD5 by the full URL string and, if one exists, attaches it
 * as a request header. After the response arrives, it stores any Content-MD5 value under that same
 * URL and keeps the response headers for getHeader. The store is static, so the static get, remove
 * and clear helpers act on whichever store the latest constructor created.
 */
package com.drarezo.filedownloader.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Responsibility: 1. Intercept network response to cache MD5 for file download
 * 2. Add 'Request-MD5' header for request when an MD5 is cached for its URL
 * 3. Keep the headers of the last response
 */

public class Md5Interceptor implements Interceptor {

    private static final String CONTENT_MD5_HEADER = "Content-MD5";
    private static final String REQUEST_MD5_HEADER = "Request-MD5";
    private static PersistentMD5Store store;
    /**
     * Overwritten by every response, so with several downloads it reflects whichever response
     * arrived last.
     */
    private Headers headers;

    public Md5Interceptor(Context context) {
        store = new PersistentMD5Store(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        String requestKey = originRequest.url().toString();
        Request currentRequest = originRequest;
        if (store.contains(requestKey)) {
            currentRequest = chain.request().newBuilder()
                    .addHeader(REQUEST_MD5_HEADER, store.get(requestKey)).build();
        }

        Response response = chain.proceed(currentRequest);
        headers = response.headers();
        String headerMd5String = headers.get(CONTENT_MD5_HEADER);
        // An absent or empty header leaves any earlier stored value for this URL unchanged.
        if (!TextUtils.isEmpty(headerMd5String)) {
            store.add(requestKey, headerMd5String);
        }
        return response;
    }

    public String getHeader(String key) {
        // Returns null before the first response, or when the last response had no headers.
        if (headers != null && headers.size() > 0) {
            return headers.get(key);
        }
        return null;
    }

    public static String get(String key) {
        if (store != null)
            return store.get(key);
        return null;
    }

    public static void remove(String key) {
        if (store != null)
            store.remove(key);
    }

    public static void clear() {
        if (store != null)
            store.removeAll();
    }
}
