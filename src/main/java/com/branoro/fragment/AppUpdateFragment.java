/*
 * Checks for a newer app version when the fragment is created, offers it in a dialog, downloads
 * the APK with FileDownloader and hands the finished file to the installer. checkForUpgrade
 * queries the REST client off the main thread and passes the result to showDownloadDialog. If the
 * user accepts, a download task and a radial progress dialog are created. The task's listener
 * posts RefreshAppUpdateProgressEvent objects on EventBus, and the fragment receives them on the
 * main thread between onAttach and onDetach. The registered callback fires when the check fails,
 * when there is no newer version, or when the update dialog closes without the user accepting.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.filedownloader.DownloadCleanupListener;
import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.filedownloader.http.Md5Interceptor;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.AppUpdateUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.widget.UpdateAppDialog;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: app升级
 */
public class AppUpdateFragment extends RxFragment {
    /**
     * Null until the user accepts the update, so each event handler checks it before touching it.
     */
    private Dialog mProgressDialog;
    /**
     * Signals that the update flow ended without a download being started.
     */
    public interface CheckAppUpdateBackCall {
        void appUpdateBackCall();
    }

    /**
     * Should be set before the check result arrives; while it is null, every place that would call
     * it skips the call.
     */
    public void setCheckAppUpdateBackCall(CheckAppUpdateBackCall checkAppUpdateBackCall) {
        this.checkAppUpdateBackCall = checkAppUpdateBackCall;
    }

    private CheckAppUpdateBackCall checkAppUpdateBackCall;
    /**
     * Set when the user accepts the update; the dismiss listener reads it to tell acceptance apart
     * from closing the dialog.
     */
    private boolean isUpdate = false;
    private boolean isUpdateDialogShow = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here and unregistration in onDetach limit progress events to the time the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForUpgrade(); //检查更新
    }

    private void checkForUpgrade() {
        MapSDK.provideMapRestClient(getContext())
                .checkUpdate(2, "YOUR_APP_KEY", "1.0.2.210522001")
                .subscribeOn(Schedulers.io())
                .filter(result -> (result != null && !isUpdateDialogShow))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onSuccess(Result<CheckUpdate> result) throws Exception {
                        showDownloadDialog(result.getData().getLatestVersion());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        if (checkAppUpdateBackCall != null) {
                            checkAppUpdateBackCall.appUpdateBackCall();//更新失败
                        }

                    }
                });
    }

    private void showDownloadDialog(VersionInfo versionInfo) {

        // After this refresh, version, release note and bundle URL are read from
        // MamSdk.appVersion() rather than from versionInfo.
        MamSdk.refreshAppVersion(versionInfo);
        // With no stored version, or no newer one, the flow ends at once through the callback and
        // no dialog is shown.
        if (MamSdk.appVersion() == null || !MamSdk.appVersion().hasNewVersion()) {
            //不需要更新
            if (checkAppUpdateBackCall != null) {
                checkAppUpdateBackCall.appUpdateBackCall();
            }
        } else {
            // Formatted tip carrying the version number, then the release note on a new line.
            String message = String.format(getActivity().getString(R.string.tips_version_update), MamSdk.appVersion().getVersion()) + "\n" +
                    MamSdk.appVersion().getReleaseNote();

            UpdateAppDialog.Builder builder = new UpdateAppDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.dialog_tips))
                    .setMessage(message)
                    .setPositiveButton(null, view -> {
                        // Set before builder.dismiss() so the dismiss listener sees it and does
                        // not report a skipped update.
                        isUpdate = true;
                        builder.dismiss();
                        // For version "2.0.1" this gives "com_example_app_v2.0.1.apk" inside
                        // URL.CACHE_PATH.
                        String fileName =  "com_example_app_v" + MamSdk.appVersion().getVersion() + ".apk";

                        final BaseDownloadTask task = createDownloadTask(MamSdk.appVersion().getBundle(), URL.CACHE_PATH, fileName);
                        mProgressDialog = DialogUtil.showRadialProgressDialog(getActivity(), versionInfo.getVersion());
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        // A forced update makes the progress dialog impossible to cancel with the
                        // back key.
                        mProgressDialog.setCancelable(!versionInfo.isForceUpdate());
                        mProgressDialog.show();
                        // Started after the progress dialog exists, so the first progress event
                        // finds mProgressDialog set.
                        task.start();

                    })
                    .setForceUpdate(versionInfo.isForceUpdate());

            // The listener calls back only when isUpdate is still false, meaning the dialog closed
            // without acceptance.
            McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isUpdate) {//未选择更新
                        if (checkAppUpdateBackCall != null) {
                            checkAppUpdateBackCall.appUpdateBackCall();
                        }
                    }
                }
            });
            dialogFragment.setCancelable(true);
            dialogFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {


        // Integer.MIN_VALUE marks a failed download. The -1 value posted by the listener is not
        // this marker: it falls into the next branch and is passed to the widget as is.
        if (event.getProgress() == Integer.MIN_VALUE) {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
            MLog.d("download fail");
        } else if (event.getProgress() <= 100) {//下载中
            if (null != mProgressDialog) {
                if (!mProgressDialog.isShowing()) mProgressDialog.show();
                RadialProgressWidget radialProgressWidget = mProgressDialog.findViewById(R.id.radial_view);
                radialProgressWidget.setCurrentValue(event.getProgress());
                radialProgressWidget.invalidate();
            }
        } else {//下载完成
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
            MLog.d("download complete");
            MLog.d(event.getPath());

            // Passes the downloaded file path and the texts for the install-permission prompt to
            // the installer helper.
            AppUpdateUtils.installUpdate(getActivity(),event.getPath(), getActivity().getString(R.string.need_install_permission),
                    getActivity().getString(R.string.install_setting),
                    getActivity().getString(android.R.string.cancel));


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The target is path plus separator plus fileName. setForceReDownload(true) makes
     * FileDownloader fetch the file again even if it already exists.
     */
    private BaseDownloadTask createDownloadTask(String url, String path, String fileName) {

        return FileDownloader.getImpl().create(url).setPath(TextUtils.concat(path, File.separator, fileName).toString()).setListener(new DownloadCleanupListener() {
            // Stays -1 until a usable length is found, then is reused for later progress calls.
            private long realTotalBytes = -1;

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                try {
                    //totalBytes 无效时改用文件真实大小计算进度
                    if (isInvalidBytes(soFarBytes, totalBytes)) {
                        if (realTotalBytes == -1) {
                            //获取操作的文件块大小
                            long realLength = DownloadManager.getInstance().getLength();
                            // A length is accepted only if it is non-zero and not smaller than the
                            // bytes already received.
                            if (realLength != 0 && realLength >= soFarBytes) {
                                realTotalBytes = realLength;
                            }
                        }

                        // Example: 3000 of 12000 bytes posts 25. While realTotalBytes is still -1,
                        // this branch fails and -1 is posted.
                        if (realTotalBytes >= soFarBytes) {
                            // The 100L factor makes the product a long, so large byte counts
                            // cannot overflow int before the division.
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent((int) ((soFarBytes * 100L) / realTotalBytes), task.getTargetFilePath(), getXMd5()));
                        } else {
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, task.getTargetFilePath(), getXMd5()));
                        }
                    } else {
                        // Example: 1000 of 4000 bytes gives (1000 * 100) / 4000 = 25.
                        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent((int) ((soFarBytes * 100L) / totalBytes), task.getTargetFilePath(), getXMd5()));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    // Any failure while computing progress still posts -1 instead of stopping the
                    // progress updates.
                    EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, task.getTargetFilePath(), getXMd5()));
                }

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Integer.MAX_VALUE is the completion marker that sends the handler into its
                // install branch.
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, task.getTargetFilePath(), getXMd5()));
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(e));
            }

            private String getXMd5() {
                // Falls back to an empty string when no Md5Interceptor is available.
                String xMd5 = "";
                Md5Interceptor md5Interceptor = DownloadManager.getMd5Interceptor();
                if (md5Interceptor != null) {
                    xMd5 = md5Interceptor.getHeader("X-Md5");
                }
                return xMd5;
            }

            private boolean isInvalidBytes(int soFarBytes, int totalBytes) {
                // A total of 0 or -1, or one smaller than the bytes received, counts as unknown.
                return totalBytes == 0 || totalBytes == -1 || soFarBytes > totalBytes;
            }
        }).setForceReDownload(true);
    }


}
