/*
 * Returns the full stack trace text that printStackTrace writes, causes included.
 */
package com.drarezo.log.parser;

import com.drarezo.log.LogParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableParser implements LogParser<Throwable> {

    @Override
    public String parse(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Override
    public Class<Throwable> getParserType() {
        return Throwable.class;
    }
}
