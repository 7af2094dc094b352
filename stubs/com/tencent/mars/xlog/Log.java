/*
 * Stand-in for Tencent Mars xlog's Log front (native, not to be had here): hands each line to the
 * LogImp that is set (the Xlog stand-in); without one, lines go nowhere.
 */
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;

    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderClose();
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        if (logImp != null) logImp.appenderClose();
    }

    public static void v(String tag, String msg) { write(LEVEL_VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { write(LEVEL_DEBUG, tag, msg); }
    public static void i(String tag, String msg) { write(LEVEL_INFO, tag, msg); }
    public static void w(String tag, String msg) { write(LEVEL_WARNING, tag, msg); }
    public static void e(String tag, String msg) { write(LEVEL_ERROR, tag, msg); }
    public static void f(String tag, String msg) { write(LEVEL_FATAL, tag, msg); }

    private static void write(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) imp.log(level, tag, msg);
    }
}
