/*
 * Download listener base class whose completion callback removes the stored MD5 entry for the
 * finished task's URL. Every other callback is an empty default, so subclasses override only the
 * ones they need.
 */
package com.drarezo.filedownloader;

import android.support.annotation.CallSuper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.drarezo.filedownloader.http.Md5Interceptor;

public abstract class DownloadCleanupListener extends FileDownloadListener {

    /**
     * Subclasses that override this must call super. Otherwise the MD5 entry for the URL stays in
     * the store, and the next request to that URL carries it again.
     */
    @Override
    @CallSuper
    protected void completed(BaseDownloadTask task) {
        Md5Interceptor.remove(task.getUrl());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
    }

}
