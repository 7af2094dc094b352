/*
 * Prints a map's class name, then one "key -> value" line per entry in the map's own iteration
 * order.
 */
package com.drarezo.log.parser;

import com.drarezo.log.LogParser;

import java.util.Map;

public class MapParser implements LogParser<Map> {

    @Override
    public String parse(Map map) {
        StringBuilder sb = new StringBuilder(map.getClass().getName() + " [" + LINE_SEPARATOR);
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sb.append(String.format("%s -> %s", e.getKey(), e.getValue())).append(LINE_SEPARATOR);
        }
        return sb.append("]").toString();
    }

    @Override
    public Class<Map> getParserType() {
        return Map.class;
    }
}
