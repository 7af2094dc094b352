/*
 * Fluent logging settings; each setter returns a LogConfig, so calls can be chained.
 */
package com.drarezo.log;

public interface LogConfig {
    LogConfig setEnable(boolean enable);

    LogConfig setTag(String tag);

    LogConfig setStackPattern(String stackPattern);

    LogConfig setShowThreadInfo(boolean showThreadInfo);

    LogConfig setLogLevel(int logLevel);

    LogConfig addParsers(Class<? extends LogParser>...parsers);

}
