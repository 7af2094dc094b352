/*
 * Sets up the FileDownloader engine with an OkHttp client that carries an MD5 interceptor and a
 * foreground-service notification. It also keeps a singleton that runs tasks one at a time through
 * a serial queue and holds a list of paused tasks. configure, or init, must run before getLength
 * or getMd5Interceptor return anything useful, since it creates the static interceptor they read.
 * collectPausedTasks shuts the queue down and moves its unstarted tasks into the paused list.
 * restorePausedTasks re-queues them into a fresh queue. clearQueues and destroy tear this state
 * down.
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

public final class DownloadManager {

    /**
     * Serialises reads of the interceptor's last-seen headers in getLength.
     */
    private static final Object LOCK = new Object();

    private static volatile DownloadManager instance;
    private static final int CONNECT_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;
    /**
     * Created lazily by queueTask and set back to null after each shutdown in clearQueues and
     * collectPausedTasks.
     */
    private FileDownloadSerialQueue downloadQueue;

    private static Md5Interceptor md5Interceptor;

    /**
     * Holds tasks taken from a shut-down queue or added by hand. Null and empty both count as
     * having none.
     */
    private List<BaseDownloadTask> pausedTasks;

    public static void init(final Context context, boolean debug) {
        // Uses the default client builder, with 30-second connect and read timeouts.
        configure(context, createHttpClientBuilder(context), debug);
    }

    /**
     * Each call replaces the static interceptor and adds it to the given builder, so the builder
     * should not be reused across calls.
     */
    public static void configure(final Context context, OkHttpClient.Builder builder, boolean debug) {
        md5Interceptor = new Md5Interceptor(context.getApplicationContext());
        builder.addNetworkInterceptor(md5Interceptor);

        String notificationTitle = context.getString(R.string.default_filedownloader_notification_title);
        String notificationContent = context.getString(R.string.default_filedownloader_notification_content);
        // The channel id, channel name and small icon are looked up by resource name in the host
        // app's package. The app must therefore define notification_channel_other_id,
        // notification_channel_other_name and the ic_statusbar drawable, or getString fails when
        // the identifier is 0.
        String channelId = context.getString(context.getResources().getIdentifier("notification_channel_other_id", "string", context.getPackageName()));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setSmallIcon(context.getResources().getIdentifier("ic_statusbar", "drawable", context.getPackageName()));


        // The context's application context must be an Application instance, or this cast throws.
        FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext())
                .connectionCreator(new OkHttp3Connection.Creator(builder))
                .foregroundServiceConfig(new ForegroundServiceConfig.Builder()
                        .notificationChannelName(context.getString(context.getResources().getIdentifier("notification_channel_other_name", "string", context.getPackageName())))
                        .needRecreateChannelId(true)
                        .notification(notificationBuilder.build())
                        .build()
                ).commit();
    }

    public static OkHttpClient.Builder createHttpClientBuilder(final Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return builder;
    }


    public static DownloadManager getInstance() {
        // Double-checked locking on the volatile field, so only the first concurrent caller builds
        // the instance.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public BaseDownloadTask createTask(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setListener(listener);
    }


    /**
     * Reads the Content-Length header of the last response seen by the interceptor.
     */
    public long getLength() {
        // Returns 0 when there is no interceptor, when no response has been seen, or when the
        // header is empty or not all digits. It also returns 0 when parsing throws, for example
        // with a 20-digit value that overflows a long.
        if (md5Interceptor != null) {
            synchronized (LOCK) {
                try {
                    final String sizeHeader = md5Interceptor.getHeader("Content-Length");
                    if (!TextUtils.isEmpty(sizeHeader) && TextUtils.isDigitsOnly(sizeHeader)) {
                        return Long.parseLong(sizeHeader);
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

    public boolean hasQueuedTasks() {
        // A working task id of 0 means the queue exists but is idle.
        return downloadQueue != null && downloadQueue.getWorkingTaskId() != 0;

    }

    public boolean hasPausedTasks(){
        return pausedTasks!=null&&pausedTasks.size()>0;
    }
    public void queueTask(BaseDownloadTask task) {
        if (downloadQueue == null) {
            downloadQueue = new FileDownloadSerialQueue();
        }
        downloadQueue.enqueue(task);
    }

    /**
     * Unlike collectPausedTasks, this discards the unstarted tasks instead of keeping them.
     */
    public void clearQueues() {
        if (downloadQueue != null) {
            downloadQueue.shutdown();
            downloadQueue = null;
        }
        if (pausedTasks != null) {
            pausedTasks.clear();
            pausedTasks = null;
        }
    }

    /***
     * 清空队列并返回未开始的任务集合
     *
     * @return 未开始的任务集合
     */
    public List<BaseDownloadTask> collectPausedTasks() {
        // Returns null when no queue is running, even if a paused list already exists.
        if (downloadQueue == null) {
            return null;
        }
        // Tasks from this shutdown are appended after those already paused, so earlier pauses keep
        // their place in front.
        if (pausedTasks != null) {
            List<BaseDownloadTask> addedTasks = downloadQueue.shutdown();
            pausedTasks.addAll(addedTasks);
        } else {
            pausedTasks = downloadQueue.shutdown();
        }
        downloadQueue = null;
        return pausedTasks;
    }

    public void addPausedTask(BaseDownloadTask task) {
        if (pausedTasks == null) {
            pausedTasks = new ArrayList<>();
        }
        pausedTasks.add(task);
    }

    /**
     * Calls reuse() on each paused task before re-queueing it. The paused list is then dropped, so a
     * second call does nothing.
     */
    public void restorePausedTasks() {
        if (pausedTasks == null) {
            return;
        }
        // Tasks are enqueued in list order, so they resume in the order they were paused.
        for (BaseDownloadTask pausedTask : pausedTasks) {
            pausedTask.reuse();
            queueTask(pausedTask);
        }
        pausedTasks = null;
    }

    /**
     * pauseAll stops every running task in the engine, not only queued ones. Clearing the instance
     * makes the next getInstance build a fresh manager, while the static interceptor is kept.
     */
    public void destroy() {
        if (downloadQueue != null) {
            downloadQueue.shutdown();
        }
        FileDownloader.getImpl().pauseAll();
        instance = null;
    }

}
