package com.drarezo.start.rest;

import android.text.TextUtils;

import com.drarezo.http.HttpConfig;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every sign-in request carries: JSON answers, the user's language and, once the
 * app has one, its access token.
 */
public class HeaderRestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().getLanguage());
        String accessToken = HttpConfig.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            builder.header("access_token", accessToken);
        }
        return chain.proceed(builder.build());
    }
}
