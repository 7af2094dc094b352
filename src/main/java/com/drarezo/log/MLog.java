/*
 * Static logging front end. init opens the Xlog file appender in a per-process directory and
 * installs it as the Log implementation. The level methods forward to one shared DefaultPrinter.
 * getLogConfig returns the LogConfigImpl singleton, so settings made there hold for the whole
 * process, and appenderClose shuts the appender that init opened.
 */
package com.drarezo.log;

import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class MLog {

    private static DefaultPrinter printer = new DefaultPrinter();
    private static LogConfigImpl logConfig = LogConfigImpl.getInstance();

    public static void init(@NonNull Context context, boolean isDebug) {
        // Passes an empty pubKey to the full overload.
        init(context, "", isDebug);
    }

    public static void init(@NonNull Context context, @NonNull String pubKey, boolean isDebug) {
        // getExternalFilesDir returns null when external storage is unavailable, and logs then go
        // under the internal files directory instead.
        File file = context.getExternalFilesDir(null);
        String path;
        //判断是否正常挂载SDCARD
        if (file == null) {
            path = context.getFilesDir().getAbsolutePath();
        } else {
            path = file.getAbsolutePath();
        }
        String processName = getProcessName(Process.myPid());
        // 以进程名（取不到时用进程号）作为目录后缀
        String processSuffix = "/" + (TextUtils.isEmpty(processName) ? String.valueOf(Process.myPid()) : processName).replace(":", "_");
        String logPath = path + "/log" + processSuffix;
        String cachePath = path + "/cacheLog" + processSuffix;
// 初始化xlog
        if (isDebug) {
            // Debug builds record from LEVEL_DEBUG upward and release builds from LEVEL_INFO; the
            // other arguments, including async appending and the same directories, are identical.
            Xlog.open(true, Xlog.LEVEL_DEBUG, Xlog.AppednerModeAsync, cachePath, logPath, "DrareZo", pubKey);
            // true to enable console print, set false in release version
            Xlog.setConsoleLogOpen(false);
        } else {
            Xlog.open(true, Xlog.LEVEL_INFO, Xlog.AppednerModeAsync, cachePath, logPath, "DrareZo", pubKey);
            // true to enable console print, set false in release version
            Xlog.setConsoleLogOpen(false);
        }
        // Routes Log's static calls to the Xlog appender opened above.
        Log.setLogImp(new Xlog());
    }

    /**
     * Returns the parent "log" directory that init's per-process folders sit under, using the same
     * external-or-internal fallback.
     */
    public static String getLogFolderPath(Context context) {
        File file = context.getExternalFilesDir(null);
        String path;
        //判断是否正常挂载SDCARD
        if (file == null) {
            path = context.getFilesDir().getAbsolutePath();
        } else {
            path = file.getAbsolutePath();
        }
        return path + "/log";
    }

    /**
     * 获取进程号对应的进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process command line with NUL separators. The method
            // returns null if the read fails or the file is empty, and init then falls back to the
            // pid.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim also strips NUL characters at either end, because their code is below a
                // space.
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            android.util.Log.e("ProcessUtils", "getProcessName read is fail. exception=" + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                android.util.Log.e("ProcessUtils", "getProcessName close is fail. exception=" + exception);
            }
        }
        return null;
    }


    /**
     * Delegates to Log.appenderClose to close the appender opened by init.
     */
    public static void appenderClose() {
        Log.appenderClose();
    }

    public static LogConfig getLogConfig() {
        // Hands out the singleton itself, so any changes apply to every later MLog call.
        return logConfig;
    }

    public static Printer tag(String tag) {
        return printer.tag(tag);
    }

    /**
     * 普通日志，支持格式化
     *
     * @param verbose 语句
     * @param args    格式化参数
     */
    public static void v(String verbose, Object... args) {
        printer.v(verbose, args);
    }

    /**
     * 普通日志
     *
     * @param verbose 语句
     */
    public static void v(Object verbose) {
        printer.v(verbose);
    }

    /**
     * 调试信息，支持格式化
     *
     * @param text 语句
     * @param args 格式化参数
     */
    public static void d(String text, Object... args) {
        printer.d(text, args);
    }

    /**
     * 调试信息
     *
     * @param text 语句
     */
    public static void d(Object text) {
        printer.d(text);
    }

    /**
     * 有帮助的信息，支持格式化
     *
     * @param text 语句
     * @param args 格式化参数
     */
    public static void i(String text, Object... args) {
        printer.i(text, args);
    }

    /**
     * 有帮助的信息
     *
     * @param text 语句
     */
    public static void i(Object text) {
        printer.i(text);
    }

    /**
     * 警告信息，支持格式化
     *
     * @param warning 语句
     * @param args    格式化参数
     */
    public static void w(String warning, Object... args) {
        printer.w(warning, args);
    }

    /**
     * 警告信息
     *
     * @param warning 语句
     */
    public static void w(Object warning) {
        printer.w(warning);
    }

    /**
     * 错误信息，支持格式化
     *
     * @param error 语句
     * @param args  格式化参数
     */
    public static void e(String error, Object... args) {
        printer.e(error, args);
    }

    /**
     * 错误信息
     *
     * @param error 语句
     */
    public static void e(Object error) {
        printer.e(error);
    }

    /**
     * 错误信息
     *
     * @param error 语句
     */
    public static void e(Throwable error) {
        printer.e(error);
    }

    public static void wtf(String wtf, Object... args) {
        printer.wtf(wtf, args);
    }

    public static void wtf(Object wtf) {
        printer.wtf(wtf);
    }

    public static void json(String json) {
        printer.json(json);
    }

    public static void xml(String xml) {
        printer.xml(xml);
    }

    public static void addLogStackClass(Class aClass) {
        printer.addLogStackClass(aClass);
    }
}
