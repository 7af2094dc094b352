/*
 * Holds the single process-wide logging configuration, which the fluent setters change and the
 * getters read back. Instances come only from getInstance, which uses double-checked locking on
 * the volatile field so that concurrent first calls still create one object. Parsers are created
 * by reflection and kept in a list that getParsers hands out directly.
 */
package com.drarezo.log;

import android.text.TextUtils;

import com.drarezo.log.pattern.StackTracePattern;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. Defaults are enabled, thread info shown, level LEVEL_DEBUG and tag "MLog".
 */
class LogConfigImpl implements LogConfig {

    private boolean enable = true;
    private String tag;
    private String stackPattern;
    private boolean showThreadInfo = true;
    private int logLevel = Log.LEVEL_DEBUG;

    private static volatile LogConfigImpl instance;
    private List<LogParser> parsers = new ArrayList<>();

    private LogConfigImpl() {
    }

    static LogConfigImpl getInstance() {
        if (instance == null) {
            synchronized (LogConfigImpl.class) {
                if (instance == null) {
                    instance = new LogConfigImpl();
                }
            }
        }
        return instance;
    }


    @Override
    public LogConfig setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public LogConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public LogConfig setStackPattern(String stackPattern) {
        this.stackPattern = stackPattern;
        return this;
    }

    /**
     * Returns null when no pattern is set; otherwise the pattern is compiled again on each call
     * and applied to the element.
     */
    public String formatStackElement(StackTraceElement element) {
        if (TextUtils.isEmpty(this.stackPattern)) {
            return null;
        }
        return StackTracePattern.compile(this.stackPattern).format(element);
    }

    @Override
    public LogConfig setShowThreadInfo(boolean showThreadInfo) {
        this.showThreadInfo = showThreadInfo;
        return this;
    }

    @Override
    public LogConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    @Override
    public LogConfig addParsers(Class<? extends LogParser>... parsers) {
        for (Class<? extends LogParser> clazz : parsers) {
            try {
                // Each parser is inserted at the front, so addParsers(A, B) gives [B, A, earlier
                // parsers]. A class that newInstance cannot create has its exception printed and
                // is skipped, and the rest are still added.
                this.parsers.add(0, clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getTag() {
        // A null or empty tag falls back to the default.
        return TextUtils.isEmpty(this.tag) ? "MLog" : this.tag;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public List<LogParser> getParsers() {
        // The list itself is returned, so changes made by a caller change the configuration.
        return this.parsers;
    }
}
