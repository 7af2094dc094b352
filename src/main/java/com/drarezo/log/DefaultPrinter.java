/*
 * Formats log messages and writes them to xlog. Each level method turns its arguments into text
 * through format or toText, and toText tries the parsers registered in the shared LogConfigImpl
 * before falling back to toString. log drops messages below the configured level and adds an
 * optional thread name and the caller's location. It then writes the text in chunks of
 * MAX_LOG_LENGTH. A tag set by tag() lives in a ThreadLocal and is consumed by the next log call
 * on that thread.
 */
package com.drarezo.log;

import com.tencent.mars.xlog.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Formats each message with the LogConfigImpl settings (tag, level, thread info, stack pattern and
 * parsers) and writes it through xlog's Log. A line reads "[thread] Caller.method(File:line) text";
 * text longer than MAX_LOG_LENGTH is written in several lines.
 */
class DefaultPrinter implements Printer {

    /**
     * The xlog level values, so the configured level comparison and write's switch use the same
     * numbers.
     */
    private static final int VERBOSE = Log.LEVEL_VERBOSE, DEBUG = Log.LEVEL_DEBUG, INFO = Log.LEVEL_INFO,
            WARN = Log.LEVEL_WARNING, ERROR = Log.LEVEL_ERROR, ASSERT = Log.LEVEL_FATAL;

    private final LogConfigImpl logConfig = LogConfigImpl.getInstance();
    /**
     * A tag given by tag() applies to the next message of the same thread only.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    /**
     * Classes whose frames are skipped when looking for the caller.
     */
    private final Set<String> stackClasses = new HashSet<>();

    DefaultPrinter() {
        logConfig.addParsers(LogConstants.PARSERS);
        // getCaller skips frames of these classes; addLogStackClass adds wrappers around MLog.
        stackClasses.add(MLog.class.getName());
        stackClasses.add(DefaultPrinter.class.getName());
    }

    public Printer tag(String tag) {
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    public void addLogStackClass(Class aClass) {
        stackClasses.add(aClass.getName());
    }

    @Override
    public void v(String verbose, Object... args) {
        log(VERBOSE, format(verbose, args));
    }

    @Override
    public void v(Object verbose) {
        log(VERBOSE, toText(verbose));
    }

    @Override
    public void d(String text, Object... args) {
        log(DEBUG, format(text, args));
    }

    @Override
    public void d(Object text) {
        log(DEBUG, toText(text));
    }

    @Override
    public void i(String text, Object... args) {
        log(INFO, format(text, args));
    }

    @Override
    public void i(Object text) {
        log(INFO, toText(text));
    }

    @Override
    public void w(String warning, Object... args) {
        log(WARN, format(warning, args));
    }

    @Override
    public void w(Object warning) {
        log(WARN, toText(warning));
    }

    @Override
    public void e(String error, Object... args) {
        log(ERROR, format(error, args));
    }

    @Override
    public void e(Object error) {
        log(ERROR, toText(error));
    }

    @Override
    public void e(Throwable error) {
        log(ERROR, toText(error));
    }

    @Override
    public void wtf(String wtf, Object... args) {
        log(ASSERT, format(wtf, args));
    }

    @Override
    public void wtf(Object wtf) {
        log(ASSERT, toText(wtf));
    }

    @Override
    public void json(String json) {
        try {
            // A null input becomes empty text, so it takes the invalid branch.
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                // Indented four spaces per level.
                log(DEBUG, new JSONObject(trimmed).toString(4));
            } else if (trimmed.startsWith("[")) {
                log(DEBUG, new JSONArray(trimmed).toString(4));
            } else {
                log(ERROR, "Invalid Json: " + json);
            }
        } catch (Exception e) {
            log(ERROR, "Invalid Json: " + json + LogConstants.LINE_SEPARATOR + toText(e));
        }
    }

    @Override
    public void xml(String xml) {
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indentation of two spaces for processors that read this output property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, new StreamResult(writer));
            log(DEBUG, writer.toString());
        } catch (Exception e) {
            // A null or malformed input also ends up here.
            log(ERROR, "Invalid Xml: " + xml);
        }
    }

    private String format(String text, Object... args) {
        if (text == null) {
            return LogConstants.NULL_OBJECT_MESSAGE;
        }
        // Without arguments the text is kept as is, so a stray '%' in it does not throw.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    /**
     * The first parser whose type the value is an instance of gives the text; arrays are listed,
     * anything else uses toString.
     */
    @SuppressWarnings("unchecked")
    private String toText(Object object) {
        if (object == null) {
            return LogConstants.NULL_OBJECT_MESSAGE;
        }
        for (LogParser parser : logConfig.getParsers()) {
            // Parsers are tried in registration order, and the first one matching the runtime type
            // wins.
            if (parser.getParserType().isAssignableFrom(object.getClass())) {
                return parser.parse(object);
            }
        }
        if (object.getClass().isArray()) {
            // Wrapping the value lets deepToString print primitive arrays too: an int[]{1, 2}
            // gives "[[1, 2]]", and removing the outer brackets leaves "[1, 2]".
            String text = Arrays.deepToString(new Object[]{object});
            return text.substring(1, text.length() - 1);
        }
        return object.toString();
    }

    private void log(int level, String message) {
        String tag = localTag.get();
        // The tag is removed before the level check, so a filtered message still uses up the tag.
        localTag.remove();
        if (!logConfig.isEnable() || level < logConfig.getLogLevel()) {
            return;
        }
        if (tag == null) {
            tag = logConfig.getTag();
        }
        StringBuilder header = new StringBuilder();
        if (logConfig.isShowThreadInfo()) {
            header.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        StackTraceElement caller = getCaller();
        if (caller != null) {
            String stack = logConfig.formatStackElement(caller);
            // Without a pattern the header is like "Foo.bar(Foo.java:12)" for a caller in
            // com.a.Foo.
            header.append(stack != null ? stack : caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1)
                    + "." + caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")");
            header.append(LogConstants.TAB_SEPARATOR);
        }
        // The start == 0 test makes an empty message still write one line; a message of 2.5 times
        // MAX_LOG_LENGTH gives three lines, each with the header.
        for (int start = 0; start == 0 || start < message.length(); start += LogConstants.MAX_LOG_LENGTH) {
            String chunk = message.substring(start, Math.min(message.length(), start + LogConstants.MAX_LOG_LENGTH));
            write(level, tag, header + chunk);
        }
    }

    /**
     * The first frame after the logging classes' own frames.
     */
    private StackTraceElement getCaller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // The first frame is getCaller itself, in DefaultPrinter, so the search begins inside the
        // logger. The first frame after the logging frames is the caller, and null means none was
        // found.
        boolean inLogger = false;
        for (StackTraceElement element : trace) {
            boolean isLogger = stackClasses.contains(element.getClassName());
            if (inLogger && !isLogger) {
                return element;
            }
            inLogger |= isLogger;
        }
        return null;
    }

    private void write(int level, String tag, String line) {
        switch (level) {
            case VERBOSE:
                Log.v(tag, line);
                break;
            case DEBUG:
                Log.d(tag, line);
                break;
            case INFO:
                Log.i(tag, line);
                break;
            case WARN:
                Log.w(tag, line);
                break;
            case ERROR:
                Log.e(tag, line);
                break;
            default:
                // Any level not matched above, including ASSERT, is written as fatal.
                Log.f(tag, line);
        }
    }
}
