/*
 * Sets up the FileDownloader library once per process and wraps it in a lazily created singleton
 * that runs downloads one at a time. The static init methods must run before any download. They
 * add a network interceptor to an OkHttp client builder, build the foreground-service notification
 * from app resources, and commit the library setup with an OkHttp-based connection creator. The
 * singleton owns a serial queue and a list of paused tasks: pauseQueue moves queued tasks into
 * that list, resumePauseTasks moves them back, and shutdownQueue or destroy drop them.
 */
package com.drarezo.filedownloader;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.util.FileDownloadSerialQueue;
import com.drarezo.filedownloader.http.Md5Interceptor;
import com.drarezo.filedownloader.http.OkHttp3Connection;
import com.drarezo.http.R;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class MideaFileDownloader {
    private static final int READ_TIMEOUT = 30; // 读超时，以秒为单位
    private static final int CONNECT_TIMEOUT = 30; // 连接超时，以秒为单位

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * destroy resets it, so the next getInstance builds a fresh instance with no queue or paused
     * tasks.
     */
    private static volatile MideaFileDownloader INSTANCE;
    private static final Object LENGTH_OBJ = new Object();
    private FileDownloadSerialQueue mQueue;
    private List<BaseDownloadTask> mPauseTasks;
    /**
     * Static and shared by every instance, and set only by init; until init runs, getLength
     * returns 0 and getMd5Interceptor returns null.
     */
    private static Md5Interceptor md5Interceptor;

    public static void init(Context context, boolean debug) {
        init(context, getDefaultOkHttpClientBuilder(context), debug);
    }

    /**
     * The channel id, channel name and small icon are looked up by name in the host app's package,
     * so the host must define those resources; getIdentifier yields 0 for a missing name and
     * getString(0) then throws.
     */
    public static void init(Context context, OkHttpClient.Builder builder, boolean debug) {
        md5Interceptor = new Md5Interceptor(context.getApplicationContext());
        builder.addNetworkInterceptor(md5Interceptor);

        String defaultNotificationTitle = context.getString(R.string.default_filedownloader_notification_title);
        String defaultNotificationContent = context.getString(R.string.default_filedownloader_notification_content);
        String channelId = context.getString(context.getResources().getIdentifier("notification_channel_other_id", "string", context.getPackageName()));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle(defaultNotificationTitle)
                .setContentText(defaultNotificationContent)
                .setSmallIcon(context.getResources().getIdentifier("ic_statusbar", "drawable", context.getPackageName()));

        // Requires a context whose application context is an Application, because of the cast; the
        // interceptor added above reaches every download through the connection creator built from
        // this builder.
        FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext())
                .connectionCreator(new OkHttp3Connection.Creator(builder))
                .foregroundServiceConfig(new ForegroundServiceConfig.Builder()
                        .notificationChannelName(context.getString(context.getResources().getIdentifier("notification_channel_other_name", "string", context.getPackageName())))
                        .needRecreateChannelId(true)
                        .notification(notificationBuilder.build())
                        .build())
                .commit();

    }

    public static OkHttpClient.Builder getDefaultOkHttpClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return builder;
    }


    public static MideaFileDownloader getInstance() {
        if (INSTANCE == null) {
            synchronized (MideaFileDownloader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MideaFileDownloader();
                }
            }
        }

        return INSTANCE;
    }

    public BaseDownloadTask newTask(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }

    /**
     * Parses the Content-Length header held by the interceptor, e.g. "1048576" gives 1048576. A
     * missing, empty or non-digit value such as "-1" gives 0, and so does a parse failure such as
     * a value too large for a long.
     */
    public long getLength() {
        if (md5Interceptor != null) {
            synchronized (LENGTH_OBJ) {
                try {
                    String val = md5Interceptor.getHeader("Content-Length");
                    if (!TextUtils.isEmpty(val) && TextUtils.isDigitsOnly(val)) {
                        return Long.parseLong(val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return 0;
    }

    public static Md5Interceptor getMd5Interceptor() {
        return md5Interceptor;
    }

    public boolean hasRunningQueueTask() {
        // Treats a working task id of 0 as an idle queue; with no queue at all, nothing is
        // running.
        return mQueue != null && mQueue.getWorkingTaskId() != 0;
    }

    public boolean hasPauseTask() {
        return mPauseTasks != null && mPauseTasks.size() > 0;
    }

    /**
     * Creates the queue lazily, so enqueuing after pauseQueue or shutdownQueue starts a new queue.
     */
    public void enqueue(BaseDownloadTask task) {
        if (mQueue == null) {
            mQueue = new FileDownloadSerialQueue();
        }

        mQueue.enqueue(task);
    }

    /**
     * Unlike pauseQueue, this forgets the tasks left in the queue and clears any paused ones, so
     * resumePauseTasks has nothing to restart afterwards.
     */
    public void shutdownQueue() {
        if (mQueue != null) {
            mQueue.shutdown();
            mQueue = null;
        }

        if (mPauseTasks != null) {
            mPauseTasks.clear();
        }
        mPauseTasks = null;
    }

    /**
     * Tasks handed back by shutdown are appended to any already paused, so repeated pauses
     * accumulate. The returned list is the stored list itself, and the result is null when no
     * queue exists.
     */
    public List<BaseDownloadTask> pauseQueue() {
        if (mQueue == null) {
            return null;
        }
        if (mPauseTasks != null) {
            List<BaseDownloadTask> tmp = mQueue.shutdown();
            mPauseTasks.addAll(tmp);
        } else {
            mPauseTasks = mQueue.shutdown();
        }
        mQueue = null;
        return mPauseTasks;
    }

    public void addPauseTask(BaseDownloadTask task) {
        if (mPauseTasks == null) {
            mPauseTasks = new ArrayList<>();
        }
        mPauseTasks.add(task);
    }

    /**
     * Each task is reused before it is enqueued again so the same task object can start anew; the
     * list is dropped afterwards, so a second call does nothing.
     */
    public void resumePauseTasks() {
        if (mPauseTasks == null) {
            return;
        }

        for (BaseDownloadTask pauseTask : mPauseTasks) {
            pauseTask.reuse();
            enqueue(pauseTask);
        }

        mPauseTasks = null;
    }

    /**
     * pauseAll pauses every task the library runs, not only queued ones; clearing INSTANCE makes
     * the next getInstance return a new object.
     */
    public void destroy() {
        if (mQueue != null) {
            mQueue.shutdown();
        }

        FileDownloader.getImpl().pauseAll();

        INSTANCE = null;
    }
}
