/*
 * Checks DownloadManager's HTTP client and its task queue against a local HttpServer on an
 * ephemeral port. The server records the Request-MD5 header of every request and answers a fixed
 * five-byte body with a Content-MD5 header, so the test can see the interceptor store the returned
 * hash and send it back on the next request to the same URL. The queue test binds a do-nothing
 * Binder as the download service, so started tasks never progress and stay as they were left. This
 * makes pausing into the paused list, clearing it, and restoring it deterministic.
 */
package com.drarezo.filedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import com.drarezo.filedownloader.http.Md5Interceptor;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private HttpServer server;
    /**
     * One entry per request in arrival order; null when the request carried no Request-MD5 header.
     */
    private final List<String> requestMd5 = new ArrayList<>();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestMd5.add(exchange.getRequestHeaders().getFirst("Request-MD5"));
            byte[] body = "hello".getBytes("UTF-8");
            // A fixed header value that the interceptor is expected to store per URL.
            exchange.getResponseHeaders().add("Content-MD5", "5d41402abc4b2a76b9719d911017c592");
            // A content length of 5, the number getLength is expected to report.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base ends with a slash, so paths are appended directly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void md5InterceptorRecordsContentMd5AndLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OkHttpClient.Builder builder = DownloadManager.createHttpClientBuilder(app);
        // configure adds its interceptors to the builder, so it must run before build.
        DownloadManager.configure(app, builder, true);
        OkHttpClient client = builder.build();
        try (Response response = client.newCall(new Request.Builder().url(base + "app.apk").build()).execute()) {
            assertEquals("hello", response.body().string());
        }
        assertEquals(5, DownloadManager.getInstance().getLength());
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Interceptor.get(base + "app.apk"));
        // The second request to the same URL must carry the stored hash as Request-MD5; the first
        // carried none, giving [null, hash].
        client.newCall(new Request.Builder().url(base + "app.apk").build()).execute().close();
        assertEquals(java.util.Arrays.asList(null, "5d41402abc4b2a76b9719d911017c592"), requestMd5);
    }

    @Test
    public void queuedTasksBecomePausedAndComeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the download service answers nothing, so a started task stays the working one
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), new Binder());
        // init runs after the stub binding is registered, so the manager's service connection
        // reaches the Binder above.
        DownloadManager.init(app, true);
        DownloadManager manager = DownloadManager.getInstance();
        String dir = app.getFilesDir().getAbsolutePath();
        BaseDownloadTask first = manager.createTask(base + "a", dir + "/a", new Listener());
        BaseDownloadTask second = manager.createTask(base + "b", dir + "/b", new Listener());

        // With nothing paused yet, collectPausedTasks gives null rather than an empty list.
        assertNull(manager.collectPausedTasks());
        manager.queueTask(first);
        manager.queueTask(second);
        // Waits until the first task is the queue's working one and has started.
        waitForQueue(manager, first);
        // Runs main-thread work posted while the tasks were queued, before pausing.
        shadowOf(Looper.getMainLooper()).idle();

        // the working task is paused, the waiting one is handed back
        List<BaseDownloadTask> paused = manager.collectPausedTasks();
        assertEquals(1, paused.size());
        assertSame(second, paused.get(0));
        assertEquals(FileDownloadStatus.paused, first.getStatus());
        assertFalse(manager.hasQueuedTasks());
        assertTrue(manager.hasPausedTasks());
        // clearQueues also drops the paused list.
        manager.clearQueues();
        assertFalse(manager.hasPausedTasks());

        // a task paused mid-download is queued again
        manager.addPausedTask(first);
        // Restoring moves every paused task back into the queue and empties the paused list.
        manager.restorePausedTasks();
        assertFalse(manager.hasPausedTasks());
        // With null there is no working task to check, only that the queue is non-empty again.
        waitForQueue(manager, null);
        manager.destroy();
    }

    // the queue names its working task before it starts it: wait until that task has started too
    private static void waitForQueue(DownloadManager manager, BaseDownloadTask working) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds; the assertion after the loop fails if
        // the queue never filled.
        for (int i = 0; i < 100 && !(manager.hasQueuedTasks()
                && (working == null || working.getStatus() != FileDownloadStatus.INVALID_STATUS)); i++) Thread.sleep(50);
        assertTrue(manager.hasQueuedTasks());
    }

    /**
     * Every callback does nothing; createTask only needs some listener, and the tests check task
     * status directly.
     */
    private static class Listener extends FileDownloadListener {
        @Override protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) { }
        @Override protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) { }
        @Override protected void completed(BaseDownloadTask task) { }
        @Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) { }
        @Override protected void error(BaseDownloadTask task, Throwable e) { }
        @Override protected void warn(BaseDownloadTask task) { }
    }
}
