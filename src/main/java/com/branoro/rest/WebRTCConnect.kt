/*
 * Builds a Retrofit client for the pullstream endpoint. It posts a raw request body and returns
 * the WebRTCResult, parsed by Gson, as an RxJava 2 Observable.
 */
package com.branoro.rest

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * WebRTC signalling: posts the player's offer and gets the server's answer.
 */
class WebRTCConnect {

    interface Api {
        @POST("webrtc/v1/pullstream")
        fun pullStream(@Body body: RequestBody): Observable<WebRTCResult>
    }

    companion object {
        /**
         * Builds a new Retrofit instance on every call. A base URL that has a path must end in a
         * slash, or Retrofit throws.
         */
        fun client(baseUrl: String): Api? = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
