/*
 * Shared values for log output: placeholder text for null objects, separators, the per-line length
 * cap, stack trace settings and the default parser classes. getParsers reads the configured parser
 * list from the LogConfigImpl singleton rather than from PARSERS.
 */
package com.drarezo.log;

import com.drarezo.log.parser.BundleParser;
import com.drarezo.log.parser.CollectionParser;
import com.drarezo.log.parser.IntentParser;
import com.drarezo.log.parser.MapParser;
import com.drarezo.log.parser.ThreadParser;
import com.drarezo.log.parser.ThrowableParser;

import java.util.List;

public class LogConstants {
    /**
     * 空对象输出的内容
     */
    public static final String NULL_OBJECT_MESSAGE = "Object[object is null]";
    /**
     * 制表分隔符
     */
    public static final String TAB_SEPARATOR = "\t";
    /**
     * 日志输出行长度限制
     */
    public static final int MAX_LOG_LENGTH = 3072;
    /**
     * 系统行分隔符
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 调用栈方法数量
     */
    public static final int METHOD_COUNT = 2;
    /**
     * Stack偏移量
     */
    public static final int STACK_OFFSET = 5;

    /**
     * 默认转换器
     */
    public static final Class<? extends LogParser>[] PARSERS = new Class[]{
            BundleParser.class,
            CollectionParser.class,
            IntentParser.class,
            MapParser.class,
            ThrowableParser.class,
            ThreadParser.class
    };

    /**
     * Returns the live list from the configuration, which starts empty and grows through
     * addParsers.
     */
    public static final List<LogParser> getParsers(){
        return LogConfigImpl.getInstance().getParsers();
    }
}
