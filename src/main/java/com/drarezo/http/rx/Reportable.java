package com.drarezo.http.rx;

import android.content.Context;

/**
 * An observer that decides whether an error is reported, and reports it.
 */
public interface Reportable {

    boolean needToReport(Throwable throwable);

    void report(Context context, Throwable throwable);
}
