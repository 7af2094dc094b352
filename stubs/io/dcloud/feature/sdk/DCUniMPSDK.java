/*
 * Stand-in for the mini-program host (DCloud uni-MP SDK, not to be had here): initialize calls
 * back at once; releaseWgtToRunPathFromePath unpacks a .wgt (a zip) into the app's run folder
 * (files/unimp/<appId>/www) and calls back 1 or an error code; isExistsApp looks there; startApp
 * opens the host's plain mini-program screen (DCUniMPActivity) with the app id.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.ICallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    /** Callback codes: released, the .wgt is missing, the .wgt cannot be unpacked. */
    public static final int RELEASE_OK = 1, ERROR_NO_WGT = -1001, ERROR_UNPACK = -1002;

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;

    public interface IDCUNIMPPreInitCallback {
        void onInitFinished(boolean success);
    }

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUNIMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        if (callback != null) callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return context != null;
    }

    /** The folder an app runs from once released. */
    public File getAppRunPath(String appId) {
        return new File(context.getFilesDir(), "unimp/" + appId + "/www");
    }

    public boolean isExistsApp(String appId) {
        String[] files = getAppRunPath(appId).list();
        return files != null && files.length > 0;
    }

    public void releaseWgtToRunPathFromePath(String appId, String wgtPath, ICallBack callBack) {
        File wgt = new File(wgtPath);
        if (!wgt.isFile()) {
            callBack.onCallBack(ERROR_NO_WGT, "no wgt at " + wgtPath);
            return;
        }
        File runPath = getAppRunPath(appId);
        deleteAll(runPath);
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(wgt))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File out = new File(runPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
        } catch (IOException e) {
            entries = 0;
        }
        if (entries == 0) {
            deleteAll(runPath);
            callBack.onCallBack(ERROR_UNPACK, "cannot unpack " + wgtPath);
        } else {
            callBack.onCallBack(RELEASE_OK, runPath.getAbsolutePath());
        }
    }

    public void startApp(Context context, String appId) throws Exception {
        if (!isExistsApp(appId)) throw new Exception("mini-program " + appId + " is not released");
        Intent intent = new Intent(context, DCUniMPActivity.class)
                .putExtra(DCUniMPActivity.EXTRA_APP_ID, appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
