/*
 * Binds ExpiredRetry to RequestReLoginFunction, allowing one re-login by default or the given
 * count.
 */
package com.drarezo.muc.rx;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.ExpiredRetry;

public final class Retry<T extends Result> extends ExpiredRetry<T> {
    private static final int DEFAULT_MAX_RETRY = 1;

    public Retry() {
        super(new RequestReLoginFunction(DEFAULT_MAX_RETRY));
    }

    public Retry(int maxRetryCount) {
        super(new RequestReLoginFunction(maxRetryCount), maxRetryCount);
    }
}
