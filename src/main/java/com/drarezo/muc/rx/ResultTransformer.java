package com.drarezo.muc.rx;

import com.drarezo.http.rx.McFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Lets a Result with code 0 through and turns any other code into McFunction's error, so the
 * stream fails before its observer.
 */
public class ResultTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.flatMap(new McFunction<T>(null));
    }
}
