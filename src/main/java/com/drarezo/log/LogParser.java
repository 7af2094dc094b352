/*
 * Converts a value of type T to log text; getParserType names T.
 */
package com.drarezo.log;

public interface LogParser<T> {

    String LINE_SEPARATOR = LogConstants.LINE_SEPARATOR;

    String parse(T t);

    Class<T> getParserType();
}
