package com.drarezo.util;

import com.drarezo.log.MLog;

/**
 * Records an event code with its message in the app log.
 */
public class LogReporter {

    public static void report(String code, String message) {
        MLog.tag("LogReporter").w("[%s] %s", code, message);
    }
}
