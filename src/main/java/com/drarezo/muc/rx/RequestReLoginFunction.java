/*
 * Builds the error handler for a retry pipeline that logs in again when an access token has
 * expired. Each upstream error is paired with a counter. Token-expired errors within the limit
 * trigger MucSdk's auto-login on the io scheduler, and any other error is passed on as an error.
 */
package com.drarezo.muc.rx;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public final class RequestReLoginFunction extends AbsRequestReLoginFunction<LoginInfo> {

    public RequestReLoginFunction() {
    }

    public RequestReLoginFunction(int maxRetryCount) {
        super(maxRetryCount);
    }

    @Override
    public ObservableSource<Result<LoginInfo>> apply(Observable<? extends Throwable> observable) {

        // Zipping with range(0, maxRetryCount + 1) lets only maxRetryCount errors through. The
        // next error is thrown, so the retry stream ends with it and the subscriber receives it.
        return observable.zipWith(Observable.range(0, maxRetryCount + 1), new BiFunction<Throwable, Integer, Throwable>() {
            @Override
            public Throwable apply(Throwable throwable, Integer integer) throws Exception {
                // With maxRetryCount 1 the counter runs 0 then 1: the first error passes on and
                // the second is thrown. A Throwable that is not an Exception is never thrown here
                // and reaches the flatMap instead.
                if (integer == maxRetryCount && throwable instanceof Exception) {
                    throw (Exception) throwable;
                }
                return throwable;
            }
        }).flatMap((Throwable e) -> {
            //目前只判断Token是否失效,需要Token重新登陆的地方,都需要加该判断,或者使用该类
            if (e instanceof AccessTokenExpiredException) {

                return MucSdk.getInstance().autoLogin()
                        .subscribeOn(Schedulers.io());
            }
            return Observable.error(e);
        });
    }
}
