/*
 * Builds the Retrofit service for the login API. An OkHttp client runs a header interceptor and
 * then BASIC-level logging. Gson handles conversion, and the RxJava2 adapter lets LoginClient
 * methods return Observables. The base URL comes from BuildConfig.LOGIN_API_URL.
 */
package com.drarezo.start.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.ConnectApplication;
import com.branoro.connect.BuildConfig;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApi {

    private static Retrofit provideRetrofit(Context context) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the logger sees each
        // request after HeaderRestInterceptor has changed it.
        httpClient.addInterceptor(new HeaderRestInterceptor())
                .addInterceptor(logging);

        OkHttpClient client = httpClient.build();
        Gson gson = new GsonBuilder()
                .create();
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(BuildConfig.LOGIN_API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, so callers that want one shared
     * client must keep the result.
     */
    public static LoginClient client() {
        return provideRetrofit(ConnectApplication.getInstance()).create(LoginClient.class);
    }
}
