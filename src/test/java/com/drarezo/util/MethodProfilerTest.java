/*
 * Runs MethodProfiler.recordCost on a second thread while the test thread keeps recording and
 * calling logAndReset for two seconds. The test passes only if no RuntimeException escapes
 * logAndReset.
 */
package com.drarezo.util;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MethodProfilerTest {

    @Test
    public void loggingWhileAnotherThreadRecordsTheSameMethodDoesNotFail() throws Exception {
        // Both threads record under this one Method, so they work on the same entry.
        Method method = Object.class.getMethod("toString");
        AtomicBoolean done = new AtomicBoolean();
        Thread recorder = new Thread(() -> {
            while (!done.get()) MethodProfiler.recordCost(method, 1);
        });
        recorder.start();
        Throwable failure = null;
        try {
            // The loop stops after two seconds or at the first caught failure.
            for (long end = System.currentTimeMillis() + 2_000; System.currentTimeMillis() < end && failure == null; ) {
                MethodProfiler.recordCost(method, 1);
                try {
                    MethodProfiler.logAndReset("profile");
                } catch (RuntimeException e) {
                    failure = e;
                }
            }
        } finally {
            // The finally block stops and joins the recorder even if the loop throws, so the
            // thread does not outlive the test.
            done.set(true);
            recorder.join();
        }
        assertNull(failure);
    }
}
