/*
 * Checks that when traffic recording fails inside its Rx chain, both through TrafficMonitor's
 * async call and through McTrafficStats.save, the error is not passed to RxJavaPlugins' global
 * error handler.
 */
package com.drarezo.http.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficMonitorTest {

    @After
    public void tearDown() {
        // Restores the default schedulers and error handler changed by the test.
        RxJavaPlugins.reset();
    }

    @Test
    public void failedRecordingIsSwallowedNotSentToTheGlobalHandler() {
        final List<Throwable> errors = new ArrayList<>();
        // IO work runs on this thread, so any error would reach the handler before the assertion.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setErrorHandler(errors::add);
        // a context without a base: reading its preferences throws inside the recording
        Context broken = new ContextWrapper(null);
        new TrafficMonitor().recordTrafficAsync(broken);
        new McTrafficStats().save(broken);
        // An empty list means the failure was handled inside both calls.
        assertEquals(Collections.emptyList(), errors);
    }
}
