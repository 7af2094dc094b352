/*
 * Checks each item by its Result code and turns failing codes into an error stream, so it fits a
 * flatMap step. Code 0 and items that are not a Result pass on unchanged through Observable.just.
 * Codes 30004 and 60004 become AccessTokenExpiredException, and any other code becomes
 * McHttpException, both routed through handleError.
 */
package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class McFunction<T> implements Function<T, ObservableSource<T>> {

    protected Context mContext;

    public McFunction(Context context) {
        mContext = context;
    }

    @Override
    public ObservableSource<T> apply(T result) throws Exception {
        if (result instanceof Result) {
            int code = ((Result) result).getCode();
            String msg = ((Result) result).getMsg();
            switch (code) {
                case 0:
                    // 请求成功, 继续往下传递(继续执行下一步的onNext/onError)
                    return Observable.just(result);
                case 30004:
                case 60004:
                    return handleError(new AccessTokenExpiredException(code, msg));
                default:
                    return handleError(new McHttpException(code, msg));
            }
        } else {
            return Observable.just(result);
        }
    }

    /**
     * Returns Observable.error so the downstream chain ends with e. ErrorHandler only shows the
     * error if a subclass overrides showToast to return true.
     */
    public Observable<T> handleError(Exception e) {
        if (showToast(e)) {
            ErrorHandler.showError(mContext, e);
        }
        return Observable.error(e);
    }

    public boolean showToast(Throwable e) {
        return false;
    }
}
