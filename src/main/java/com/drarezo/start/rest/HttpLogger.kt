/*
 * Routes OkHttp logging-interceptor output to MLog's error level, each message prefixed
 * "HttpLogInfo=".
 */
package com.drarezo.start.rest

import com.drarezo.log.MLog
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        MLog.e("HttpLogInfo="+message)
    }

}
