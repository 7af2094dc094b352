/*
 * Builds Retrofit service proxies that use Gson conversion, RxJava2 call adaptation and a Stetho
 * network interceptor, and reuses one Retrofit per base URL. A caller sets an optional client
 * builder, an optional Gson, a required URL and a cache flag on a Builder, then calls create.
 * buildService adds a trailing slash to the URL and checks the static cache through
 * getCachedService. On a miss it builds a Retrofit, stores it and creates the service from it.
 * Every Builder shares the same cache map.
 */
package com.drarezo.http.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit提供者
 */
public final class RetrofitProvider {

    // 缓存
    private static ArrayMap<String, Retrofit> retrofitCache = new ArrayMap<>();

    private RetrofitProvider() {
    }

    public static final class Builder {

        private OkHttpClient.Builder clientBuilder;
        private Gson gson;
        private String url;
        private boolean useCache = true;

        public Builder setClientBuilder(OkHttpClient.Builder clientBuilder) {
            this.clientBuilder = clientBuilder;
            return this;
        }

        public Builder setGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        /**
         * setUrl must be called first, because a null url fails at the endsWith check in
         * buildService.
         */
        public <T> T create(Class<T> clazz) {
            return buildService(clientBuilder, gson, url, clazz, useCache);
        }

        @NonNull
        private <T> T buildService(@Nullable OkHttpClient.Builder builder, @Nullable Gson gson, @NonNull String url, @NonNull Class<T> clazz, boolean useCache) {
            if (!url.endsWith("/")) {
                url += "/";
            }
            // The key is the URL alone, so a cached Retrofit is returned even when this call
            // passes a different client builder or Gson.
            if (useCache) {
                T cachedSvr = getCachedService(url, clazz);
                if (cachedSvr != null) {
                    return cachedSvr;
                }
            }

            if (gson == null) {
                gson = new Gson();
            }

            if (builder == null) {
                builder = new OkHttpClient.Builder();
            }

            // The interceptor is added to the passed builder itself, not to a copy.
            builder.addNetworkInterceptor(new StethoInterceptor());
            Retrofit retrofit = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // The store happens even when useCache is false, so such a call replaces any entry for
            // this URL that later cached lookups will return.
            retrofitCache.put(url, retrofit);
            return retrofit.create(clazz);
        }

        @Nullable
        private <T> T getCachedService(@NonNull String url, @NonNull Class<T> clazz) {
            Retrofit retrofit = retrofitCache.get(url);
            if (retrofit == null) {
                return null;
            }

            // A new proxy is created on each call; only the Retrofit is cached.
            return retrofit.create(clazz);
        }
    }
}
