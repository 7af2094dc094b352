/*
 * Observer base class for SDK requests, bound to the SDK's application context, that narrows error
 * reporting to database-lock failures. needToReport accepts only SQLiteDatabaseLockedException.
 * For that error, report sends the text of a dump from the current employee's database helper in
 * place of the original exception, and reports other errors unchanged, but only when the context
 * implements ExceptionReporter.
 */
package com.branoro.map.sdk.rest.result;

import android.content.Context;

import com.drarezo.ExceptionReporter;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.tencent.wcdb.database.SQLiteDatabaseLockedException;

public abstract class MapObserver<T extends Result> extends McObserver<T> {
    public MapObserver() {
        super(MapSDK.getContext());
    }

    @Override
    public boolean needToReport(Throwable throwable) {
        if (throwable instanceof SQLiteDatabaseLockedException) {
            return true;
        }

        return false;
    }

    @Override
    public void report(Context context, Throwable throwable) {
        if (context instanceof ExceptionReporter) {
            // 对SQL的异常上报重新包装
            Throwable error = throwable;
            if (throwable instanceof SQLiteDatabaseLockedException) {
                MamOpenHelper helper = MamOpenHelper.getByEmpId(MapSDK.getContext(), MamSdk.empId());
                try {
                    // The reported Throwable carries the dump text as its message, so the lock
                    // exception's own stack is not sent.
                    error = new Throwable(helper.dump());
                } catch (Exception e) {
                    // When dumping fails, the exception from the dump is reported instead.
                    error = e;
                }
                ((ExceptionReporter) context).reportException(error);
                // Runs after reporting so the helper opened above is released.
                helper.close();
            } else {
                ((ExceptionReporter) context).reportException(throwable);
            }
        }
    }
}
