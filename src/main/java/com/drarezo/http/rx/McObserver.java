/*
 * Base observer that sorts Result items by code: onSuccess runs for codes 0 and 1, and every other
 * case goes to onError. onError runs the toast check, onFailed, optional reporting and then
 * onFinal, in that order. The terminated flag is set whenever onNext raises an error itself, and
 * it stops onComplete from calling onFinal a second time. The class is also its own Disposable,
 * forwarding to the upstream handle saved in onSubscribe.
 */
package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class McObserver<T> implements Reportable, Observer<T>, Disposable {

    private static final String TAG = "McObserver";
    protected Context mContext;
    protected Disposable mDisposable;
    private boolean terminated;

    public McObserver(Context context) {
        // Keeps the application context rather than the one passed in, so a short-lived caller
        // context is not held by the observer.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    public abstract void onSuccess(T body) throws Exception;

    public abstract void onFailed(Throwable e);

    public void onFinal() {

    }

    @Override
    public void onNext(T result) {
        // Items that arrive before onSubscribe are dropped, because isDisposed reports true while
        // mDisposable is null.
        if (!isDisposed()) {
            if (result instanceof Result) {
                int code = ((Result) result).getCode();
                String msg = ((Result) result).getMsg();
                switch (code) {
                    case 0:
                    case 1:
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            // An exception thrown by onSuccess is passed to onError, so a failure
                            // while handling the body reaches onFailed like any server error.
                            terminated = true;
                            onError(e);
                        }
                        break;
                    case -1: {
                        terminated = true;
                        // 返回 -1 时以 IgnoreException 交给 onError
                        onError(new IgnoreException());
                        break;
                    }
                    case 30004:
                    case 60004: {
                        terminated = true;
                        onError(new AccessTokenExpiredException(code, msg));
                        break;
                    }
                    default: {
                        terminated = true;
                        // 服务端返回错误, 统一交给error来处理
                        onError(new McHttpException(code, msg));
                    }
                }
            } else {
                try {
                    onSuccess(result);
                } catch (Exception e) {
                    terminated = true;
                    onError(e);
                }
            }
        }
    }

    /**
     * Reached both from upstream and from onNext; onFinal always runs last, after onFailed and any
     * report.
     */
    @Override
    public void onError(Throwable e) {
        if (showToast(e)) {
            ErrorHandler.showError(mContext, e);
        }
        onFailed(e);
        if (needToReport(e)) {
            report(mContext, e);
        }
        onFinal();
    }

    @Override
    public void onComplete() {
        // Without this check, onFinal would run twice when an error raised in onNext is followed
        // by a normal completion.
        if (!terminated) {
            onFinal();
        }
    }

    /**
     * 默认为false,子类可以覆写此方法控制toast
     *
     * @param e throwable
     * @return true 弹出toast false不需要弹出toast
     */
    public boolean showToast(Throwable e) {
        return false;
    }

    /**
     * 是否需要上报
     */
    @Override
    public boolean needToReport(Throwable throwable) {
        return false;
    }

    @Override
    public void dispose() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        //mDisposable为空或者已经disposed则为true
        return mDisposable == null || mDisposable.isDisposed();
    }
}
