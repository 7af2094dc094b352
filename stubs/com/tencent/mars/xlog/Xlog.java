/*
 * Stand-in for Tencent Mars Xlog (native appender, not to be had here): open() sets the level and
 * the log folder; each line at or above the level is appended as plain text to
 * <logDir>/<prefix>_<yyyyMMdd>.log (buffered, flushed and closed by appenderClose), and echoed to
 * android.util.Log when the console log is open.
 */
package com.tencent.mars.xlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This stub's open ignores isLoadLib, mode, cacheDir and pubKey, so lines are never compressed or
 * encrypted, unlike Mars Xlog, which compresses each line, encrypts it when pubKey is given, and
 * buffers through a cache in cacheDir.
 */
public class Xlog implements Log.LogImp {
    public static final int LEVEL_DEBUG = Log.LEVEL_DEBUG;
    public static final int LEVEL_INFO = Log.LEVEL_INFO;
    public static final int AppednerModeAsync = 0;

    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};
    private static int level = LEVEL_INFO;
    private static String logDir;
    private static String namePrefix;
    private static boolean console;
    private static BufferedWriter writer;

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
        synchronized (Xlog.class) {
            closeWriter();
            Xlog.level = level;
            Xlog.logDir = logDir;
            Xlog.namePrefix = namePrefix;
        }
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        console = isOpen;
    }

    @Override
    public void log(int lvl, String tag, String msg) {
        if (lvl < level) return;
        if (console) android.util.Log.println(Math.min(lvl + 2, 7), tag, msg);
        synchronized (Xlog.class) {
            if (logDir == null) return;
            Date now = new Date();
            try {
                if (writer == null) {
                    File dir = new File(logDir);
                    dir.mkdirs();
                    String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
                    writer = new BufferedWriter(new FileWriter(new File(dir, namePrefix + "_" + day + ".log"), true));
                }
                writer.write("[" + LEVELS[Math.max(0, Math.min(lvl, 5))] + "]["
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "]["
                        + android.os.Process.myPid() + ", " + Thread.currentThread().getId() + "][" + tag + "] " + msg);
                writer.newLine();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closeWriter();
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
