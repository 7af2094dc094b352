/*
 * Turns request failures into short toasts and detects results whose token has expired. showError
 * picks the toast text by exception type; when a McHttpException carries no text, it looks up a
 * coded message through ErrorMessages. showToast moves the toast onto the main thread when called
 * from another thread. parseResult checks a Result code against EXPIRE_CODE and returns an
 * exception object instead of throwing it.
 */
package com.drarezo.http.error;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.R;
import com.drarezo.http.result.Result;
import com.drarezo.http.util.MessageBundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Desc 错误提示处理
 */

public class ErrorHandler {

    private static final String TAG = ErrorHandler.class.getSimpleName();
    // token过期的错误码
    public static final int EXPIRE_CODE[] = {60004, 30004, 15010
            , 46001, 58103, 61004};
    /**
     * The first matching type wins; errors of any other type are only logged and no toast is
     * shown.
     */
    public static void showError(final Context context, final Throwable e) {
        if (e instanceof McHttpException) {
            if (TextUtils.isEmpty(e.getMessage())) {
                MessageBundle messages = ErrorMessages.getInstance(context).getMessages();
                // Example: error code 123 with an empty message looks up key "123", and if the
                // bundle has no such key, the toast shows "123" itself.
                String code = String.valueOf(((McHttpException) e).getErrorCode());
                showToast(context, messages.getString(code, code));
            } else {
                showToast(context, e.getMessage());
            }
        } else if (e instanceof SocketTimeoutException) {
            showToast(context, context.getString(R.string.http_connect_timeout));
        } else if (e instanceof UnknownHostException) {
            showToast(context, context.getString(R.string.http_connect_failed));
        } else if (e instanceof HttpException) {
            showToast(context, e.getMessage());
        } else {
            Log.e(TAG, "McObserver error", e);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void showToast(final Context context, String text) {
        if (isMainThread()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // A Toast cannot be created on a thread without a Looper, so the text is emitted on
            // the Android main-thread scheduler and shown there.
            Observable.just(text).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 解析结果的错误
     */
    public static AccessTokenExpiredException parseResult(Result result) {
        // Returns null for any code not in the list, so callers must check for null; throwing the
        // returned exception is left to the caller.
        for (int code : EXPIRE_CODE) {
            if (code == result.getCode()) {
                return new AccessTokenExpiredException(result.getCode(), result.getMsg());
            }
        }
        return null;
    }
}
